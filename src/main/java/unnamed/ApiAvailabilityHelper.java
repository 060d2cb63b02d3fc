/*
 * Turns availability error codes into resolution intents and pending intents, and forwards
 * availability checks to iw0 through one shared instance. Both pending-intent methods go through
 * getResolutionIntent, so a code it maps to null also yields no PendingIntent. checkAvailability
 * returns the code from iw0.e, but returns 18 instead when iw0.f returns true for that code.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class ApiAvailabilityHelper {
    /**
     * Read from iw0.a when the class loads. isGooglePlayAvailable checks against it, and it
     * follows the gcore_ prefix in the resolution data string.
     */
    public static final int MIN_VERSION = iw0.a;
    public static final ApiAvailabilityHelper INSTANCE = new ApiAvailabilityHelper();

    
    public static ApiAvailabilityHelper getInstance() {
        return INSTANCE;
    }

    
    /**
     * Codes 1 and 2 share one path, code 3 goes to cn5.c, and any other code returns null. A null
     * context is accepted, in which case the zb0 check, the package name and the version code are
     * all skipped.
     */
    public Intent getResolutionIntent(Context context, int errorCode, String featureName) {
        switch (errorCode) {
            case 1: // fall through
            case 2:
                // When zb0.c accepts the context, the intent from cn5.a is returned and the data
                // string below is never built.
                if (context != null && zb0.c(context)) {
                    return cn5.a();
                }

                // The fields are joined by hyphens and empty slots are kept. With MIN_VERSION 10,
                // no feature name, package a.b and version code 7, the result is gcore_10--a.b-7.
                StringBuilder uriBuilder = new StringBuilder();
                uriBuilder.append("gcore_");
                uriBuilder.append(MIN_VERSION);
                uriBuilder.append("-");
                if (!TextUtils.isEmpty(featureName)) {
                    uriBuilder.append(featureName);
                }
                uriBuilder.append("-");
                if (context != null) {
                    uriBuilder.append(context.getPackageName());
                }
                uriBuilder.append("-");
                if (context != null) {
                    try {
                        // A NameNotFoundException leaves the version field empty, and the intent
                        // is still built with the other fields.
                        uriBuilder.append(rp3.a(context).e(
                                context.getPackageName(), 0).versionCode);
                    } catch (PackageManager.NameNotFoundException nnfe) {
                        // do nothing
                    }
                }
                return cn5.b("com.google.android.gms", uriBuilder.toString());
            case 3:
                return cn5.c("com.google.android.gms");
            default:
                return null;
        }
    }


    public PendingIntent getErrorResolutionPendingIntent(Context context, int errorCode,
            int requestCode) {
        return getErrorPendingIntent(context, errorCode, requestCode, null);
    }

  
    public PendingIntent getErrorPendingIntent(Context context, int errorCode, int requestCode,
            String featureName) {
        Intent intent = getResolutionIntent(context, errorCode, featureName);
        if (intent == null) {
            return null;
        } else {
            // FLAG_UPDATE_CURRENT makes an existing PendingIntent with the same request code take
            // this intent's extras.
            return PendingIntent.getActivity(context, requestCode, intent,  mj4.a
                    | PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    public String getErrorString(int errorCode) {
        return iw0.a(errorCode);
    }

    public int isGooglePlayAvailable(Context context) {
        return checkAvailability(context, MIN_VERSION);
    }

    public int checkAvailability(Context context, int minApkVersion) {
        // Check that Google Play services is available
        int result = iw0.e(context, minApkVersion);
        if (iw0.f(context, result)) {
            result = 18;
        }

        return result;
    }


    public boolean isUserRecoverableError(int errorCode) {
        return iw0.h(errorCode);
    }

    public boolean isUserRecoverable(Context context, String name) {
        return iw0.i(context, name);
    }
}
