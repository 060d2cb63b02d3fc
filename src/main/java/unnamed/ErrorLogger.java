package unnamed;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/** Records a caught exception: the log, and Crashlytics when Firebase is set up. */
public class ErrorLogger {
    public static void log(Throwable t) {
        Log.e("AppSavy", "caught", t);
        try {
            FirebaseCrashlytics.getInstance().recordException(t);
        } catch (RuntimeException notInitialised) {
        }
    }
    public static void logError(Throwable t) { log(t); }
    public static void logException(Throwable t) { log(t); }
    public static void report(Throwable t) { log(t); }
}
