package com.fentalix.Notification.firebase;

import static com.fentalix.Screens.*;
import static org.junit.Assert.*;

import com.fentalix.datadesignstudio.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppPreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class AppSavyFirebaseIDServiceTest {
    @Test
    public void newPushTokenIsKeptThenRegisteredOnceTheUserIsKnown() throws Exception {
        AppPreferenceStore prefs = new AppPreferenceStore(RuntimeEnvironment.getApplication());
        Robolectric.setupService(AppSavyFirebaseIDService.class).onNewToken("fcm-token-1");
        assertEquals("fcm-token-1", prefs.getDeviceUniqueId());
        assertFalse(prefs.isUniqueIdRegistered());

        registerNewUser();
        Robolectric.setupService(AppSavyFirebaseIDService.class).onNewToken("fcm-token-2");
        assertEquals("fcm-token-2", prefs.getDeviceUniqueId());
        assertTrue(prefs.isUniqueIdRegistered());
    }

    @Test
    public void projectLoginRegistersThePushTokenFirebaseDelivers() throws Exception {
        AppPreferenceStore prefs = new AppPreferenceStore(RuntimeEnvironment.getApplication());
        LoginActivity login = (LoginActivity) follow(follow(registerNewUser()));
        login.new DeviceRegisterTask().execute("fcm-token-3");
        waitFor("the registration", prefs::isUniqueIdRegistered);
        assertEquals("fcm-token-3", prefs.getDeviceUniqueId());
    }
}
