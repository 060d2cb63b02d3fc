/*
 * Read-only form label control: it inflates a caption-and-value layout, styles it from the form
 * definition, registers it with the activity, and attaches it to a panel or the parent.
 * createControls must run first, because it sets valueView, rootLayout and context, which
 * populateControl, setFormattedValue, getControlValue and the visibility methods use later. The
 * value can come from a fixed caption lookup, the default value, populateControl (first column of
 * the first row, posted to the UI thread) or setFormattedValue (month or year reshaping).
 * createInputXml appends the shown text to the activity's shared request strings.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.FormControlForValidation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONObject;

/**
 * Read-only label control showing a caption and a value.
 */
public class LabelControl extends ControlBean {

    /**
     * Host captured by createControls; setFormattedValue passes it on to value styling.
     */
    public transient Context context;

    /**
     * Shows the label's value; it is set only by createControls, so the setters and
     * getControlValue must not run before it.
     */
    public transient TextView valueView;

    /**
     * Last plain value written by setFormattedValue; the MONTH and YEAR branches leave it
     * unchanged.
     */
    public transient String currentValue = "";

    /**
     * Inflated root layout that viewVisible and viewInvisible toggle.
     */
    public transient LinearLayout rootLayout;

    @Override
    public View createControl(Context context) {
        // Views for this control are built by createControls instead, so this variant returns no
        // view.
        return null;
    }

    @Override
    public void createControls(MainActivity context, ControlBean controlbean,
                               ViewGroup viewgroup, int i) {
        LinearLayout linearlayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_label_textview, null);
        rootLayout = linearlayout;
        this.context = context;
        // Tags the root with "layout" plus the control id, so id 42 gives the tag "layout42" and
        // the layout can be found by tag.
        linearlayout.setTag((new StringBuilder("layout")).append(controlbean.getControlId()).toString());
        View separatorLine = linearlayout.findViewById(R.id.horizontal_line_view);
        // When this wrapper is non-null, it is attached instead of the inflated layout, and the
        // separator is hidden (see placement below).
        View wrappedView = ViewUtils.wrapControl(context, linearlayout);
        // Colours come from the open project when one exists, and otherwise from the app-wide
        // settings.
        if (MainActivity.currentProject != null) {
            linearlayout.setBackgroundColor(MainActivity.currentProject.getCntlBgColor());
            separatorLine.setBackgroundColor(MainActivity.currentProject.getCntlBgStrokeColor());
        } else {
            linearlayout.setBackgroundColor(MainActivity.appSettings.getControlBgColor());
            separatorLine.setBackgroundColor(MainActivity.appSettings.getControlStrokeColor());
        }
        TextView captionView = (TextView) linearlayout.findViewById(R.id.textView1_horizontal_caption);
        TextView verticalCaptionView = (TextView) linearlayout.findViewById(R.id.textView1_vertical);
        valueView = (TextView) linearlayout.findViewById(R.id.textView1_horizontal_value);
        valueView.setText("");
        // When the activity holds polygon data, three fixed captions, matched ignoring case, take
        // their value from it; a non-empty default value set later overrides this text.
        if (context.polygons != null) {
            if (controlbean.getControlCaption().equalsIgnoreCase("you are in beat-")) {
                valueView.setText(context.polygons.getBeat());
            }
            if (controlbean.getControlCaption().equalsIgnoreCase("Police Station")) {
                valueView.setText(context.polygons.getPoliceStation());
            }
            if (controlbean.getControlCaption().equalsIgnoreCase("Your Beat in Charge is")) {
                valueView.setText(context.polygons.getBeatOfficer());
            }
        }
        captionView.setVisibility(View.VISIBLE);
        valueView.setVisibility(View.VISIBLE);
        String s = controlbean.getControlCaption();
        // A null caption becomes empty, so the span and both caption views never receive null.
        SpannableString spannablestring = new SpannableString(s == null ? "" : s);
        StyleSpan stylespan = new StyleSpan(Typeface.NORMAL);
        spannablestring.setSpan(stylespan, 0, spannablestring.length(), 0);
        // Both caption views get the same text, marked by the mandatory flag; the caption type,
        // checked below, decides which one stays visible.
        captionView.setText(ViewStyler.buildRequiredLabel(spannablestring.toString(), controlbean.getMendatoryControl()));
        verticalCaptionView.setText(ViewStyler.buildRequiredLabel(spannablestring.toString(), controlbean.getMendatoryControl()));
        ViewStyler.applyLabelTextColor(context, MainActivity.currentProject, captionView);
        ViewStyler.applyLabelTextColor(context, MainActivity.currentProject, verticalCaptionView);
        ViewStyler.applyCaptionStyle(captionView, controlbean, context);
        ViewStyler.applyCaptionStyle(verticalCaptionView, controlbean, context);
        if (controlbean.getAnimation() != null) {
            if (StringUtils.hasText(controlbean.getAnimation())) {
                // Settings come as KEY:VALUE pairs separated by commas
                LinkedList linkedlist = new LinkedList();
                // Both ':' and ',' act as delimiters, so "SIZE:14,COLOR:#FF0000" yields the tokens
                // SIZE, 14, COLOR and #FF0000, which are read in pairs as key then value.
                StringTokenizer tokenizer = new StringTokenizer(controlbean.getAnimation(), ":,");
                int tokenCount = tokenizer.countTokens();
                String tokens[] = new String[tokenCount];
                for (int j = 0; j < tokenCount; j++) {
                    linkedlist.add(tokens[j] = tokenizer.nextToken());
                }

                LinkedHashMap linkedhashmap = new LinkedHashMap();
                if (linkedlist.size() != 0) {
                    // Tokens are taken two at a time. A repeated key keeps its last value, while
                    // the map keeps the order in which each key first appeared.
                    for (int k = 0; k < linkedlist.size(); ) {
                        linkedhashmap.put(linkedlist.get(k).toString(), linkedlist.get(k + 1).toString());
                        k += 2;
                    }

                    for (Iterator iterator = linkedhashmap.keySet().iterator(); iterator.hasNext(); ) {
                        Object keyObject = iterator.next();
                        String key = keyObject.toString();
                        String value = linkedhashmap.get(keyObject).toString();
                        if (key != null && value != null) {
                            if (key.equalsIgnoreCase("SIZE")) {
                                // The size is parsed as an integer and applied to all three text
                                // views; setTextSize without a unit uses scaled pixels.
                                captionView.setTextSize(Integer.parseInt(value));
                                verticalCaptionView.setTextSize(Integer.parseInt(value));
                                valueView.setTextSize(Integer.parseInt(value));
                            } else if (key.equalsIgnoreCase("COLOR")) {
                                // A colour that fails to parse is swallowed, and the colours
                                // already applied stay in place.
                                try {
                                    // The horizontal caption is recoloured only for values that
                                    // start with '#'.
                                    if (value.charAt(0) == '#') {
                                        captionView.setTextColor(Color.parseColor(value));
                                    }
                                    verticalCaptionView.setTextColor(Color.parseColor(value));
                                    valueView.setTextColor(Color.parseColor(value));
                                } catch (Exception exception) {
                                }
                            } else if (key.equalsIgnoreCase("STYLE")) {
                                String style = value.trim();
                                // STYLE holds three flag digits for bold, italic and underline, so
                                // "110" gives bold italic without underline; values of any other
                                // length are ignored.
                                if (style.length() == 3) {
                                    boolean bold = style.charAt(0) == '1';
                                    boolean italic = style.charAt(1) == '1';
                                    boolean underline = style.charAt(2) == '1';
                                    if (bold) {
                                        captionView.setTypeface(null, Typeface.BOLD);
                                        verticalCaptionView.setTypeface(null, Typeface.BOLD);
                                        valueView.setTypeface(null, Typeface.BOLD);
                                    }
                                    if (italic) {
                                        // Choosing BOLD_ITALIC when bold is also set keeps the
                                        // bold applied just above.
                                        captionView.setTypeface(null, bold ? Typeface.BOLD_ITALIC : Typeface.ITALIC);
                                        verticalCaptionView.setTypeface(null, bold ? Typeface.BOLD_ITALIC : Typeface.ITALIC);
                                        valueView.setTypeface(null, bold ? Typeface.BOLD_ITALIC : Typeface.ITALIC);
                                    }
                                    if (underline) {
                                        // Paint.UNDERLINE_TEXT_FLAG is ORed into the existing
                                        // flags.
                                        captionView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | captionView.getPaintFlags());
                                        verticalCaptionView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | verticalCaptionView.getPaintFlags());
                                        valueView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | valueView.getPaintFlags());
                                    }
                                }
                            } else if (key.equalsIgnoreCase("ANIMATION")) {
                                String animation = value.trim();
                                // ANIMATION holds two flag digits, scroll then blink, so "01"
                                // blinks without scrolling; values of any other length are
                                // ignored.
                                if (animation.length() == 2) {
                                    boolean scroll = animation.charAt(0) == '1';
                                    boolean blink = animation.charAt(1) == '1';
                                    if (scroll) {
                                        captionView.setHorizontallyScrolling(true);
                                        valueView.setHorizontallyScrolling(true);
                                        // setSelected(true) is what lets a TextView whose
                                        // ellipsize is set to marquee start scrolling.
                                        captionView.setSelected(true);
                                        verticalCaptionView.setSelected(true);
                                        valueView.setSelected(true);
                                    }
                                    if (blink) {
                                        // A single shared animation fades from invisible to fully
                                        // visible over 250 ms and then reverses without end, which
                                        // makes all three views blink together.
                                        AlphaAnimation alphaanimation = new AlphaAnimation(0.0F, 1.0F);
                                        alphaanimation.setDuration(250L);
                                        alphaanimation.setStartOffset(20L);
                                        alphaanimation.setRepeatMode(Animation.REVERSE);
                                        alphaanimation.setRepeatCount(Animation.INFINITE);
                                        captionView.startAnimation(alphaanimation);
                                        verticalCaptionView.startAnimation(alphaanimation);
                                        valueView.startAnimation(alphaanimation);
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
        // The TOP caption type shows the vertical caption above the value and removes the
        // horizontal one from the layout.
        if (controlbean.getCaptionType() != null && controlbean.getCaptionType().equalsIgnoreCase("TOP")) {
            verticalCaptionView.setVisibility(View.VISIBLE);
            captionView.setVisibility(View.GONE);
        }
        ViewStyler.hideCaptionIfHidden(controlbean, captionView);
        // The value view takes the control id; createInputXml later finds it with findViewById
        // using that id.
        valueView.setId(controlbean.getControlId());
        // A non-empty default value replaces any text derived from polygon data.
        if (StringUtils.hasText(controlbean.getControlDefaultValues())) {
            valueView.setText(controlbean.getControlDefaultValues());
        }
        // Value styling runs only when there is text to style.
        if (!valueView.getText().toString().equalsIgnoreCase("")) {
            ViewStyler.applyValueStyle(valueView, controlbean, this.context, linearlayout);
        }
        valueView.setTag(controlbean.getControlTagName());
        // Registers the bean in the activity's map, keyed by control id.
        context.controlsById.append(controlbean.getControlId(), controlbean);
        if (controlbean.getControlWidth() != null && StringUtils.hasText(controlbean.getControlWidth())) {
            LinearLayout childContainer = (LinearLayout) linearlayout.findViewById(R.id.childlableContainer);
            // The width is a percentage of the screen width: a width of "50" on a 1080-pixel
            // screen gives 1080*50/100 = 540 pixels, and multiplying before dividing keeps integer
            // precision.
            childContainer.getLayoutParams().width = (ViewUtils.getDisplayMetrics(context)).widthPixels * Integer.parseInt(controlbean.getControlWidth()) / 100;
            childContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            childContainer.requestLayout();
        }
        // Mandatory labels are entered into the activity's validation list at position i, with
        // type LABEL and the value view to check.
        if (controlbean.getMendatoryControl().equalsIgnoreCase("Y")) {
            FormControlForValidation validationControl = new FormControlForValidation();
            validationControl.setCaption(controlbean.getControlCaption());
            validationControl.setView(valueView);
            validationControl.setType("LABEL");
            context.validationControls.append(i, validationControl);
        }
        // In a horizontal grid the value view and both containers wrap their content, so the label
        // sits inline with its neighbours; a blank width setting also falls back to wrap content.
        if (context.controls != null && context.controls.size() > i && ((ControlBean) context.controls.get(i)).getGridOrientation().equalsIgnoreCase("HORIZONTAL")) {
            android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            valueView.setLayoutParams(layoutparams);
            LinearLayout container = (LinearLayout) linearlayout.findViewById(R.id.childlableContainer);
            if (controlbean.getControlWidth() != null) {
                if (StringUtils.hasText(controlbean.getControlWidth())) {
                    container.getLayoutParams().width = (ViewUtils.getDisplayMetrics(context)).widthPixels * Integer.parseInt(controlbean.getControlWidth()) / 100;
                    container.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    container.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    container.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }
            container.requestLayout();
            container = (LinearLayout) linearlayout.findViewById(R.id.lableLayout);
            container.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            container.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            container.requestLayout();
        }
        // Extra settings are JSON, and "SEP-REQ":"N" hides the separator line; malformed JSON is
        // logged and otherwise ignored.
        String extraSetting = getExtraSetting();
        if (extraSetting != null && !extraSetting.equalsIgnoreCase("")) {
            try {
                JSONObject jsonobject = new JSONObject(extraSetting);
                if (jsonobject.has("SEP-REQ") && jsonobject.getString("SEP-REQ").equalsIgnoreCase("N")) {
                    separatorLine.setVisibility(View.GONE);
                }
            } catch (Exception exception1) {
                ErrorLogger.log(exception1);
            }
        }
        // Placement goes into the panel whose tag equals the panel name when that panel is found,
        // and otherwise straight into the given parent.
        if (wrappedView != null) {
            separatorLine.setVisibility(View.GONE);
            if (getPanelName() != null) {
                android.view.ViewGroup panel = (ViewGroup) viewgroup.findViewWithTag(getPanelName());
                if (panel != null) {
                    panel.addView(wrappedView);
                } else {
                    viewgroup.addView(wrappedView);
                }
            } else {
                viewgroup.addView(wrappedView);
            }
        } else if (getPanelName() != null) {
            ViewGroup panel = (ViewGroup) viewgroup.findViewWithTag(getPanelName());
            if (panel != null) {
                panel.addView(linearlayout);
            } else {
                viewgroup.addView(linearlayout);
            }
        } else {
            viewgroup.addView(linearlayout);
        }
        // A visibility of "N" hides the whole layout after it has been attached.
        if (controlbean.getVisibility().equalsIgnoreCase("N")) {
            linearlayout.setVisibility(View.GONE);
        }
    }

    @Override
    public String createInputXml(MainActivity context, ViewGroup viewgroup,
                                 int i) {
        // Looks up the value view by the id that createControls assigned to it.
        TextView textview = (TextView) viewgroup.findViewById(i);
        // Appends a Parent element with the id and the HTML-escaped text, so id 7 showing A&B adds
        // <Parent Control_Id="7" Value="A&amp;B" />. The activity's inputXml grows with each call.
        context.inputXml = (new StringBuilder()).append(context.inputXml).append("<Parent ").append("Control_Id").append("=\"").append(i).append("\" ").append("Value").append("=\"").append(TextUtils.htmlEncode(textview.getText().toString())).append("\" />").toString();
        // Also appends a PARENTS block with an empty data source id to lastSelectedValue, which
        // likewise grows across calls.
        context.lastSelectedValue = (new StringBuilder()).append(context.lastSelectedValue).append("<PARENTS><PARENT><ID>").append(i).append("</ID><VALUE>").append(TextUtils.htmlEncode(textview.getText().toString())).append("</VALUE><DATASOURCEID></DATASOURCEID></PARENT></PARENTS>").toString();
        return context.inputXml;
    }

    @Override
    public String readControlValue(MainActivity context, ViewGroup viewgroup,
                                   ControlBean mycontrols) {
        return null;
    }


    @Override
    public void populateControl(ViewGroup viewGroup, int i, ArrayList<LinkedHashMap<String, String>> arrayList, MainActivity context) {

        // An empty result set leaves the current text untouched.
        if (arrayList.size() == 0)
            return;

        // The update is posted to the UI thread, because view changes must happen there.
        context.runOnUiThread(() -> showFirstEntry(arrayList));
    }

    private void showFirstEntry(ArrayList<LinkedHashMap<String, String>> arrayList) {
        // Only the first entry of the first row is shown; with a LinkedHashMap that is the first
        // column that was inserted.
        for (Map.Entry<String, String> entry : arrayList.get(0).entrySet()) {
            valueView.setText(entry.getValue().toString());
            return;
        }

    }

    public void setValueText(String value) {
        valueView.setText(value);
    }

    public void setLabelText(String text) {
        valueView.setText(text);
    }

    /**
     * Returns whatever text is currently shown, whether it came from polygon data, a default value
     * or populated data.
     */
    @Override
    public String getControlValue() {
        return valueView.getText().toString();
    }

    @Override
    public boolean isMandatoryValid() {
        return false;
    }

    /**
     * Takes the first value of the first entry in the first row and reshapes it according to the
     * control's data type.
     */
    public void setFormattedValue(ArrayList<LinkedHashMap<String, ArrayList<String>>> arraylist) {

        if (arraylist.size() == 0)
            return;

        getControlId();
        Iterator<Map.Entry<String, ArrayList<String>>> iterator = arraylist.get(0).entrySet().iterator();
        if (iterator.hasNext()) {
            Map.Entry<String, ArrayList<String>> entry = iterator.next();
            ArrayList<String> values = entry.getValue();
            String value = values.get(0);
            HashMap hashmap = new HashMap();
            if (getControlDataType().equalsIgnoreCase("MONTH")) {
                String monthNames[] = {"Jan", "Feb", "Mar", "Apr", "May", "June", "July", "Aug", "Sep", "Oct", "Nov", "Dec"};
                // MONTH expects slash-separated fields, with the month number first and the year
                // at the start of the third field; month 3 becomes "Mar", and anything after a
                // space in the third field is dropped.
                StringTokenizer stringtokenizer = new StringTokenizer(value, "/");
                int index = 0;
                while (stringtokenizer.hasMoreElements()) {
                    String field = (String) stringtokenizer.nextElement();
                    hashmap.put(index, field);
                    index++;
                }
                // Months are 1-based, so 1 is subtracted to index the array.
                String monthName = monthNames[Integer.parseInt((String) hashmap.get(0)) - 1];
                String yearField = (String) hashmap.get(2);
                StringTokenizer yearTokenizer = new StringTokenizer(yearField, " ");
                valueView.setText(monthName + "-" + yearTokenizer.nextElement().toString());
            } else if (getControlDataType().equalsIgnoreCase("YEAR")) {
                // YEAR shows only the third slash-separated field, up to its first space.
                StringTokenizer stringtokenizer = new StringTokenizer(value, "/");
                for (int k = 0; stringtokenizer.hasMoreElements(); k++) {
                    String field = (String) stringtokenizer.nextElement();
                    hashmap.put(k, field);
                }

                String yearField = (String) hashmap.get(2);
                StringTokenizer yearTokenizer = new StringTokenizer(yearField, " ");
                valueView.setText(yearTokenizer.nextElement().toString());
            } else {
                // Any other data type shows the raw value unchanged and records it in
                // currentValue.
                valueView.setText(values.get(0));
                currentValue = values.get(0);
            }
        }
        // Styling uses the rootLayout stored by createControls and runs only when the text is
        // non-empty.
        if (!valueView.getText().toString().equalsIgnoreCase("")) {
            ViewStyler.applyValueStyle(valueView, this, context, rootLayout);
        }
    }


    @Override
    public void viewVisible() {
        // Restores a layout that viewInvisible removed.
        rootLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void viewInvisible() {
        // GONE hides the layout and also frees the space it occupied.
        rootLayout.setVisibility(View.GONE);
    }
}
