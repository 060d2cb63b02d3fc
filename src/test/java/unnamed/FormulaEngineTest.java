package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;

import com.fentalix.java_beans.FormulaBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FormulaEngineTest {
    @Test
    public void failedValidationShowsTheFailureMessage() {
        LinearLayout form = new LinearLayout(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
        FormulaBean rule = new FormulaBean();
        rule.setFormula("IF [5] [3] >= THEN [2] [3] >= ELSE [1] [1] =");
        rule.setFormulaType("B");
        rule.setFailAction("SP");
        rule.setCategory("");
        rule.setFailMsg("Count too low");
        FormulaEngine engine = new FormulaEngine();
        String result = engine.evaluateFormula(rule, null, form, 5001);
        assertEquals("false", result);
        engine.showFailDialog(rule, result, form);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Count too low", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void timeDifferencesKeepTheTimeOfDayAndAnUnreadableDateFails() {
        FormulaEngine engine = new FormulaEngine();
        assertEquals("3", engine.evaluateRpn(Arrays.asList("01-Jan-2024 13:00:00", "01-Jan-2024 10:00:00", "HOURDIFF")));
        assertEquals("90", engine.evaluateRpn(Arrays.asList("11:30:00", "10:00:00", "MINDIFF")));
        assertEquals("EXP", engine.evaluateRpn(Arrays.asList("", "01-Jan-2024", "DAYDIFF")));
    }
}
