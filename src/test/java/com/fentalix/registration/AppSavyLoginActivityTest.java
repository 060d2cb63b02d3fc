package com.fentalix.registration;

import static com.fentalix.Screens.*;
import static org.junit.Assert.*;

import android.view.View;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.TestServer;
import com.fentalix.datadesignstudio.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppPreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class AppSavyLoginActivityTest {
    @Test
    public void captchaAfterTwoFailedLoginsThenTheAccountLogsIn() throws Exception {
        AppSavyLoginActivity l = verifyMobile("9000000601");
        assertEquals(View.GONE, l.findViewById(R.id.captchaLL).getVisibility());
        for (int i = 1; i <= 2; i++) {
            type(l, R.id.appSavyLogin, "acct601");
            type(l, R.id.login_password, "wrong" + i);
            l.signIn(null);
            int n = i;
            waitFor("failed login " + i, () -> new AppPreferenceStore(l).getAttemptCount() == n);
            assertTrue(shows(l, l.getString(R.string.error_credential)));
        }
        assertEquals(View.VISIBLE, l.findViewById(R.id.captchaLL).getVisibility());

        type(l, R.id.appSavyLogin, "acct601");
        type(l, R.id.login_password, "Acct@6011");
        type(l, R.id.inputcapcha, "x" + text(l, R.id.captchaText));
        l.signIn(null);
        assertEquals(l.getString(R.string.error_captcha_msg), ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        assertFalse(l.isFinishing());

        type(l, R.id.inputcapcha, text(l, R.id.captchaText));
        AppPreferenceStore prefs = new AppPreferenceStore(RuntimeEnvironment.getApplication());
        assertEquals(LoginActivity.class.getName(), nextScreen(signIn(l, "acct601", "Acct@6011")));
        assertEquals("Verified", prefs.getRegistrationStatus());
        assertEquals(TestServer.get().userId("9000000601"), prefs.getServerUserId());
        assertFalse(prefs.getRegToken().isEmpty());
        assertEquals(0, prefs.getAttemptCount());
    }
}
