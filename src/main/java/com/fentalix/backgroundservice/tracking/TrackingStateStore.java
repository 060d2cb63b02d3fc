package com.fentalix.backgroundservice.tracking;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persists the last START/STOP outcome in its own preferences file, so it survives process
 * restarts.
 */
public class TrackingStateStore {
    private static final String KEY_NAME = "TRACKING_NAME";
    private static final String KEY_PREF_TRACKING = "TRACKING_KEY";

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(KEY_NAME, Context.MODE_PRIVATE);
    }

    public enum TrackingState {
        STARTED,
        STOPPED
    }

    public static TrackingState getState(Context context) {
        SharedPreferences prefs = getPrefs(context);
        // Defaults to STOPPED when nothing is stored. A stored name not in the enum makes valueOf
        // throw.
        String name = prefs.getString(KEY_PREF_TRACKING, TrackingState.STOPPED.name());
        return TrackingState.valueOf(name);
    }

    public static void saveState(Context context, TrackingState state) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_PREF_TRACKING, state.name());
        // apply writes to disk asynchronously, but getState in the same process sees the new value
        // immediately.
        editor.apply();
    }
}
