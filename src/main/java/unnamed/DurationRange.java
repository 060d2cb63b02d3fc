/*
 * Immutable pair of long start and end values with a builder whose fields default to 0, so DEFAULT
 * is the range 0 to 0. build copies the builder's current values, so one builder can produce
 * several instances. The getters carry ab2 tags 1 and 2.
 */
package unnamed;

public final class DurationRange {

  public final long start;
  public final long end;

  public DurationRange(long start, long end) {
    this.start = start;
    this.end = end;
  }

  public static final DurationRange DEFAULT = DurationRange.builder().build();

  public static Builder builder() {
    return new Builder();
  }

  @ab2(tag = 1)
  public long getStart() {
    return start;
  }

  @ab2(tag = 2)
  public long getEnd() {
    return end;
  }

  public static final class Builder {

    public long start = 0L;
    public long end = 0L;

    public DurationRange build() {
      return new DurationRange(start, end);
    }

    public Builder setStart(long start) {
      this.start = start;
      return this;
    }

    public Builder setEnd(long end) {
      this.end = end;
      return this;
    }
  }
}
