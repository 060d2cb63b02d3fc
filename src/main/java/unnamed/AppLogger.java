package unnamed;

import android.util.Log;

/** The app's diagnostic log. */
public class AppLogger {
    static final String TAG = "AppSavy";
    public static void info(String msg) { Log.i(TAG, msg); }
    public static void debug(String msg) { Log.d(TAG, msg); }
    public static void e(String msg) { Log.e(TAG, msg); }
    public static void log(String msg) { Log.i(TAG, msg); }
    public static void error(String msg, Throwable t) { Log.e(TAG, msg, t); }
    public static void log(String msg, Throwable t) { Log.w(TAG, msg, t); }
    public static void logError(String msg, Throwable t) { Log.e(TAG, msg, t); }
    /** level is a Log letter: "d", "i", "w" or "e". */
    public static void log(String msg, Object value, String level) {
        Log.println("e".equals(level) ? Log.ERROR : "w".equals(level) ? Log.WARN : "i".equals(level) ? Log.INFO : Log.DEBUG, TAG, msg + value);
    }
}
