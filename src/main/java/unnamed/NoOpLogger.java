/*
 * A Logger that does nothing: it reports every logger name as OFF, ignores all log calls and
 * always returns one shared handler as its delegate.
 */
package unnamed;

public final class NoOpLogger implements Logger {

    /**
     * Created once and shared by every instance, so getDelegate returns the same object each time.
     */
    public static final ConstraintListener backend = new NoOpHandler();

    @Override
    public LogLevel getLevel(String name) {
        return LogLevel.OFF;
    }

    @Override
    public ConstraintListener getDelegate() {
        return backend;
    }

    @Override
    public void log(
            int level,
            String markerName,
            LogLevel logLevel,
            Throwable throwable,
            LogMarker marker,
            Object message,
            Object... args
    ) {
        // Discards every log call.
    }
}
