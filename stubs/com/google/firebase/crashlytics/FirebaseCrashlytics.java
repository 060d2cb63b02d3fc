// Stand-in for Firebase Crashlytics, written for this project: the served SDK cannot start without Google's
// servers, so reports go to the device log. Only the members the app calls.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private boolean collectionEnabled;
    private String userId = "";

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setUserId(String id) {
        userId = id == null ? "" : id;
    }

    public void log(String message) {
        if (collectionEnabled) Log.i(TAG, userId + ": " + message);
    }

    public void recordException(Throwable throwable) {
        if (collectionEnabled) Log.e(TAG, userId, throwable);
    }
}
