package com.fentalix.registration;

import static com.fentalix.Screens.*;
import static org.junit.Assert.*;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSavyProfileActivityTest {
    @Test
    public void profileIsShownUpdatedAndItsMobileNumberChangedByOtp() throws Exception {
        signIn(verifyMobile("9000000603"), "acct603", "Acct@6031");
        AppSavyProfileActivity p = launch(AppSavyProfileActivity.class);
        waitFor("the profile", () -> text(p, R.id.textInputEditTextProfileName).equals("Profile User"));
        assertEquals("9000000603", text(p, R.id.textInputEditTextProfileMobileNo));
        assertEquals("profile603@example.com", text(p, R.id.textInputEditTextProfileEmail));

        p.getProfile(null);
        assertEquals("UPDATE", text(p, R.id.edit_btn));
        type(p, R.id.textInputEditTextProfileName, "Profile Renamed");
        p.getProfile(null);
        waitFor("the update", () -> shows(p, "Profile Updated Successfully"));
        AppSavyProfileActivity again = launch(AppSavyProfileActivity.class);
        waitFor("the saved name", () -> text(again, R.id.textInputEditTextProfileName).equals("Profile Renamed"));

        String newMobile = newMobile();
        tap(again, R.id.mobileChangeRadioBtn);
        type(again, R.id.newMobileNo, newMobile);
        tap(again, R.id.change_mobileBtn);
        waitFor("the OTP", () -> text(again, R.id.change_mobileBtn).equals("UPDATE MOBILE"));
        type(again, R.id.otpForMobileChange, otp(newMobile));
        tap(again, R.id.change_mobileBtn);
        waitFor("the change", () -> shows(again, "Mobile number changed"));
        assertEquals(TestServer.get().userId(newMobile), again.profileBean.getUserId());
    }
}
