/*
 * Deprecated abstract event for a transfer in the SENT or RECV direction, carrying count, size,
 * time and source; create starts a qf.b builder from the direction and count.
 */
package unnamed;

/**
 * A transfer event.
 */
@Deprecated
public abstract class TransferEvent extends uh {

    public enum Direction {
        SENT,

        RECV
    }

    public static Builder create(Direction type, long count) {
        // Size and time start at 0 and can be overwritten through the returned Builder before
        // build.
        return new qf.b()
                .e(jg3.b(type, "type"))
                .setCount(count)
                .setSize(0L)
                .setTime(0L);
    }

    public abstract Direction getType();

    public abstract long getCount();

    public abstract long getTime();

    public abstract long getSize();

    public abstract r73 getSource();

    @Deprecated
    public abstract static class Builder {

        public abstract TransferEvent build();

        public abstract Builder setTime(long time);

        public abstract Builder setCount(long count);

        public abstract Builder setSize(long size);

    }
}
