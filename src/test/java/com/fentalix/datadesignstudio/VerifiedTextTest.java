package com.fentalix.datadesignstudio;

import static com.fentalix.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fentalix.ATTENDANCE.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Verified text: a TEXTBOX with mobile verification gets, resends and verifies a code; a wrong number and a wrong code are refused. */
@RunWith(RobolectricTestRunner.class)
public class VerifiedTextTest {
    @Test
    public void mobileIsVerifiedWithTheResentCodeAfterAWrongOne() throws Exception {
        MainActivity form = PrintReceiptTest.openForm("Payment Receipt");
        String mobile = "9812345601";
        type(form, 42, "98123");
        tap(form, R.id.gtOtp);
        waitFor("the refusal of the number", () -> "Invalid mobile number".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(form.findViewById(42).isEnabled());
        assertEquals(View.GONE, form.findViewById(R.id.otpTxt).getVisibility());

        type(form, 42, mobile);
        tap(form, R.id.gtOtp);
        waitFor("the OTP field", () -> form.findViewById(R.id.otpTxt).isShown());
        String first = otp(mobile);
        tap(form, R.id.gtOtp);
        waitFor("the resent code", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("OTP sent again"));
        String resent = otp(mobile);
        assertNotEquals(first, resent);

        type(form, R.id.otpTxt, resent.equals("111111") ? "222222" : "111111");
        tap(form, R.id.otpVal);
        waitFor("the refusal of the code", () -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(form.findViewById(R.id.gtOtp).isShown());

        type(form, R.id.otpTxt, resent);
        tap(form, R.id.otpVal);
        waitFor("the verification", () -> "Validation successful".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, form.findViewById(R.id.gtOtp).getVisibility());
        assertEquals(mobile, form.controlsById.get(42).getControlValue());
    }
}
