package unnamed;

import android.view.ViewGroup;

import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ControlBean;

/** UPDATEBUTTON: saves the form like a save button (the record being edited is sent again). */
public class UpdateButtonBean extends ButtonControl {
    @Override
    public void createControls(MainActivity activity, ControlBean bean, ViewGroup layout, int key) {
        super.createControls(activity, bean, layout, key);
        CallButtonControl.onClick(activity, this, controlLayout);
    }
}
