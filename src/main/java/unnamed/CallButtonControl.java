package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.SurveyDataBean;
import com.fentalix.java_beans.ValidationBean;

/** SAVEBUTTON (and DELETEBUTTON): a button that checks its formulas, collects the form and saves it. */
public class CallButtonControl extends ButtonControl {
    @Override
    public void createControls(MainActivity activity, ControlBean bean, ViewGroup layout, int key) {
        super.createControls(activity, bean, layout, key);
        onClick(activity, this, controlLayout);
    }

    static void onClick(MainActivity activity, ControlBean bean, ViewGroup controlLayout) {
        View button = controlLayout == null ? null : controlLayout.findViewById(bean.getControlId());
        if (button != null) button.setOnClickListener(v -> save(activity, bean.getControlId()));
    }

    /** The form's formulas for this button must pass, then every control must be valid, before the record is saved. */
    public static void save(MainActivity activity, int controlId) {
        ValidationBean check = activity.createValidationBean();
        check.setControlId(controlId);
        check.setFormId(activity.currentForm.getFormId());
        if (!new ControlEventHandler().evaluateFormulas(check, activity.container).equalsIgnoreCase("true")) return;
        SurveyDataBean data = activity.buildSurveyData(controlId, -1);
        if (data != null) activity.verifyAndSave(controlId, data);
    }
}
