package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Singleton to avoid multiple Handler instances on main thread.
 */
public final class MainHandler {

    /**
     * Volatile lets the unlocked read in getMainHandler see a fully built Handler.
     */
    public static volatile Handler sInstance;

    /** Returns a Handler attached to main thread's Looper. */
    public static Handler getMainHandler() {
        // As sInstance is only set once, no need to lock after the first initialization.
        Handler result = sInstance;
        if (result != null) return result;

        synchronized(MainHandler.class) {
            // Checked again under the lock, because another thread may have created it after the
            // unlocked read.
            if (sInstance == null) sInstance = HandlerFactory.createHandler(Looper.getMainLooper());
            return sInstance;
        }
    }
}
