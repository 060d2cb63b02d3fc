/*
 * Abstract event record holding a name, an optional code, payload bytes, extras and start, end and
 * timestamp times. Instances come from the nested Builder. builder() supplies an
 * EventDataImpl.Builder, and fromName and fromPayload return one with a single field already set,
 * for the caller to fill in further and build.
 */
package unnamed;

public abstract class EventData {

 public abstract Integer getCode();

 public abstract long getEndTime();

 public abstract EventExtras getExtras();

 public abstract byte[] getPayload();

 public abstract long getStartTime();

 public abstract String getName();

 public abstract long getTimestamp();

 public static Builder fromName(String name) {
   return builder().setName(name);
 }

 public static Builder fromPayload(byte[] payload) {
   return builder().setPayload(payload);
 }

 /**
  * Every factory above goes through this method, so it alone decides the concrete builder class.
  */
 public static Builder builder() {
   return new EventDataImpl.Builder();
 }

 public static abstract class Builder {
  public abstract EventData build();

  public abstract Builder setCode(Integer code);

  public abstract Builder setEndTime(long endTime);

  public abstract Builder setExtras(EventExtras extras);

  public abstract Builder setName(String name);

  public abstract Builder setPayload(byte[] payload);

  public abstract Builder setStartTime(long startTime);

  public abstract Builder setTimestamp(long timestamp);
 }
}
