package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ControlBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/** PANEL: a titled container; later controls of the same panel name are added into it. */
public class PanelControl extends ControlBean {
    public static final HashMap<String, Integer> panelNumbers = new HashMap<>();
    public transient LinearLayout panelLayout;

    /** The page (panel number) a panel name stands on; 0 for an unknown name. */
    public static int getPanelIndex(String panelName) {
        Integer number = panelName == null ? null : panelNumbers.get(panelName);
        return number == null ? 0 : number;
    }

    /** Caption row with the control's widget, put into its panel (or the layout), registered and hidden when visibility is "N". */
    static LinearLayout addRow(MainActivity activity, ViewGroup layout, ControlBean bean, View widget) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(8, 8, 8, 8);
        row.setTag("layout" + bean.getControlId());
        TextView caption = new TextView(activity);
        caption.setText(bean.getControlCaption());
        caption.setTag(bean.getLevelTagName());
        row.addView(caption);
        if (widget != null) {
            widget.setId(bean.getControlId());
            widget.setTag(bean.getControlTagName());
            row.addView(widget);
        }
        ViewGroup panel = bean.getPanelName() == null ? null : (ViewGroup) layout.findViewWithTag(bean.getPanelName());
        (panel != null ? panel : layout).addView(row);
        activity.controlsById.append(bean.getControlId(), bean);
        if ("N".equalsIgnoreCase(bean.getVisibility())) row.setVisibility(View.GONE);
        return row;
    }

    public int addControl(MainActivity activity, ViewGroup layout) {
        panelNumbers.put(getPanelName(), getPanelNo());
        panelLayout = addRow(activity, layout, this, null);
        panelLayout.setTag(getPanelName());
        ((TextView) panelLayout.getChildAt(0)).setTextSize(17);
        return getControlId();
    }

    @Override public View createControl(Context context) { return null; }
    @Override public void createControls(MainActivity activity, ControlBean bean, ViewGroup layout, int key) { addControl(activity, layout); }
    @Override public String createInputXml(MainActivity activity, ViewGroup layout, int sequence) { return null; }
    @Override public String readControlValue(MainActivity activity, ViewGroup layout, ControlBean bean) { return null; }
    @Override public void populateControl(ViewGroup view, int sequence, ArrayList<LinkedHashMap<String, String>> dataset, MainActivity activity) { }
    @Override public boolean isMandatoryValid() { return true; }
    @Override public String getControlValue() { return ""; }
    @Override public void viewInvisible() { panelLayout.setVisibility(View.GONE); }
    @Override public void viewVisible() { panelLayout.setVisibility(View.VISIBLE); }
}
