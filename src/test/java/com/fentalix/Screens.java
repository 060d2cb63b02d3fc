package com.fentalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.datadesignstudio.FirstScreenActivity;
import com.fentalix.registration.AppSavyLoginActivity;
import com.fentalix.registration.MobileValidateActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;

import com.google.firebase.FirebaseApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Drives screens as a user and the host would: launch, type, tap, wait for the stand-in's answer. */
public final class Screens {
    private Screens() {
    }

    private static Context hosted;

    /** The device and what the host does when the app's process starts: a device id, and the manifest's content providers created (highest initOrder first). */
    public static void host() {
        Context app = RuntimeEnvironment.getApplication();
        if (hosted == app) return;
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d6e7f");
        WorkManagerImpl.setDelegate(null); // a new process: no snackbar queue, WorkManager, androidx.startup or FirebaseApp yet
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        FirebaseApp.clearInstancesForTest();
        try {
            ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
            ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            Arrays.sort(providers, (a, b) -> b.initOrder - a.initOrder);
            for (ProviderInfo p : providers) Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        hosted = app;
    }

    public static <T extends Activity> T launch(Class<T> c, Intent i) {
        host();
        ShadowChoreographer.setPaused(true); // frames only as the clock moves (idle()): the spinners animate for ever
        T a = Robolectric.buildActivity(c, i).setup().get();
        idle(); // the first frame: a user taps a screen that is drawn
        return a;
    }

    public static <T extends Activity> T launch(Class<T> c) {
        return launch(c, new Intent(RuntimeEnvironment.getApplication(), c));
    }

    /** The next screen the activity opened, started as the host would. */
    public static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " opened no screen", next);
        host();
        ShadowChoreographer.setPaused(true);
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    public static String nextScreen(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        waitFor(what, 20000, done);
    }

    public static void waitFor(String what, long millis, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (done.getAsBoolean()) return;
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Whether a shown view of the screen (snackbars included) or its latest dialog shows the text. */
    public static boolean shows(Activity a, String text) {
        idle();
        Dialog d = dialog();
        return contains(a.getWindow().getDecorView(), text)
                || (d != null && d.isShowing() && contains(d.getWindow().getDecorView(), text));
    }

    /** The dialog shown last. */
    public static Dialog dialog() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    static boolean contains(View v, String text) {
        if (v.getVisibility() == View.GONE) return false;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (contains(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    public static String otp(String mobile) {
        return TestServer.get().lastOtp(mobile);
    }

    /** A mobile number nobody has registered yet. */
    public static String newMobile() {
        return "8" + String.format("%09d", (System.nanoTime() / 1000) % 1_000_000_000L);
    }

    /** The mobile screen of an existing account, its number entered and the OTP asked for: returns it at the OTP field. */
    public static MobileValidateActivity askOtp(String mobile) throws Exception {
        TestServer.get();
        MobileValidateActivity v = launch(MobileValidateActivity.class);
        type(v, R.id.mobile_no_edit_text, mobile);
        tap(v, R.id.action_next);
        waitFor("the OTP field", () -> text(v, R.id.action_next).equals("Validate"));
        return v;
    }

    /** Mobile verification for an existing account with a password (OTP, then the login screen): returns that screen. */
    public static AppSavyLoginActivity verifyMobile(String mobile) throws Exception {
        MobileValidateActivity v = askOtp(mobile);
        type(v, R.id.mobile_no_otp_edit_text, otp(mobile));
        tap(v, R.id.action_next);
        waitFor("the login screen", v::isFinishing);
        return (AppSavyLoginActivity) follow(v);
    }

    /** A new user registers a new mobile number by OTP (registration form); returns that finished screen. */
    public static MobileValidateActivity registerNewUser() throws Exception {
        TestServer.get();
        String mobile = newMobile();
        MobileValidateActivity v = launch(MobileValidateActivity.class);
        type(v, R.id.mobile_no_edit_text, mobile);
        tap(v, R.id.action_next);
        waitFor("the registration form", () -> text(v, R.id.action_next).equals("Register"));
        type(v, R.id.nameEditText, "New User");
        type(v, R.id.emailEditText, "new.user@example.com");
        type(v, R.id.pPassword, "secret123");
        type(v, R.id.mobile_no_otp_edit_text, otp(mobile));
        tap(v, R.id.action_next);
        waitFor("registration", v::isFinishing);
        return v;
    }

    /** Account login on the login screen; returns the screen FirstScreenActivity routes to. */
    public static Activity signIn(AppSavyLoginActivity l, String id, String password) throws Exception {
        type(l, R.id.appSavyLogin, id);
        type(l, R.id.login_password, password);
        l.signIn(null);
        waitFor("the first screen", l::isFinishing);
        Activity first = follow(l);
        assertEquals(FirstScreenActivity.class, first.getClass());
        return first;
    }
}
