/*
 * Builds a radio-button form control from a ControlBean, fills it with options parsed from JSON or
 * comma-separated text, and runs configured formulas when a button is clicked. createControls
 * inflates and styles the layout, gives the RadioGroup the control's id, and turns the default
 * values into key-to-label pairs for populateRadioButtons. It then attaches the view to a panel or
 * the given container and looks for a click event. Later, applyOptions either adds buttons or
 * checks existing ones, depending on the per-field mode in modeByKey. createControls must run
 * first, because later methods rely on activity, rootLayout and radioGroup being set.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.ControlBeanEvent;
import com.fentalix.java_beans.ValidationBean;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class RadioGroupControl extends ControlBean {
    public transient MainActivity activity;
    public transient LinearLayout rootLayout;
    public transient RadioGroup radioGroup;

    /**
     * Null until the first populateRadioButtons call, which creates it as a LinkedHashMap so
     * buttons keep the order of their options. Its keys are option keys, which stops the same key
     * from getting a second button.
     */
    public transient HashMap<String, RadioButton> radioButtonsByKey;
    /**
     * Per-field mode read by getMode. An unknown field counts as "O", which clears all buttons
     * before repopulating. "C" makes applyOptions check existing buttons instead of adding new
     * ones.
     */
    public final HashMap<String, String> modeByKey = new HashMap<String, String>();

    public transient LinearLayout contentLayout;
    /**
     * Set only by detectClickEvent; onButtonClicked does nothing while it is false.
     */
    public transient boolean hasClickEvent;

    public View createControl(Context context) {
        return null;
    }

    public String createInputXml(MainActivity activity, ViewGroup viewGroup,
                                 int i) {

        return null;
    }

    public void createControls(MainActivity activity, ControlBean controlBean,
                               ViewGroup viewGroup, int i) {
        this.activity = activity;
        // The vertical layout is used unless the orientation is not vertical and the caption is on
        // top. For example, "HORIZONTAL" with caption "TOP" inflates layout_radio_horizontal,
        // while "HORIZONTAL" with any other caption still inflates layout_radio.
        if (getGridOrientation().equalsIgnoreCase("VERTICAL")
                || !getCaptionType().equalsIgnoreCase("TOP")) {
            contentLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.layout_radio, null);
        } else {
            contentLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.layout_radio_horizontal, null);
        }
        rootLayout = contentLayout;
        // With control id 12 the tag becomes "layout12", so the whole control can be found by tag.
        contentLayout.setTag("layout" + controlBean.getControlId());

        View lineHorizontal = contentLayout.findViewById(R.id.horizontal_line_view);
        // A null result means no border wrapper, and the attachment branch below then adds
        // contentLayout directly.
        View borderLayout = ViewUtils.createBorderLayout(activity, contentLayout);

        // "TOP" maps to "Next Line" and every other caption type to "Same Line".
        String captionString = getCaptionType().equalsIgnoreCase("TOP") ? "Next Line"
                : "Same Line";
        TextView controlCaptionText = MainActivity.showCaptionView(contentLayout, captionString);

        View mainLayout = contentLayout.findViewById(R.id.mainRadioContainer);

        controlCaptionText.setTag(controlBean.getLevelTagName());

        controlCaptionText.setText(
                ViewStyler.buildRequiredLabel(controlBean.getControlCaption(), controlBean.getMendatoryControl())
        );

        // Colours come from the open project when there is one, otherwise from the app settings.
        if (MainActivity.currentProject != null) {

            contentLayout.setBackgroundColor(MainActivity.currentProject.getCntlBgColor());
            lineHorizontal.setBackgroundColor(MainActivity.currentProject.getCntlBgStrokeColor());

        } else {
            contentLayout.setBackgroundColor(MainActivity.appSettings.getControlBgColor());

            lineHorizontal.setBackgroundColor(MainActivity.appSettings.getControlStrokeColor());
        }

        ViewStyler.applyLabelTextColor(activity, MainActivity.currentProject, controlCaptionText);
        ViewStyler.applyCaptionStyle(controlCaptionText, controlBean, activity);

        radioGroup = contentLayout.findViewById(R.id.radioGroup1);
        radioGroup.setTag(controlBean.getControlTagName());
        // findRadioGroup looks the group up by getControlId() under rootLayout, so this id must
        // match it or later button additions cannot find the group.
        radioGroup.setId(controlBean.getControlId());

        if (getGridOrientation().equalsIgnoreCase("VERTICAL")) {

            radioGroup.setOrientation(LinearLayout.VERTICAL);
        } else {

            radioGroup.setOrientation(LinearLayout.HORIZONTAL);
        }

        String radioChoices = controlBean.getControlDefaultValues();
        // The numeric language id becomes a string key, for example 2 becomes "2", which
        // parseOptions looks up inside each option's JSON object.
        String languageId = getSelectedLanguageId() + "";
        Map<String, String> parsedOptions = parseOptions(radioChoices, languageId);
        // An empty field name goes through getMode(""), which gives "O" unless a mode was stored
        // for "".
        populateRadioButtons(parsedOptions, activity, "");

        // The control is registered with the activity whether it ends up visible or hidden.
        activity.controlsById.append(controlBean.getControlId(), controlBean);
        // When a border wrapper exists, the horizontal line is hidden and the wrapper is attached
        // instead of contentLayout.
        if (borderLayout != null) {
            lineHorizontal.setVisibility(View.GONE);
            // The panel is found by its tag inside the container. If no view carries that tag, the
            // control falls back to the container itself.
            if (getPanelName() != null) {
                ViewGroup groupView = (ViewGroup) viewGroup.findViewWithTag(getPanelName());
                if (groupView != null) {
                    groupView.addView(borderLayout);
                } else {
                    viewGroup.addView(borderLayout);
                }
            } else {
                viewGroup.addView(borderLayout);
            }
        } else if (getPanelName() != null) {
            ViewGroup groupView = (ViewGroup) viewGroup.findViewWithTag(getPanelName());
            if (groupView != null) {
                groupView.addView(contentLayout);
            } else {
                viewGroup.addView(contentLayout);
            }
        } else {
            viewGroup.addView(contentLayout);
        }

        // A numeric width is a percentage of screen width. For example, a 1080-pixel-wide screen
        // with width "50" gives 1080*50/100 = 540 pixels. A non-numeric width means wrap content,
        // and a null width keeps the inflated size.
        if (controlBean.getControlWidth() != null) {

            if (StringUtils.isNumeric(controlBean.getControlWidth())) {
                mainLayout.getLayoutParams().width = ViewUtils
                        .getDisplayMetrics(activity).widthPixels
                        * Integer.parseInt(controlBean.getControlWidth()) / 100;
                mainLayout.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                mainLayout.requestLayout();
            } else {

                mainLayout.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                mainLayout.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                mainLayout.requestLayout();
            }
        }
        ViewStyler.hideCaptionIfHidden(controlBean, controlCaptionText);

        // Visibility "N" hides the control, but it stays registered and attached, so viewVisible
        // can show it again.
        if (controlBean.getVisibility().equalsIgnoreCase("N")) {
            contentLayout.setVisibility(View.GONE);
        }
        // This needs this.activity, which was set at the start of the method.
        detectClickEvent();
    }

    public void populateControl(ViewGroup viewHold, int i, ArrayList<LinkedHashMap<String, String>> arrayList, MainActivity activity) {

    }

    /**
     * In mode "O" the existing buttons are removed from the group and the map is cleared, so the
     * new options replace the old ones. Otherwise buttons are added only for keys not yet present,
     * and earlier buttons stay. A null labelsByKey adds nothing, though the "O" clearing has
     * already happened.
     */
    public final void populateRadioButtons(Map<String, String> labelsByKey, MainActivity activity, String field) {
        if (getMode(field).equalsIgnoreCase("O") && null != radioButtonsByKey) {
            ViewGroup radioParent = findRadioGroup();
            for (String key : radioButtonsByKey.keySet()) {
                RadioButton rb = radioButtonsByKey.get(key);
                radioParent.removeView(rb);
            }
            radioButtonsByKey.clear();
        }

        if (radioButtonsByKey == null) {
            radioButtonsByKey = new LinkedHashMap<String, RadioButton>();
        }

        if (labelsByKey != null) {

            for (Map.Entry<String, String> entry : labelsByKey.entrySet()) {
                final String key = entry.getKey();
                String value = entry.getValue();
                if (!radioButtonsByKey.containsKey(key)) {
                    final RadioButton button = new RadioButton(activity);
                    // The option key is kept as the tag, and getSelectedTag reads it back. The
                    // label shown is the value.
                    button.setTag(key);
                    // Weight 1 lets buttons share the row evenly when the group is horizontal.
                    button.setLayoutParams(
                            new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT, 1f)
                    );
                    button.setMaxLines(3);
                    button.setText(value);
                    radioButtonsByKey.put(key, button);
                    if (MainActivity.currentProject != null) {
                        button.setTextColor(MainActivity.currentProject.getLabelTextColor());
                    } else {

                        button.setTextColor(MainActivity.appSettings.getLabelTextColor());
                    }

                    ViewStyler.applyValueStyle(button, this, activity, contentLayout);

                    findRadioGroup().addView(button);
                    // The click checks this button in the control's own group and passes on the
                    // label text, not the key.
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            groupOf(RadioGroupControl.this).check(button.getId());
                            String clickedText = button.getText().toString();
                            notifyClickFor(RadioGroupControl.this, clickedText);
                        }
                    });

                }
            }

            // For a project whose id equals "200", the first child is checked when nothing is
            // selected yet. On an empty group getChildAt(0) is null, so nothing is checked.
            if (MainActivity.currentProject != null && MainActivity.currentProject.getProjectId().equals("200") && findRadioGroup().getCheckedRadioButtonId() == -1) {

                View touchedView = findRadioGroup().getChildAt(0);
                RadioButton firstRadio = (RadioButton) touchedView;
                if (firstRadio != null) {
                    firstRadio.setChecked(true);
                }
            }
        }
    }

    public String readControlValue(MainActivity activity, ViewGroup viewHold, ControlBean controlBean) {

        return null;
    }

    /**
     * Runs only when detectClickEvent found an On_Radio_Button_Click event. It builds a
     * ValidationBean carrying the control id and the clicked label, and handles the events only
     * when the formulas evaluate to "true" (case-insensitive).
     */
    public final void onButtonClicked(String text) {
        if (hasClickEvent) {

            ValidationBean formulaBean = activity.createValidationBean();
            formulaBean.setControlId(getControlId());
            formulaBean.setButtonText(text);
            ControlEventHandler controlEventHandler = new ControlEventHandler();

            String formulaResult = controlEventHandler.evaluateFormulas(formulaBean, activity.container);

            if (formulaResult.equalsIgnoreCase("true")) {
                controlEventHandler.handleEvents(activity.container, formulaBean);
            }
        }
    }

    public boolean isMandatoryValid() {

        return false;
    }

    /**
     * Returns the option key of the checked button. When nothing is checked the id is -1, no view
     * is found and the result is "".
     */
    public String getSelectedTag() {
        RadioButton checkedButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
        if (null == checkedButton) {
            return "";
        } else {
            return checkedButton.getTag().toString();
        }

    }

    /**
     * Matches events on this control id whose tag is On_Radio_Button_Click, ignoring case, and
     * stops at the first match. The flag is only ever set to true here.
     */
    public final void detectClickEvent() {
        for (ControlBeanEvent evt : activity.controlEvents) {
            if (evt.getEventControl() == getControlId()
                    && evt.getEventTag().equalsIgnoreCase(
                    "On_Radio_Button_Click")) {
                hasClickEvent = true;
                break;
            }
        }
    }

    /**
     * Returns the visible label rather than the key, or "" when nothing is checked.
     */
    public String getControlValue() {

        int selectedRadioId = radioGroup.getCheckedRadioButtonId();

        RadioButton selectedRadio = radioGroup.findViewById(selectedRadioId);

        if (null == selectedRadio) {
            return "";
        } else {
            return selectedRadio.getText().toString();
        }
    }

    public RadioGroup findRadioGroup() {
        return (RadioGroup) rootLayout.findViewById(getControlId());
    }

    /**
     * Expects JSON shaped like {"key":{"languageId":"label"}}, read leniently and in key order.
     * For example, {"A":{"1":"Yes"},"B":{"2":"Non"}} with language "1" gives A→"Yes" and B→"". Any
     * parse or shape error falls back to a comma list, but only when the text neither starts with
     * "{" nor ends with "}". For example, "Red, Blue" gives Red→Red and Blue→Blue. Null or ""
     * gives an empty map.
     */
    public final Map<String, String> parseOptions(String optionsText, String languageId) {
        JsonReader reader = new JsonReader(new StringReader(
                optionsText == null ? "" : optionsText));
        reader.setLenient(true);
        LinkedHashMap<String, String> labelsByKey = new LinkedHashMap<String, String>();

        try {
            JsonObject jsonObject = JsonParser.parseReader(reader).getAsJsonObject();
            for (String key : jsonObject.keySet()) {

                JsonObject elements = jsonObject.getAsJsonObject(key);
                if (elements.keySet().contains(languageId)) {
                    labelsByKey.put(key, elements.get(languageId).getAsString());
                } else {

                    labelsByKey.put(key, "");
                }
            }
        } catch (Exception jsonParseError) {
            // Not JSON: read the value as a comma-separated list of options
            if (optionsText != null && !optionsText.equals("") && !optionsText.startsWith("{") && !optionsText.endsWith("}")) {
                String[] options = optionsText.split(",");
                for (String option : options) {
                    // Parts are trimmed, and a repeated option collapses into one entry because
                    // the map key is the same.
                    labelsByKey.put(option.trim(), option.trim());
                }
            }
        }
        return labelsByKey;
    }

    /**
     * Each row yields one pair. The first entry's first value is the key and default label, and
     * the second entry's first value replaces the label; further entries are ignored. For example,
     * {id:[7], name:[Seven]} gives 7→Seven, and {id:[7]} alone gives 7→7. A later row with the
     * same key overwrites the earlier label.
     */
    public void applyOptions(
            ArrayList<LinkedHashMap<String, ArrayList<String>>> selectOptions,
            String field) {

        if (selectOptions.size() == 0) {
            return;
        }
        Map<String, String> labelsByKey = new LinkedHashMap<String, String>();
        for (int j = 0; j < selectOptions.size(); j++) {

            LinkedHashMap<String, ArrayList<String>> innerMap = selectOptions
                    .get(j);

            String value = "";
            String key = "";

            int i = 0;
            for (Map.Entry<String, ArrayList<String>> entry : innerMap
                    .entrySet()) {
                if (i == 0) {
                    key = entry.getValue().get(0);
                    value = key;
                } else if (i == 1) {
                    value = entry.getValue().get(0);
                }
                i++;
            }
            labelsByKey.put(key, value);
        }

        // In mode "C" the first row's values are treated as selections to check. A value with no
        // button under that key makes the lookup fail, and the catch then checks a button whose
        // label matches, ignoring case. Empty values are skipped.
        if (!getMode(field).equalsIgnoreCase("C")) {
            populateRadioButtons(labelsByKey, activity, field);
        } else {

            LinkedHashMap<String, ArrayList<String>> innerMap = selectOptions
                    .get(0);

            for (Map.Entry<String, ArrayList<String>> entry : innerMap
                    .entrySet()) {

                String key = entry.getValue().get(0).toString();

                if (!key.equalsIgnoreCase("")) {
                    key = key.trim();
                    try {
                        RadioButton radioButton = radioButtonsByKey.get(key);
                        radioButton.setChecked(true);
                    } catch (Exception e) {
                        checkButtonWithText(key);

                    }
                }
            }
        }

    }

    /**
     * Checks only the first button whose label matches, ignoring case. With no match the current
     * selection is left unchanged.
     */
    public final void checkButtonWithText(String text) {

        for (Map.Entry<String, RadioButton> entry : radioButtonsByKey.entrySet()) {
            RadioButton radioButton = entry.getValue();
            String label = radioButton.getText().toString();
            if (label.equalsIgnoreCase(text)) {
                String key = entry.getKey();
                radioButton.setChecked(true);
                break;
            }
        }
    }

    public void viewInvisible() {
        contentLayout.setVisibility(View.GONE);
    }

    public void viewVisible() {
        contentLayout.setVisibility(View.VISIBLE);
    }

    public void focusRadioGroup() {

        radioGroup.requestFocus();
    }

    /**
     * Falls back to "O" for any field without a stored mode, including a null field name, because
     * HashMap accepts null keys.
     */
    public String getMode(String field) {
        String fieldMode = null;

        try {
            fieldMode = modeByKey.get(field);
            if (fieldMode == null) {
                return "O";
            } else {
                return fieldMode;
            }
        } catch (Exception e) {

            return "O";
        }

    }

    public void putMode(String fieldName, String mode) {
        modeByKey.put(fieldName, mode);

    }

    /**
     * Static helpers that the click listener calls to reach this control's group and click
     * handling.
     */
    public static RadioGroup groupOf(RadioGroupControl control) {
        return control.radioGroup;
    }

    public static void notifyClickFor(RadioGroupControl bean, String msg) {
        bean.onButtonClicked(msg);
    }

}
