package com.fentalix.Notification.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;

import unnamed.AppPreferenceStore;
import unnamed.ErrorLogger;
import unnamed.SyncRepository;

/**
 * AppSavyFirebaseIDService will be called whenever the FCM token is renewed.
 */
public class AppSavyFirebaseIDService extends FirebaseMessagingService {

    public static String token;

    public AppSavyFirebaseIDService() {

    }

    @Override
    public void onNewToken(String newToken) {
        token=newToken;
        registerToken(newToken);
    }

    // Stores the token locally and registers it with the server once a user id is known.
    public final void registerToken(String refreshedToken) {

        AppPreferenceStore localStorage = new AppPreferenceStore(this.getApplicationContext());
        // Saved with the flag false first, so the token is kept even when registration is skipped
        // or fails. The flag turns true only after the server accepts it.
        localStorage.saveDeviceUniqueId(refreshedToken, false);

        String serverUserId = localStorage.getServerUserId();

        // The server is called only when both a token and a server user id exist. Otherwise the
        // token stays stored as unregistered.
        if(refreshedToken==null || refreshedToken.equalsIgnoreCase("") || serverUserId.equalsIgnoreCase("")) {
            return;
        }

        try {
            boolean success = new SyncRepository(getApplicationContext()).registerDeviceId(refreshedToken, serverUserId + "", "241");
            if (success) {
                localStorage.saveDeviceUniqueId(refreshedToken, true);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

}
