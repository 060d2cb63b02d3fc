package com.fentalix.datadesignstudio;

import static com.fentalix.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.java_beans.NotificationBean;
import com.fentalix.java_beans.ProjectBean;
import com.fentalix.registration.MobileValidateActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AppPreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class FirstScreenActivityTest {
    final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void freshInstallGoesToMobileVerificationWithTheShortcutAndTheSyncScheduled() throws Exception {
        host();
        int before = WorkManager.getInstance(app).getWorkInfosForUniqueWork("SYNC_DATA_WORK_NAME").get().size();
        FirstScreenActivity f = launch(FirstScreenActivity.class);
        assertEquals(MobileValidateActivity.class.getName(), nextScreen(f));
        assertTrue(f.isFinishing());
        ShortcutInfo sos = app.getSystemService(ShortcutManager.class).getDynamicShortcuts().get(0);
        assertTrue(sos.getIntent().getBooleanExtra("fromSOS", false));
        List<WorkInfo> sync = WorkManager.getInstance(app).getWorkInfosForUniqueWork("SYNC_DATA_WORK_NAME").get();
        assertEquals(before + 1, sync.size());
        assertTrue(sync.stream().anyMatch(w -> w.getState() == WorkInfo.State.ENQUEUED || w.getState() == WorkInfo.State.BLOCKED));
        waitFor("the app version reported", () -> new AppPreferenceStore(app).getAppVersion() == 37);
    }

    @Test
    public void verifiedDeviceGoesToTheProjectLoginWithNotificationOrSosExtras() throws Exception {
        AppPreferenceStore db = new AppPreferenceStore(app);
        db.saveRegistration("", "9000000000", "dev", "Verified", "", "", "", "", "1001");
        assertEquals(MobileValidateActivity.class.getName(), nextScreen(launch(FirstScreenActivity.class)));
        db.saveRegToken("tok0123456789abcdef0123456789abcdef");
        ProjectBean project = new ProjectBean();
        project.setApplicationName("Demo");
        project.setProjectCategory("U");
        db.saveProject("241", project);

        Intent plain = shadowOf(launch(FirstScreenActivity.class)).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), plain.getComponent().getClassName());
        assertFalse(plain.hasExtra("fromNotification"));

        Intent push = new Intent(app, FirstScreenActivity.class).putExtra("message",
                "<Message><Type>OPENPAGE</Type><Project>241</Project><Format>News</Format><Data>Visit today</Data></Message>");
        Intent opened = shadowOf(launch(FirstScreenActivity.class, push)).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("241", opened.getStringExtra("projectid"));
        assertEquals("Demo", opened.getStringExtra("appName"));
        assertEquals("Visit today", ((NotificationBean) opened.getSerializableExtra("NotificationBean")).getNotificationDescription());

        Intent sos = shadowOf(launch(FirstScreenActivity.class, new Intent(app, FirstScreenActivity.class).putExtra("fromSOS", true)))
                .getNextStartedActivity();
        assertTrue(sos.getBooleanExtra("fromSOS", false));
        assertEquals("241", sos.getStringExtra("projectid"));
    }

    @Test
    public void logoutFromTheMenuEndsTheSessionAndReturnsToMobileVerification() throws Exception {
        registerNewUser();
        AppPreferenceStore db = new AppPreferenceStore(app);
        FirstScreenActivity f = launch(FirstScreenActivity.class);
        assertEquals(LoginActivity.class.getName(), nextScreen(f));
        shadowOf(f).clickMenuItem(R.id.logout);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to logout?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("logout", () -> db.getRegToken().isEmpty());
        assertEquals(MobileValidateActivity.class.getName(), nextScreen(f));
    }
}
