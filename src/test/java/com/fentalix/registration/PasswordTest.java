package com.fentalix.registration;

import static com.fentalix.Screens.*;
import static org.junit.Assert.*;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.TestServer;
import com.fentalix.menu.ChangePassword;
import com.fentalix.menu.ForgetPassword;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    @Test
    public void forgottenAccountPasswordIsResetByOtpThenChangedFromTheProfile() throws Exception {
        String mobile = "9000000602";
        AppSavyLoginActivity l = verifyMobile(mobile);
        l.forgotPassword(null);
        ForgotAppSavyPassword f = (ForgotAppSavyPassword) follow(l);
        assertEquals(mobile, text(f, R.id.forgotAppSavyMobile));
        f.getOtp(null);
        waitFor("the message", () -> shows(f, "AppSavy Id is Mandatory"));
        type(f, R.id.forgotAppSavyId, "acct602");
        f.getOtp(null);
        waitFor("the OTP", f::isFinishing);

        ChangeAppSavyPassword reset = (ChangeAppSavyPassword) follow(f);
        type(reset, R.id.newPasswordEditText, "Reset@6022");
        type(reset, R.id.retypeNewPasswordEditText, "Reset@6023");
        reset.resetPassword(null);
        waitFor("the message", () -> shows(reset, "Password Mismatch"));
        type(reset, R.id.retypeNewPasswordEditText, "Reset@6022");
        type(reset, R.id.otpForPassword, otp(mobile));
        reset.resetPassword(null);
        waitFor("the reset", () -> shows(reset, "Password changed successfully"));
        assertTrue(shows(reset, "Password Reset/Change!"));
        signIn(l, "acct602", "Reset@6022");

        AppSavyProfileActivity p = launch(AppSavyProfileActivity.class);
        p.reSetPassword(null);
        ChangeAppSavyPassword change = (ChangeAppSavyPassword) follow(p);
        assertEquals("CHANGE PASSWORD", text(change, R.id.headingChange));
        type(change, R.id.oldPassword, "Reset@6022");
        type(change, R.id.newPasswordEditText, "Change@6024");
        type(change, R.id.retypeNewPasswordEditText, "Change@6024");
        change.getOtp(null);
        waitFor("the OTP", () -> !change.findViewById(R.id.getOtp).isEnabled());
        type(change, R.id.otpForPassword, otp(mobile));
        change.resetPassword(null);
        waitFor("the change", () -> shows(change, "Password changed successfully"));
    }

    @Test
    public void projectPasswordScreensChangeAndResetThePasswordBySoap() throws Exception {
        TestServer.get();
        ChangePassword c = launch(ChangePassword.class);
        type(c, R.id.userid, "acct604");
        type(c, R.id.oldPassword, "Wrong@6041");
        type(c, R.id.newPassword, "Proj@60412");
        tap(c, R.id.submitbutton);
        waitFor("the answer", () -> "Invalid login id or old password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(c.findViewById(R.id.resetbutton).getWidth() > 0);
        type(c, R.id.oldPassword, "Acct@6041");
        tap(c, R.id.submitbutton);
        waitFor("the change", () -> "Password changed successfully".equals(ShadowToast.getTextOfLatestToast()));

        ForgetPassword f = launch(ForgetPassword.class);
        tap(f, R.id.submitbutton);
        assertEquals("Please enter your user id", ((android.widget.EditText) f.findViewById(R.id.userid)).getError().toString());
        assertTrue(f.findViewById(R.id.resetbutton).getWidth() > 0);
        type(f, R.id.userid, "proj604@example.com");
        tap(f, R.id.submitbutton);
        waitFor("the reset", () -> "A new password has been sent to your registered email id".equals(ShadowToast.getTextOfLatestToast()));
    }
}
