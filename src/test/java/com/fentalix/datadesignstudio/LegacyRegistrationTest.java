package com.fentalix.datadesignstudio;

import static com.fentalix.Screens.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.Spinner;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LegacyRegistrationTest {
    @Test
    public void olderRegistrationScreensReachTheServer() throws Exception {
        String mobile = newMobile();
        TestServer.get();
        RegisterActivity r = launch(RegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("MobileNo", mobile));
        assertEquals(mobile, text(r, R.id.register_mobile));
        type(r, R.id.register_name, "Old Screen User");
        type(r, R.id.register_email, "old.user@example.com");
        type(r, R.id.register_password, "secret1");
        ((Spinner) r.findViewById(R.id.country_state)).setSelection(1);
        tap(r, R.id.register);
        waitFor("the server's answer", () -> shows(r, "OTP sent"));
        assertNotNull(TestServer.get().userId(mobile));

        ValidateOTP v = launch(ValidateOTP.class);
        type(v, R.id.otp_validate, otp(mobile));
        tap(v, R.id.otp_validate_button);
        waitFor("the server's answer", () -> shows(v, "Mobile number not registered"));
    }
}
