package com.fentalix.registration;

import static com.fentalix.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.TestServer;
import com.fentalix.datadesignstudio.FirstScreenActivity;
import com.fentalix.datadesignstudio.LoginActivity;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import unnamed.AppPreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class MobileValidateActivityTest {
    @Before
    public void server() {
        TestServer.get();
    }

    @Test
    public void newUserRegistersWithTheServersOtpAndReachesTheProjectLogin() throws Exception {
        MobileValidateActivity v = registerNewUser();
        String mobile = text(v, R.id.mobile_no_edit_text);
        AppPreferenceStore prefs = new AppPreferenceStore(RuntimeEnvironment.getApplication());
        assertEquals("Verified", prefs.getRegistrationStatus());
        assertFalse(prefs.getRegToken().isEmpty());
        assertEquals(TestServer.get().userId(mobile), prefs.getServerUserId());
        assertEquals(LoginActivity.class.getName(), nextScreen(follow(v)));
    }

    @Test
    public void emptyOrShortMobileNumberIsRefusedWithoutAsking() throws Exception {
        MobileValidateActivity v = launch(MobileValidateActivity.class);
        tap(v, R.id.action_next);
        waitFor("the message", () -> shows(v, "Mobile Number is Required"));
        type(v, R.id.mobile_no_edit_text, "98765");
        tap(v, R.id.action_next);
        waitFor("the message", () -> shows(v, v.getString(R.string.invalid_mobile_no)));
        assertEquals("Next", text(v, R.id.action_next));
        assertNotEquals(View.VISIBLE, v.findViewById(R.id.mobile_no_otp_edit_text).getVisibility());
        assertFalse(v.findViewById(R.id.regUserBtn).isShown());
    }

    @Test
    public void wrongOtpsBlockTheButtonAfterFiveAndTheServerBlocksTheNumber() throws Exception {
        String mobile = "9000000701";
        MobileValidateActivity v = askOtp(mobile);
        String right = otp(mobile), wrong = right.equals("111111") ? "222222" : "111111";
        for (int i = 1; i <= 5; i++) {
            type(v, R.id.mobile_no_otp_edit_text, wrong);
            tap(v, R.id.action_next);
            int n = i;
            waitFor("wrong OTP " + i, () -> v.failedAttempts == n);
            if (i == 1) assertTrue(shows(v, "Invalid OTP"));
        }
        type(v, R.id.mobile_no_otp_edit_text, right);
        tap(v, R.id.action_next);
        assertFalse(v.findViewById(R.id.action_next).isEnabled());
        assertTrue(shows(v, v.getString(R.string.user_1_min_blocked)));
        assertFalse(v.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(v.findViewById(R.id.action_next).isEnabled());
        assertTrue(shows(v, "Now you can try again"));

        MobileValidateActivity again = launch(MobileValidateActivity.class);
        type(again, R.id.mobile_no_edit_text, mobile);
        tap(again, R.id.action_next);
        waitFor("the server's block", () -> !again.findViewById(R.id.action_next).isEnabled());
        assertTrue(shows(again, again.getString(R.string.user_1_min_blocked)));
        assertEquals("Next", text(again, R.id.action_next));
    }

    @Test
    public void accountWithoutPasswordIsVerifiedByTheRetrievedSms() throws Exception {
        String mobile = "9000000702";
        MobileValidateActivity v = askOtp(mobile);
        String code = otp(mobile);
        Bundle sms = new Bundle();
        sms.putParcelable("com.google.android.gms.auth.api.phone.EXTRA_STATUS", new Status(CommonStatusCodes.SUCCESS));
        sms.putString("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE", "<#> Your OTP is " + code + " abcdefghijk");
        v.getApplicationContext().sendBroadcast(new Intent("com.google.android.gms.auth.api.phone.SMS_RETRIEVED").putExtras(sms));
        waitFor("verification", v::isFinishing);
        assertEquals(code, text(v, R.id.mobile_no_otp_edit_text));
        AppPreferenceStore prefs = new AppPreferenceStore(RuntimeEnvironment.getApplication());
        assertEquals("Verified", prefs.getRegistrationStatus());
        assertEquals(TestServer.get().userId(mobile), prefs.getServerUserId());
        assertEquals(FirstScreenActivity.class.getName(), nextScreen(v));
    }

    @Test
    public void rootedDeviceIsWarnedAndExitCloses() {
        ShadowBuild.setTags("test-keys");
        MobileValidateActivity v = launch(MobileValidateActivity.class);
        AlertDialog alert = (AlertDialog) dialog();
        assertNotNull(alert);
        assertEquals("Root Alert", shadowOf(alert).getTitle().toString());
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(v.isFinishing());
    }
}
