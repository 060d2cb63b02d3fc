/*
 * Creates single-thread scheduled executors that drop cancelled tasks from their queue when the
 * rx3.purge-enabled system property allows it.
 */
package unnamed;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

public final class RxSchedulerHelper {
    /**
     * Read once at class load; purging stays on when the property is unset, exactly "true" or
     * unreadable.
     */
    public static final boolean purgeEnabled = readBooleanProperty(true, "rx3.purge-enabled", true, true, new SystemPropertyReader());

    public static ScheduledExecutorService createSingleThreadExecutor(ThreadFactory rxThreadFactory) {
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, rxThreadFactory);
        // With purging on, cancel removes a task at once instead of leaving it queued until its
        // delay ends.
        executor.setRemoveOnCancelPolicy(purgeEnabled);
        return executor;
    }

    /**
     * Only the lowercase string "true" gives true, so "TRUE" gives false; a lookup failure is
     * reported and returns defaultValue.
     */
    public static boolean readBooleanProperty(boolean featureEnabled, String propertyName, boolean defaultValue, boolean disabledValue, PropertyLookup<String, String> propertyLookup) {
        if (!featureEnabled) {
            return disabledValue;
        }
        try {
            String flag = propertyLookup.apply(propertyName);
            if (flag == null) {
                return defaultValue;
            }
            return "true".equals(flag);
        } catch (Throwable ex) {
            ErrorReporter.report(ex);
            return defaultValue;
        }
    }

    public static final class SystemPropertyReader implements PropertyLookup<String, String> {
        @Override
        public String apply(String propertyName) {
            return System.getProperty(propertyName);
        }
    }
}
