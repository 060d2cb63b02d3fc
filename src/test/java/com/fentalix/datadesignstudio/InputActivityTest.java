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
    }
}
