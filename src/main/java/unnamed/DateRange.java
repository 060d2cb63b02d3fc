/*
 * Describes a named time span as start and end milliseconds. builder() returns a
 * DateRangeImpl.Builder, whose setters chain and whose build() produces the range.
 */
package unnamed;

public abstract class DateRange {
    public abstract String name();
    public abstract long startMillis();
    public abstract long endMillis();


    public static Builder builder() {
        return new DateRangeImpl.Builder();
    }

    public abstract static class Builder {
        public abstract DateRange build();
        public abstract Builder setName(String name);
        public abstract Builder setStartMillis(long startMillis);
        public abstract Builder setEndMillis(long endMillis);
    }
}
