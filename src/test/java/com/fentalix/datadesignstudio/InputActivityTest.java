package com.fentalix.datadesignstudio;

import static com.fentalix.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.fentalix.ATTENDANCE.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.GridTextControl;
import unnamed.OtpTextControl;

/** A multilingual grid field is edited in every project language at once; the default language is required, each field takes its own script. */
@RunWith(RobolectricTestRunner.class)
public class InputActivityTest {
    @Test
    public void everyLanguageOfAGridFieldIsEditedAndKeptInTheRow() throws Exception {
        MainActivity form = PrintReceiptTest.openForm("Shop Names");
        GridTextControl grid = (GridTextControl) form.controlsById.get(58162);
        View root = form.getWindow().getDecorView();
        tap(form, 58161);
        waitFor("the shop row", () -> root.findViewWithTag("581621grid0") != null);
        EditText name = root.findViewWithTag("581621grid0");
        assertEquals("Shop", name.getText().toString());
        name.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        InputActivity input = (InputActivity) follow(form);
        EditText english = input.findViewById(1), hindi = input.findViewById(2);
        assertEquals("Shop", english.getText().toString());
        hindi.setText("Dukan");
        assertEquals("", hindi.getText().toString());
        hindi.setText("\u0926\u0941\u0915\u093e\u0928");
        english.setText("");
        input.findViewById(R.id.ok_bt).performClick();
        assertFalse(input.isFinishing());
        english.setText("Store");
        input.findViewById(R.id.ok_bt).performClick();
        assertTrue(input.isFinishing());
        assertEquals("Store", name.getText().toString());
        assertEquals("{\"1\":\"Store\",\"2\":\"\u0926\u0941\u0915\u093e\u0928\"}", grid.getRows().get(0).get("NAME").get(0));

        // a text field's languages: an edit refused for the empty default, then Cancel, keeps what was stored
        OtpTextControl title = (OtpTextControl) form.controlsById.get(58163);
        tap(form, 58163);
        InputActivity titles = (InputActivity) follow(form);
        ((EditText) titles.findViewById(1)).setText("Corner Shop");
        titles.findViewById(R.id.ok_bt).performClick();
        assertEquals("Corner Shop", text(form, 58163));
        tap(form, 58163);
        titles = (InputActivity) follow(form);
        ((EditText) titles.findViewById(1)).setText("");
        titles.findViewById(R.id.ok_bt).performClick();
        titles.findViewById(R.id.cancel_bt).performClick();
        assertEquals("Corner Shop", title.getLanguageTexts().get(1));

        // with a PLACEHOLDER orientation no field is built, and OK still closes the editor
        grid.setGridOrientation("PLACEHOLDER");
        name.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        InputActivity empty = (InputActivity) follow(form);
        empty.findViewById(R.id.ok_bt).performClick();
        assertTrue(empty.isFinishing());
    }
}
