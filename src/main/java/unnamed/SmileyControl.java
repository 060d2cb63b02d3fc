package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ControlBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** SMILEY: five faces from unhappy (1) to happy (5); the value is the chosen number, null when none is chosen. */
public class SmileyControl extends ControlBean {
    static final String[] FACES = {"\uD83D\uDE1E", "\uD83D\uDE41", "\uD83D\uDE10", "\uD83D\uDE42", "\uD83D\uDE00"};
    public transient LinearLayout rootLayout;
    public transient RadioGroup faces;

    @Override public View createControl(Context context) { return null; }

    @Override
    public void createControls(MainActivity activity, ControlBean bean, ViewGroup layout, int key) {
        faces = new RadioGroup(activity);
        faces.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < FACES.length; i++) {
            RadioButton face = new RadioButton(activity);
            face.setText(FACES[i]);
            face.setTag(String.valueOf(i + 1));
            face.setTextSize(24);
            faces.addView(face);
        }
        rootLayout = PanelControl.addRow(activity, layout, this, faces);
    }

    @Override
    public String readControlValue(MainActivity activity, ViewGroup layout, ControlBean bean) {
        View checked = faces == null ? null : faces.findViewById(faces.getCheckedRadioButtonId());
        return checked == null ? null : (String) checked.getTag();
    }

    @Override public String getControlValue() { String value = readControlValue(null, null, this); return value == null ? "" : value; }
    @Override public String createInputXml(MainActivity activity, ViewGroup layout, int sequence) {
        return "<Parent Control_Id=\"" + getControlId() + "\" Value=\"" + getControlValue() + "\" />";
    }
    @Override public void populateControl(ViewGroup view, int sequence, ArrayList<LinkedHashMap<String, String>> dataset, MainActivity activity) { }
    @Override public boolean isMandatoryValid() { return readControlValue(null, null, this) != null; }
    @Override public void viewInvisible() { rootLayout.setVisibility(View.GONE); }
    @Override public void viewVisible() { rootLayout.setVisibility(View.VISIBLE); }
}
