package com.fentalix.datadesignstudio;

import static com.fentalix.Screens.*;
import static com.fentalix.datadesignstudio.ProjectLoginTest.next;
import static com.fentalix.datadesignstudio.ProjectLoginTest.projectLogin;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentalix.ATTENDANCE.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppPreferenceStore;

/** A PIN project asks for a PIN to be set, then requires it at login; the PIN can be changed. */
@RunWith(RobolectricTestRunner.class)
public class PassCodeActivityTest {
    @Test
    public void pinIsSetAtTheFirstLoginThenRequiredAndChanged() throws Exception {
        AppPreferenceStore db = new AppPreferenceStore(RuntimeEnvironment.getApplication());
        LoginActivity login = projectLogin("9000000723", "acct723", "Acct@7231");
        PassCodeActivity set = (PassCodeActivity) next(login, "the PIN setup");
        assertTrue(login.isFinishing());
        type(set, R.id.enterPin, "1234");
        type(set, R.id.reEnterPin, "1234");
        set.pinProcess(null);
        assertEquals("Security Quersion Not Selected", ShadowToast.getTextOfLatestToast());
        ((Spinner) set.findViewById(R.id.questionSpinner)).setSelection(2);
        type(set, R.id.securityAnswer, "Green Valley");
        set.pinProcess(null);
        waitFor("the PIN to be saved", set::isFinishing);

        LoginActivity pin = launch(LoginActivity.class);
        waitFor("the PIN field", () -> pin.projectBean != null && pin.findViewById(R.id.userPin).getVisibility() == View.VISIBLE);
        assertEquals("1234", db.getPin("241"));
        assertNotEquals(pin.projectBean.getAppBgColor(), ((TextView) pin.findViewById(R.id.forgotPin)).getCurrentTextColor());
        type(pin, R.id.userPin, "1111");
        pin.login(null);
        assertEquals("INVALID PIN", text(pin, R.id.errorEditView));
        assertNull(ProjectLoginTest.opened(pin));
        type(pin, R.id.userPin, "1234");
        pin.login(null);
        assertEquals(SurveyTypes.class, next(pin, "the home menu").getClass());

        LoginActivity again = launch(LoginActivity.class);
        waitFor("the PIN login", () -> again.projectBean != null);
        tap(again, R.id.resetPin);
        PassCodeActivity change = (PassCodeActivity) next(again, "the PIN change");
        type(change, R.id.currentPin, "1234");
        type(change, R.id.enterPin, "4321");
        type(change, R.id.reEnterPin, "4321");
        change.pinProcess(null);
        waitFor("the PIN change", change::isFinishing);
        assertEquals("4321", db.getPin("241"));
    }
}
