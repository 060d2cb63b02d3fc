package com.fentalix.Notification.firebase;

import static com.fentalix.Screens.*;
import static com.fentalix.datadesignstudio.ProjectLoginTest.next;
import static com.fentalix.datadesignstudio.ProjectLoginTest.projectLogin;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;

import com.fentalix.TestServer;
import com.fentalix.datadesignstudio.FirstScreenActivity;
import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.datadesignstudio.NotificationView;
import com.fentalix.datadesignstudio.SurveyTypes;
import com.fentalix.java_beans.FormBean;
import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppPreferenceStore;

/** A push message becomes a notification that opens its form, and it stays in the notification list. */
@RunWith(RobolectricTestRunner.class)
public class AppSavyFirebaseMessagingServiceTest {
    @Test
    public void pushMessageNotifiesOpensItsFormAndIsListed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        next(projectLogin(null, null, null), "the home menu");
        String xml = "<Messages><Message><Type>OPENPAGE</Type><Project>241</Project><Format>News</Format><Data>Visit site 7 today</Data>"
                + "<RoleID>1</RoleID><OpenPageFormID>5001</OpenPageFormID><OpenPageMapping>11=Site 7</OpenPageMapping></Message></Messages>";
        Robolectric.setupService(AppSavyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("241@fcm.googleapis.com").addData("message", xml).build());

        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Visit site 7 today", shadowOf(n).getContentText());
        Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(FirstScreenActivity.class.getName(), tapped.getComponent().getClassName());
        SurveyTypes home = (SurveyTypes) next(follow(launch(FirstScreenActivity.class, tapped)), "the home menu");
        Intent form = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(5001, ((FormBean) form.getSerializableExtra("SELECTED_FROM")).getFormId());
        assertEquals("11=Site 7", form.getStringExtra("PARAMETERS_FOR_FORM"));

        NotificationView list = launch(NotificationView.class, new Intent(app, NotificationView.class).putExtra("SelectedProject", "241"));
        assertTrue(shows(list, "Visit site 7 today"));
    }

    @Test
    public void imageAlertIsPostedOnItsChannelUnderItsProjectsTitle() throws Exception {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        TestServer.get();
        String xml = "<Messages><Message><Type>ALERT</Type><Project>18</Project><Format>IMAGE</Format><Data>"
                + System.getProperty("server.url") + "File_Handler?FILE=site1.png</Data></Message></Messages>";
        Robolectric.setupService(AppSavyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("18@fcm.googleapis.com").addData("message", xml).build());

        Notification n = shadowOf(manager).getNotification(18);
        assertNotNull("the alert under its project's id", n);
        assertEquals("Suraksha Alert", shadowOf(n).getContentTitle());
        assertNotNull(manager.getNotificationChannel(n.getChannelId()));
    }

    @Test
    public void aTokenFirebaseRenewsReachesTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppPreferenceStore prefs = new AppPreferenceStore(app);
        registerNewUser();
        // the host binds the service that takes the app's messaging events, and Firebase hands the renewed token to it
        ServiceInfo events = app.getPackageManager().resolveService(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0).serviceInfo;
        Service service = Robolectric.buildService(Class.forName(events.name).asSubclass(Service.class)).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, events.name), service.onBind(null));
        new FcmBroadcastProcessor(app).process(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-9"));
        waitFor("the renewed token registered", () -> prefs.isUniqueIdRegistered() && "fcm-token-9".equals(prefs.getDeviceUniqueId()));
    }
}
