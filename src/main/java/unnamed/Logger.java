package unnamed;

import android.util.Log;

public class Logger {
    public static void debug(String msg) { Log.d("FingerScan", msg); }
}
