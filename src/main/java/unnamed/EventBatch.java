/*
 * Abstract container pairing a sequence of EventRecord objects with a raw byte payload; builder()
 * returns the EventBatchImpl builder that creates instances.
 */
package unnamed;

public abstract class EventBatch {

  public abstract Iterable<EventRecord> getEvents();

  public abstract byte[] getPayload();

  public abstract static class Builder {
    public abstract EventBatch build();

    public abstract Builder setEvents(Iterable<EventRecord> events);

    public abstract Builder setPayload(byte[] payload);
  }

  public static Builder builder() {
    return new EventBatchImpl.Builder();
  }
}
