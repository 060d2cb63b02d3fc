package com.fentalix.datadesignstudio;

import static com.fentalix.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.List;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.java_beans.FormBean;
import com.fentalix.registration.MobileValidateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import unnamed.RetrofitClient;
import unnamed.AppPreferenceStore;
import unnamed.ServerConfig;

/** Project login: from the account to the home menu, the submenu and the forms, and the refusals. */
@RunWith(RobolectricTestRunner.class)
public class ProjectLoginTest {
    final Context app = RuntimeEnvironment.getApplication();
    final AppPreferenceStore db = new AppPreferenceStore(app);

    /** The project login screen a user reaches after the account step (a new user when mobile is null). */
    public static LoginActivity projectLogin(String mobile, String login, String password) throws Exception {
        Activity first = mobile == null ? follow(registerNewUser()) : signIn(verifyMobile(mobile), login, password);
        return (LoginActivity) next(first, "the project login");
    }

    public static Activity next(Activity a, String what) throws Exception {
        waitFor(what, () -> {
            while (shadowOf(a).peekNextStartedActivity() != null && shadowOf(a).peekNextStartedActivity().getComponent() == null)
                shadowOf(a).getNextStartedActivity(); // not a screen of the app (a permission request)
            return shadowOf(a).peekNextStartedActivity() != null;
        });
        return follow(a);
    }

    static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    static void click(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        assertNotNull(text + " not shown", v);
        v.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps the latest alert's positive button. */
    static void ok() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing() && shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
                ((AlertDialog) shown.get(i)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                break;
            }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** The next screen the app opened (other intents, such as permission requests, are skipped). */
    static String opened(Activity a) {
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
            if (i.getComponent() != null) return i.getComponent().getClassName();
        return null;
    }

    static int openedForm(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        return ((FormBean) i.getSerializableExtra("SELECTED_FROM")).getFormId();
    }

    static void pickRole(String name) throws Exception {
        waitFor("the role choice", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        ListView roles = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < roles.getAdapter().getCount(); i++)
            if (((RoleListAdapter.RoleItem) roles.getAdapter().getItem(i)).getName().startsWith(name + "#")) shadowOf(roles).performItemClick(i);
    }

    @Test
    public void newUserLogsInUsesTheMenusAndLogsInByItselfWithOfflineDataUntilTheSessionEnds() throws Exception {
        SurveyTypes home = (SurveyTypes) next(projectLogin(null, null, null), "the home menu");
        assertEquals("1", db.getProjectVersion("241"));
        assertEquals("1", home.getIntent().getStringExtra("RoleId"));
        assertFalse(db.getControlBeans(5001).isEmpty());
        assertNull(find(home.getWindow().getDecorView(), "SOS Alert"));
        idle();
        View bar = home.findViewById(R.id.action_bar_container);
        int[] top = new int[2], first = new int[2];
        bar.getLocationInWindow(top);
        find(home.getWindow().getDecorView(), "Site Visit").getLocationInWindow(first);
        assertTrue("the first menu button is under the action bar", first[1] >= top[1] + bar.getHeight());
        click(home, "Site Visit");
        assertEquals(5001, openedForm(home));
        Menu menu = new PopupMenu(home, home.findViewById(R.id.container)).getMenu();
        home.onCreateOptionsMenu(menu);
        home.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.lang).getSubMenu().performIdentifierAction(2, 0);
        next(home, "the home menu in the chosen language");
        assertEquals(2, db.getProjectLanguages("241").getSelectedLanguageId());

        SurveyTypes again = (SurveyTypes) next(launch(LoginActivity.class), "the home menu, without a new download");
        SQLiteDatabase offline = app.openOrCreateDatabase("OfflineFormsDB", 0, null);
        try (Cursor c = offline.rawQuery("select NAME from M_ITEM where ID = '5'", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Sand", c.getString(0));
        }
        try (Cursor c = offline.rawQuery("select query from tablePostPocessQuery where columnControlId = '5111'", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("UPDATE M_ITEM SET NAME = '~5111~' WHERE ID = '1'", c.getString(0));
        }
        String server = ServerConfig.baseUrl;
        ServerConfig.baseUrl = "http://127.0.0.1:9/";
        ReflectionHelpers.setStaticField(RetrofitClient.class, "retrofit", null);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        try {
            next(launch(LoginActivity.class), "the home menu without a network, from the saved project");
        } finally {
            ServerConfig.baseUrl = server;
            ReflectionHelpers.setStaticField(RetrofitClient.class, "retrofit", null);
        }
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        click(again, "Inspections");
        SubMenuActivity sub = (SubMenuActivity) follow(again);
        assertTrue(shows(sub, "Pump Inspection"));
        assertNull(find(sub.getWindow().getDecorView(), "Site Visit"));
        click(sub, "Valve Inspection");
        assertEquals(5102, openedForm(sub));

        shadowOf(again).clickMenuItem(R.id.action_refresh);
        assertEquals("0", db.getProjectVersion("241"));
        SurveyTypes refreshed = (SurveyTypes) next(next(again, "the project login"), "the home menu, downloaded again");
        assertEquals("1", db.getProjectVersion("241"));

        db.saveProjectVersion("241", "-1");
        SurveyTypes ended = launch(SurveyTypes.class, refreshed.getIntent());
        assertEquals(LoginActivity.class.getName(), opened(ended));
        waitFor("the saved login to be cleared", () -> !db.hasCredentials("241"));
    }

    @Test
    public void sosShortcutLogsInWithTheSosRoleAndOpensTheOnlineOnlySosForm() throws Exception {
        LoginActivity login = projectLogin("9000000725", "acct725", "Acct@7251");
        pickRole("Field User");
        assertNull(find(next(login, "the home menu").getWindow().getDecorView(), "SOS Alert"));

        SurveyTypes home = (SurveyTypes) next(launch(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("fromSOS", true)), "the home menu");
        assertEquals("1382", db.getRole("241"));
        assertEquals(9868, openedForm(home));
        click(home, "SOS Alert");
        assertEquals(9868, openedForm(home));
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(home, "SOS Alert");
        assertEquals("This form is not accessible in offline mode", ShadowToast.getTextOfLatestToast());
        assertNull(opened(home));

        shadowOf(home).clickMenuItem(R.id.action_logout);
        ok();
        waitFor("the logout", home::isFinishing);
        assertEquals(MobileValidateActivity.class.getName(), opened(home));
        assertEquals("", db.getRegToken());
    }

    @Test
    public void wrongProjectPasswordIsRefusedAndTheRightOneOpensTheProject() throws Exception {
        LoginActivity login = projectLogin("9000000721", "acct721", "Acct@7211");
        waitFor("the password field", () -> login.projectBean != null && login.userIdEdit.getVisibility() == View.GONE);
        type(login, R.id.password, "Wrong@7211");
        login.login(null);
        waitFor("the refusal", () -> shows(login, app.getString(R.string.multi_device_login_error_message)));
        assertFalse(db.hasCredentials("241"));
        ok();
        assertEquals(MobileValidateActivity.class.getName(), opened(login));
        assertEquals("", db.getRegToken());

        LoginActivity right = projectLogin("9000000726", "acct726", "Acct@7261");
        waitFor("the password field", () -> right.projectBean != null && right.userIdEdit.getVisibility() == View.GONE);
        type(right, R.id.password, "Acct@7261");
        right.login(null);
        assertEquals(SurveyTypes.class, next(right, "the home menu").getClass());
    }

    @Test
    public void unauthorizedDeviceIsSentBackToMobileVerification() throws Exception {
        Activity first = follow(registerNewUser());
        db.saveRegToken("tok" + "0".repeat(32));
        LoginActivity login = (LoginActivity) follow(first);
        waitFor("the alert", () -> shows(login, app.getString(R.string.multi_device_login_error_message)));
        ok();
        assertEquals(MobileValidateActivity.class.getName(), opened(login));
        assertEquals("", db.getRegToken());
    }

    @Test
    public void userWithoutRoleIsRefused() throws Exception {
        LoginActivity login = projectLogin("9000000722", "acct722", "Acct@7221");
        waitFor("the refusal", login::isFinishing);
        assertEquals("You do not have rights, please contact admin", ShadowToast.getTextOfLatestToast());
        assertNull(opened(login));
        assertFalse(db.hasCredentials("241"));
    }
}
