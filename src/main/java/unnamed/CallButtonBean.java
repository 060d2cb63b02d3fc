package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ControlBean;

/** CALLBUTTON: a button that calls the number in its default value (the CALL_PHONE check stays in MainActivity.startCallIntent). */
public class CallButtonBean extends ButtonControl {
    @Override
    public void createControls(MainActivity activity, ControlBean bean, ViewGroup layout, int key) {
        super.createControls(activity, bean, layout, key);
        View button = controlLayout == null ? null : controlLayout.findViewById(getControlId());
        if (button != null) button.setOnClickListener(v -> activity.startCallIntent(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getControlDefaultValues()))));
    }
}
