package com.fentalix.registration;

import static com.fentalix.Screens.*;
import static org.junit.Assert.*;

import android.widget.Spinner;

import com.fentalix.ATTENDANCE.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactAdminActivityTest {
    @Test
    public void messageReachesTheAdministratorOfTheChosenProject() throws Exception {
        AppSavyLoginActivity l = verifyMobile("9000000605");
        l.cntAdmin(null);
        ContactAdminActivity c = (ContactAdminActivity) follow(l);
        Spinner projects = c.findViewById(R.id.prjSpinner);
        waitFor("the projects", () -> projects.getAdapter() != null && projects.getCount() == 2);
        type(c, R.id.remarks, "Please add me to the survey team");
        tap(c, R.id.cntButton);
        assertTrue(shows(c, "Please Select Project"));

        projects.setSelection(1);
        tap(c, R.id.cntButton);
        waitFor("the answer", () -> text(c, R.id.cntButton).equals("CLOSE"));
        assertTrue(text(c, R.id.textView4).contains("sent to the administrator"));
        tap(c, R.id.cntButton);
        assertTrue(c.isFinishing());
    }
}
