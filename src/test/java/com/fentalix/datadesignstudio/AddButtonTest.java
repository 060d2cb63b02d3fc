package com.fentalix.datadesignstudio;

import static com.fentalix.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.GridTextControl;

/** ADDBUTTON: the button copies the entered values into a new row of its grid and clears them; rows add up. */
@RunWith(RobolectricTestRunner.class)
public class AddButtonTest {
    @Test
    public void addedValuesBecomeGridRows() throws Exception {
        MainActivity form = PrintReceiptTest.openForm("Item List");
        GridTextControl grid = (GridTextControl) form.controlsById.get(1104);
        type(form, 1101, "Cement");
        type(form, 1102, "3");
        tap(form, 1103);
        waitFor("the new row", () -> grid.getRows().size() == 1);
        assertEquals("Cement", grid.getRows().get(0).get("ITEM").get(0));
        assertEquals("3", grid.getRows().get(0).get("QTY").get(0));
        assertEquals("", text(form, 1101));
        type(form, 1101, "Bricks");
        type(form, 1102, "10");
        tap(form, 1103);
        waitFor("the second row", () -> grid.getRows().get(0).get("ITEM").get(0).equals("Bricks"));
        assertTrue(shows(form, "Cement") && shows(form, "Bricks"));
    }
}
