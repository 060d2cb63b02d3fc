/*
 * Builds and reads a multi-select spinner form control. inflateControl inflates the layout, styles
 * and labels it, registers the bean in mainActivity.controlsById, seeds items from the
 * comma-separated default values and attaches the view to a tagged panel or the given parent.
 * valueMap links stored keys to the labels the spinner shows: populateItems refills it from data
 * rows, and keysForValues turns selected labels back into keys for getControlValue and
 * createInputXml. inflateControl has to run first, since layout and multiSpinner are only assigned
 * there.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.com.mobi.uicontrol.SpinnerMultiSelect;
import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.ProjectBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MultiSelectControl extends ControlBean {
    /**
     * Both views are set by inflateControl and marked transient so Java serialization of the bean
     * skips them.
     */
    public transient LinearLayout layout;
    public transient SpinnerMultiSelect multiSpinner;
    /**
     * Maps each stored key to the label shown in the spinner; insertion order gives the item
     * order.
     */
    public LinkedHashMap<String, String> valueMap = new LinkedHashMap<>();

    @Override
    public View createControl(Context context) {
        return null;
    }

    @Override
    public void createControls(MainActivity mainActivity, ControlBean controlBean, ViewGroup parentLayout, int sourceViewGroupId) {
    }

    public int inflateControl(BaseActivity baseActivity, ViewGroup subLinearLayout) {
        // The caller must pass a MainActivity; any other BaseActivity fails this cast.
        MainActivity mainActivity = (MainActivity) baseActivity;
        LayoutInflater inflater = LayoutInflater.from(baseActivity);
        layout = (LinearLayout) inflater.inflate(
                R.layout.layout_spinner_multi_select, subLinearLayout, false);
        View separatorLine = layout.findViewById(R.id.horizontal_line_view);
        // A non-null wrapper is attached below in place of layout and also causes the separator to
        // be hidden.
        View wrappedLayout = ViewUtils.wrapControl(baseActivity, layout);
        TextView textLabel = MainActivity.showCaptionView(layout, mainActivity.currentForm.getTextViewLabelOrientation());
        ProjectBean project = MainActivity.currentProject;
        // Colors come from the current project when one is open, otherwise from the app-wide
        // settings.
        if (project != null) {
            layout.setBackgroundColor(project.getCntlBgColor());
            separatorLine.setBackgroundColor(MainActivity.currentProject.getCntlBgStrokeColor());
        } else {
            layout.setBackgroundColor(MainActivity.appSettings.getControlBackgroundColor());
            separatorLine.setBackgroundColor(MainActivity.appSettings.getControlStrokeColor());
        }
        ViewStyler.applyLabelTextColor(baseActivity, MainActivity.currentProject, textLabel);
        ViewStyler.applyCaptionStyle(textLabel, this, baseActivity);
        textLabel.setTag(getLevelTagName());
        textLabel.setText(ViewStyler.buildRequiredLabel(getControlCaption(), getMendatoryControl()));
        multiSpinner = (SpinnerMultiSelect) layout.findViewById(R.id.multi_spinner1);
        multiSpinner.setId(getControlId());
        multiSpinner.setTitle(getControlCaption() + "");
        // Registering under the control id lets createInputXml find this bean from a view id.
        mainActivity.controlsById.append(getControlId(), this);

        multiSpinner.setTag(getControlTagName());

        String defaultValues = getControlDefaultValues();
        // A blank or "anyType{}" default is replaced so the spinner shows a single "--Select--"
        // item.
        if (defaultValues.equalsIgnoreCase("anyType{}") || defaultValues.equalsIgnoreCase("")) {
            setControlDefaultValues("--Select--");
        }

        // Each comma-separated default becomes both key and label; for "A,B,A" the map holds A=A
        // and B=B, so duplicates collapse and the items are [A, B].
        String[] splitArray = getControlDefaultValues().split(",");
        valueMap = new LinkedHashMap<>();
        if (splitArray != null) {
            for (String item : splitArray) {
                valueMap.put(item, item);
            }
            ArrayList<String> individualItems = new ArrayList<>(valueMap.values());
            multiSpinner.setItems(individualItems);
        }
        // A numeric width is a percentage of screen width: "50" on a 1080-pixel display gives 1080
        // * 50 / 100 = 540 pixels.
        if (getControlWidth() != null && StringUtils.isNumeric(getControlWidth())) {
            // Find the LinearLayout and set its width
            LinearLayout linearLayout = (LinearLayout) layout.findViewById(R.id.mainContainer);
            linearLayout.getLayoutParams().width = ViewUtils.getDisplayMetrics(baseActivity).widthPixels * Integer.parseInt(getControlWidth()) / 100;
            linearLayout.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            linearLayout.requestLayout();
        }

        // The view goes into the child found by the panel-name tag, falling back to
        // subLinearLayout when no panel name is set or no view carries that tag.
        if (wrappedLayout != null) {
            separatorLine.setVisibility(View.GONE);
            if (getPanelName() != null) {
                ViewGroup panel = subLinearLayout.findViewWithTag(getPanelName());
                if (panel != null) {
                    panel.addView(wrappedLayout);
                } else {
                    subLinearLayout.addView(wrappedLayout);
                }
            } else {
                subLinearLayout.addView(wrappedLayout);
            }
        } else {
            if (getPanelName() != null) {
                ViewGroup panel = subLinearLayout.findViewWithTag(getPanelName());
                if (panel != null) {
                    panel.addView(layout);
                } else {
                    subLinearLayout.addView(layout);
                }
            } else {
                subLinearLayout.addView(layout);
            }
        }
        ViewStyler.hideCaptionIfHidden(this, textLabel);
        // Hiding happens after attaching, so a control marked "N" still sits in the hierarchy.
        if (getVisibility().equalsIgnoreCase("N")) {
            layout.setVisibility(View.GONE);
        }
        // A TOP caption stacks the label above a full-width spinner by switching the inner row to
        // vertical.
        if (getCaptionType() != null && getCaptionType().equalsIgnoreCase("TOP")) {
            LinearLayout subLyt = (LinearLayout) layout.findViewById(R.id.layoutSpinner);
            LinearLayout.LayoutParams captionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            textLabel.setPadding(8, 8, 8, 8);
            textLabel.setLayoutParams(captionParams);
            LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            multiSpinner.setLayoutParams(spinnerParams);
            subLyt.setOrientation(LinearLayout.VERTICAL);
        }
        return getControlId();
    }
    @Override
    public void populateControl(ViewGroup parentLayout, int sourceViewGroupId, ArrayList<LinkedHashMap<String, String>> captionAndValues, MainActivity mainActivity) {

    }

    @Override
    public boolean isMandatoryValid() {
        return false;
    }

    /**
     * Returns true only when the control is saved, marked mandatory "Y" and nothing is selected;
     * any exception, such as multiSpinner still being null, is printed and yields false.
     */
    public boolean isMandatoryEmpty() {
        boolean isMendatoryEmpty = false;
        try {
            if (getToBeSaved().equalsIgnoreCase("N")) {
                // If the control is not to be saved, its mendatory validation is true.
                return false;
            } else {
                if (getMendatoryControl().equalsIgnoreCase("Y")) {
                    List<String> selected = multiSpinner.getSelectedStrings();
                    if (selected != null && selected.size() > 0) {
                        isMendatoryEmpty = false;
                    } else {
                        isMendatoryEmpty = true;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isMendatoryEmpty;
    }

    @Override
    public String readControlValue(MainActivity mainActivity, ViewGroup parentContainer, ControlBean controlBean) {

        return null;
    }

    @Override
    public String getControlValue() {
        // Selected labels are mapped back to their keys and joined with commas.
        List<String> values = multiSpinner.getSelectedStrings();
        return keysForValues(values);
    }

    @Override
    public void viewInvisible() {
        layout.setVisibility(View.GONE);
    }

    @Override
    public void viewVisible() {
        layout.setVisibility(View.VISIBLE);
    }

    @Override
    public String createInputXml(MainActivity mainActivity, ViewGroup parentLayout, int viewId) {
        // Reads the selection from the view with viewId in parentLayout rather than from
        // multiSpinner, and appends to both strings on every call, so repeated calls add repeated
        // entries.
        SpinnerMultiSelect spinner = (SpinnerMultiSelect) parentLayout.findViewById(viewId);
        List<String> selectedValues = spinner.getSelectedStrings();
        ControlBean controlBean = mainActivity.controlsById.get(viewId);
        mainActivity.inputXml = mainActivity.inputXml + "<Parent Control_Id=\"" + viewId + "\" Value=\"" + TextUtils.htmlEncode(keysForValues(selectedValues))+ "\" />";
        mainActivity.lastSelectedValue = mainActivity.lastSelectedValue + "<PARENTS>" + "<PARENT>" + "<ID>" + viewId + "</ID>" +
                "<VALUE>" + TextUtils.htmlEncode(keysForValues(selectedValues))+ "</VALUE>" + "<DATASOURCEID></DATASOURCEID>" + "</PARENT>" + "</PARENTS>";
        if (valueMap == null) {
            return null;
        }
        return mainActivity.inputXml;
    }
    /**
     * Each row's first entry supplies the key and its second entry the label, or the first again
     * when the row has one entry; only element 0 of each list is used. For {ID=[7], NAME=[Red]}
     * the map gains 7=Red. The map is cleared first, a repeated key keeps the later label, and an
     * empty row throws on keys.get(0).
     */
    public void populateItems(ArrayList<LinkedHashMap<String, ArrayList<String>>> dataItems) {
        Iterator<LinkedHashMap<String, ArrayList<String>>> iter = dataItems.iterator();
        ArrayList<String> lstKey;
        ArrayList<String> lstVal;
        valueMap.clear();
        while (iter.hasNext()) {
            LinkedHashMap<String, ArrayList<String>> dataItemMap = iter.next();
            List<String> keys = new ArrayList<>(dataItemMap.keySet());
            lstKey = dataItemMap.get(keys.get(0));
            if (dataItemMap.size() == 1) {
                lstVal = dataItemMap.get(keys.get(0));
            } else {
                lstVal = dataItemMap.get(keys.get(1));
            }
            valueMap.put(lstKey.get(0), lstVal.get(0));
        }
        ArrayList<String> keys = new ArrayList<>(valueMap.values());
        // "--SelectAll--" goes first in the items but has no map entry, so keysForValues adds no
        // key for it.
        keys.add(0, "--SelectAll--");
        multiSpinner.setItems(keys);
    }
    /**
     * For each selected label every key with that label is added, in selection order: with {7=Red,
     * 9=Blue} and [Blue, Red] the result is "9,7"; an empty selection gives an empty string.
     */
    public String keysForValues(List<String> selectedValues) {
        List<String> keys = new ArrayList<String>();
        for (int i = 0;i<selectedValues.size(); i++){
            String selectedValue = selectedValues.get(i);
            for (Map.Entry<String, String> entry : valueMap.entrySet()) {
                if (entry.getValue().equals(selectedValue)) {
                    keys.add(entry.getKey());
                }
            }
        }
        return TextUtils.join(",", keys);
    }
}
