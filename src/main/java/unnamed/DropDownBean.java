/*
 * Builds and runs a form drop-down that is either a fixed spinner or, when the extra setting
 * DDTYPE is "C", a typed auto-complete field. createControls picks the mode and builds the views,
 * and it has to run before any update or value read because those methods dereference spinner,
 * autoCompleteView or adapter. The options map (key to display text) is shared by every path:
 * parseOptions fills it from the control's default values, populateControl refills it from offline
 * records, and updateData rebuilds it from remote records under the list mode in listType, which a
 * per-source entry in valueOverrides can replace. getControlValue turns the shown text back into a
 * key by searching option texts, and the "--Select--" entry serves as a placeholder that resolves
 * to an empty value.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.fentalix.ATTENDANCE.R;
import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.FormControlForValidation;
import com.fentalix.java_beans.ValidationBean;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DropDownBean extends ControlBean {
  /**
   * Set by createControls when DDTYPE is "C"; in that mode autoCompleteView and adapter are built
   * and spinner stays null, and in the other mode the reverse holds.
   */
  public transient boolean editable = false;
  /**
   * Maps option key to display text, and every assignment shown uses a LinkedHashMap, so insertion
   * order is the order of the list the user sees. Values are searched by display text, so when two
   * keys share a text the first in order wins.
   */
  public transient Map<String, String> options;
  // List mode: "A" adds incoming records, "O" replaces the list, "OS" replaces it and selects the first entry.
  public String listType = "O";
  /**
   * Maps a source id (the id string passed to updateData) to a list mode. It is not transient,
   * unlike the view fields, and putOverride creates it on first use.
   */
  public HashMap<String, String> valueOverrides;
  public transient int index;
  public transient LinearLayout rootLayout;
  public transient MainActivity activity;
  public transient AppCompatSpinner spinner;
  public transient AutoCompleteTextView autoCompleteView;
  public int formId;
  /**
   * Used only in auto-complete mode; updateAutoComplete clears and refills this same adapter
   * instead of replacing it.
   */
  public transient ArrayAdapter<String> adapter;

  @Override
  public View createControl(Context context) {
    // Returns null; the views for this control are built and attached by createControls.
    return null;
  }

  @Override
  public String readControlValue(MainActivity activity, ViewGroup definedContainer, ControlBean controlBean) {
    // Returns null for every call; getControlValue is the method here that resolves the selection.
    return null;
  }

  @Override
  public String getControlValue() {
    // Typed mode reads free text, which may not be any option at all.
    if (this.editable) {
      String typedText = this.autoCompleteView.getText().toString();

      if (typedText.equals("") || typedText
        .equalsIgnoreCase("--Select--")) {
        return "";
      }
      for (String key : this.options.keySet()) {
        if (typedText.equalsIgnoreCase(this.options.get(key))) {
          return key;
        }
      }
      return "";
    }

    String selectedItem = (String)this.spinner.getSelectedItem();
    if (selectedItem.equalsIgnoreCase("--Select--")) {
      return "";
    }
    // Same case-insensitive reverse lookup as the typed branch, applied to the spinner's selected
    // text.
    for (String key : this.options.keySet()) {
      if (selectedItem.equalsIgnoreCase(this.options.get(key))) {
        return key;
      }
    }

    return "";
  }

  @Override
  public boolean isMandatoryValid() {
    // Returns false whatever the control holds.
    return false;
  }

  @Override
  public String createInputXml(MainActivity activity, ViewGroup definedContainer, int controlId) {
    // Expects the view with id controlId to be a spinner, so this only fits the non-editable mode.
    AppCompatSpinner dropDown = (AppCompatSpinner)definedContainer.findViewById(controlId);
    String value = (String)dropDown.getSelectedItem();
    ControlBean formControlBean = activity.controlsById.get(controlId);
    // The Value attribute carries the key from getControlValue, while the PARENTS block on the
    // next line carries the displayed text.
    activity.inputXml = activity.inputXml + "<Parent Control_Id=\"" + controlId + "\" Value=\"" + TextUtils.htmlEncode(getControlValue()) + "\" />";
    activity.lastSelectedValue = activity.lastSelectedValue + "<PARENTS><PARENT><ID>" + controlId + "</ID><VALUE>" + TextUtils.htmlEncode(value) + "</VALUE><DATASOURCEID></DATASOURCEID></PARENT></PARENTS>";
    // This check runs after both appends, so the activity strings have already grown when null is
    // returned.
    if (this.options == null) {
      return null;
    }
    return activity.inputXml;
  }

  public String getSelectedText() {
    // Returns the raw shown text rather than the key; in typed mode it can be any text the user
    // entered.
    if (this.editable) {
      return this.autoCompleteView.getText().toString();
    }
    return (String)this.spinner.getSelectedItem();
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public int getIndex() {
    return this.index;
  }

  public String getOverride(String key) {
    // With a null key or no map yet the current listType comes back; otherwise the mapped mode,
    // which is null for an unknown key, and the update methods then keep listType. Example:
    // overrides {"5":"A"} gives "A" for "5" and null for "9".
    if (key == null || this.valueOverrides == null) {
      return this.listType;
    }
    return this.valueOverrides.get(key);
  }

  /**
   * The option text last sent through the focus-loss formula run; compared on focus gain to decide
   * whether focusValidated is cleared.
   */
  public transient String lastValidated = "";
  /**
   * Set true by the touch listeners in both modes.
   */
  public transient boolean userTouched;

  public void updateData(ArrayList<LinkedHashMap<String, ArrayList<String>>> data, String selectedid) {
    // Remote records reach here as maps of column to value lists; the update methods take element
    // 0 of the first column as key and of the second column as display text.
    if (this.editable) {
      updateAutoComplete(data, selectedid);
    } else {
      updateSpinner(data, selectedid);
    }
  }

  /**
   * True once a matched text has been evaluated on focus loss, which stops the same evaluation
   * from running again on the next focus loss.
   */
  public transient boolean focusValidated;

  @Override
  public void populateControl(ViewGroup definedContainer, int controlId, ArrayList<LinkedHashMap<String, String>> offlineRecords, final MainActivity activity) {
    // Kept so the empty and single-record branches can restore the old list instead of the fresh
    // empty map.
    Map<String, String> previousOptions = this.options;
    this.options = new LinkedHashMap<>();
    if (offlineRecords.size() == 0) {
      // When the control has default values, the list built from them in createControls stays in
      // place.
      if (!activity.controlsById.get(controlId).getControlDefaultValues().isEmpty()) {
        this.options = previousOptions;
        return;
      }
      // With no records and no defaults the spinner shows only the placeholder; this adapter is
      // set directly, not through runOnUiThread.
      ArrayList<String> spin = new ArrayList<>();
      spin.add(0, "--Select--");
      ArrayAdapter<String> adapter = createAdapter(definedContainer.getContext(), spin);
      this.spinner.setAdapter(adapter);
      return;
    }
    if (offlineRecords.size() == 1) {
      LinkedHashMap<String, String> map = offlineRecords.get(0);
      // Both key and value are read from the first column, so they are equal, and the match below
      // succeeds only for an earlier option whose key and text are the same, such as {"A":"A"}.
      String key = map.get(map.keySet().iterator().next());
      String value = map.get(map.keySet().iterator().next());
      if (previousOptions != null && previousOptions.get(key) != null && previousOptions.get(key).equals(value)) {
        // Counts entries in map order to get the adapter position of the matching option.
        int index = 0;
        for (Map.Entry<String, String> entry : previousOptions.entrySet()) {
          if (entry.getValue().equals(value) && entry.getKey().equals(key)) {
            final int position = index;
            // runOnUiThread runs the selection at once on the UI thread and posts it from any
            // other thread.
            activity.runOnUiThread(() -> selectPosition(position));
            this.options = previousOptions;
            return;
          }
          index++;
        }
      }
    } else {
      // Put in first so the placeholder takes position 0 ahead of every record; a record keyed
      // "--Select--" would replace its text but keep that position.
      this.options.put("--Select--", "--Select--");
    }
    activity.controlsById.get(controlId).setOfflineAdapterMapping(offlineRecords);

    for (int i = 0; i < offlineRecords.size(); i++) {
      String key = "", value = "";
      int j = 0;
      LinkedHashMap<String, String> map = offlineRecords.get(i);
      // Column 0 gives the key and column 1 the text; later columns are ignored. Example:
      // {"id":"3","name":"Pear"} gives "3" to "Pear". A repeated key overwrites the text but keeps
      // its first position.
      for (Map.Entry<String, String> entry : map.entrySet()) {
        if (j == 0) {
          key = entry.getValue();
          value = key;
        } else if (j == 1) {
          value = entry.getValue();
        }
        j++;
      }
      this.options.put(key, value);
    }
    ArrayList<String> spinnerList = new ArrayList<>(this.options.values());
    // A lone option gets the placeholder in front so a choice is still offered: ["Pear"] becomes
    // ["--Select--","Pear"].
    if (spinnerList.size() == 1) {
      spinnerList.add(0, "--Select--");
    }
    ArrayAdapter<String> adapter = createAdapter(definedContainer.getContext(), spinnerList);
    activity.runOnUiThread(() -> setSpinnerAdapter(adapter));
  }

  public transient String valueFontColor;

  @Override
  public void createControls(MainActivity activity, ControlBean info, ViewGroup rootView, int controlIndex) {
    this.valueFontColor = ExtraSettingParser.getValue(getExtraSetting(), "VALUE-FONT-COLOR");
    this.editable = ExtraSettingParser.getValue(getExtraSetting(), "DDTYPE").equalsIgnoreCase("C");
    if (this.editable) {
      createAutoCompleteControl(activity, info, rootView, controlIndex);
    } else {
      createSpinnerControl(activity, info, rootView, controlIndex);
    }
  }

  /**
   * Inflates the auto-complete layout, styles it, fills options from the default values, wires the
   * focus, validator, touch and item listeners, places the view, registers it for validation, adds
   * a hidden remark field, then applies width, visibility and caption layout.
   */
  public final void createAutoCompleteControl(final MainActivity activity, ControlBean info, ViewGroup rootView, int controlIndex) {
    LayoutInflater inflater = LayoutInflater.from(activity);
    this.rootLayout = (LinearLayout)inflater.inflate(R.layout.layout_auto_complete_spinner, null);
    // Stores the form id and activity; the update methods later build adapters and post UI work
    // through this activity.
    this.formId = activity.currentForm.getFormId();
    this.activity = activity;
    View horizontalLineView = this.rootLayout.findViewById(R.id.horizontal_line_view);

    View panelView = ViewUtils.createPanelView(activity, this.rootLayout);
    this.rootLayout.setTag("layout" + info.getControlId());
    TextView label = MainActivity.showCaptionView(this.rootLayout, activity.currentForm.getTextViewLabelOrientation());
    // Project colours are used when a project is loaded, else the application defaults.
    if (MainActivity.currentProject != null) {
      this.rootLayout.setBackgroundColor(MainActivity.currentProject.getCntlBgColor());
      horizontalLineView.setBackgroundColor(MainActivity.currentProject.getCntlBgStrokeColor());
    } else {
      this.rootLayout.setBackgroundColor(MainActivity.appSettings.getDefaultBgColor());
      horizontalLineView.setBackgroundColor(MainActivity.appSettings.getDefaultStrokeColor());
    }
    ViewStyler.applyTextViewColor(activity, MainActivity.currentProject, label);
    ViewStyler.applyCaptionStyle(label, info, activity);
    label.setTag(info.getLevelTagName());
    // The caption text is built from the control caption together with its mandatory flag.
    label.setText(ViewStyler.buildRequiredLabel(info.getControlCaption(), info.getMendatoryControl()));
    this.autoCompleteView = (AutoCompleteTextView)this.rootLayout.findViewById(R.id.autoCompleteSpinner);
    this.autoCompleteView.setId(info.getControlId());
    // Suggestions appear from the first typed character.
    this.autoCompleteView.setThreshold(1);
    // Registered under its control id, which populateControl later looks up as controlId.
    activity.controlsById.append(info.getControlId(), info);
    this.autoCompleteView.setTag(info.getControlTagName());
    info.getControlDefaultValues().split(",");
    // Options come from this control's default values in the selected language, passed as its id
    // in string form.
    this.options = parseOptions(getControlDefaultValues(), getSelectedLanguageId() + "");

    // The list keeps the map's insertion order.
    ArrayList<String> sorted = new ArrayList<>(this.options.values());
    this.adapter = new ArrayAdapter<>(this.activity, R.layout.custom_spinner_dropdown, R.id.text_row, sorted);
    this.autoCompleteView.setAdapter(this.adapter);
    this.autoCompleteView.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
          @Override
          public void onFocusChange(View v, boolean hasFocus) {
            // On focus loss the text is matched ignoring case against the option texts; with a
            // match that has not yet been evaluated, a ValidationBean is built and the form
            // formulas are evaluated.
            if (!hasFocus) {
              String text = DropDownBean.getAutoCompleteView(DropDownBean.this).getText().toString();
              String corrected = DropDownBean.matchOption(DropDownBean.this, new ArrayList<>(DropDownBean.getOptions(DropDownBean.this).values()), text);
              if (!corrected.isEmpty() &&
                !DropDownBean.this.focusValidated) {
                DropDownBean.this.focusValidated = true;
                DropDownBean.this.lastValidated = corrected;
                ValidationBean bean = activity.createValidationBean();
                bean.setControlId(DropDownBean.this.getControlId());
                // Position and click position "-1" go with the matched text as the button text, so
                // the bean is keyed by text rather than by list index.
                bean.setPosition("-1");
                bean.setButtonText(corrected);
                bean.setControlClickPosition("-1");
                bean.setFormId(activity.currentForm.getFormId());

                ControlEventHandler handler = new ControlEventHandler();
                String evaluated = handler.evaluateFormulas(bean, activity.container);
                // Events run only when the formulas evaluate to "true"; "false" and any other
                // result do nothing.
                if (evaluated.equalsIgnoreCase("true")) {
                  handler.handleEvents(activity.container, bean);
                } else if (evaluated.equalsIgnoreCase("false")) {}
              }
            }
            else {
              // On focus gain focusValidated is cleared only when the current text matches a
              // different option than lastValidated, so a matching text is evaluated again at the
              // next focus loss.
              String text = DropDownBean.getAutoCompleteView(DropDownBean.this).getText().toString();
              String subMatch = DropDownBean.matchOption(DropDownBean.this, new ArrayList<>(DropDownBean.getOptions(DropDownBean.this).values()), text);
              if (!DropDownBean.this.lastValidated.equalsIgnoreCase(subMatch))
                DropDownBean.this.focusValidated = false;
            }
          }
        });
    // Under the AutoCompleteTextView.Validator contract, text for which isValid returns false is
    // replaced by what fixText returns.
    this.autoCompleteView.setValidator(new AutoCompleteTextView.Validator()
        {
          @Override
          public CharSequence fixText(CharSequence invalidText) {
            // Returns the list's own spelling of a case-insensitive match, so "apple" becomes
            // "Apple"; with no match it shows a toast and returns "", which empties the field.
            ArrayList<String> sorted = new ArrayList<>(DropDownBean.getOptions(DropDownBean.this).values());
            String subMatch = DropDownBean.matchOption(DropDownBean.this, sorted, invalidText.toString());
            if (subMatch.equalsIgnoreCase("")) {
              Toast.makeText(activity, "Provided Text is Not Valid", Toast.LENGTH_SHORT).show();
            }
            return subMatch;
          }

          @Override
          public boolean isValid(CharSequence text) {
            // Empty text is accepted; otherwise the check is an exact, case-sensitive binary
            // search over the sorted option texts, so "apple" fails here and goes to fixText. The
            // sort by natural String order is what binarySearch needs.
            Object[] values = DropDownBean.getOptions(DropDownBean.this).values().toArray();
            Arrays.sort(values);
            if (text.toString().equals("")) {
              return true;
            }

            return (Arrays.binarySearch(values, text.toString()) >= 0);
          }
        });

    // When a panel view exists, it is added instead of rootLayout and the divider is hidden; a
    // named panel is looked up by tag, and rootView is used when the name is null or no view
    // carries that tag.
    if (panelView != null) {
      horizontalLineView.setVisibility(View.GONE);
      if (getPanelName() != null) {
        ViewGroup panel = (ViewGroup)rootView.findViewWithTag(getPanelName());
        if (panel != null) {
          panel.addView(panelView);
        } else {
          rootView.addView(panelView);
        }
      } else {
        rootView.addView(panelView);
      }
    } else if (getPanelName() != null) {
      ViewGroup panel = (ViewGroup)rootView.findViewWithTag(getPanelName());
      if (panel != null) {
        panel.addView(this.rootLayout);
      } else {
        rootView.addView(this.rootLayout);
      }
    } else {
      rootView.addView(this.rootLayout);
    }
    // Registered under controlIndex with type "Spinner" in both modes.
    FormControlForValidation control = new FormControlForValidation();
    control.setCaption(info.getControlCaption());
    control.setView(this.autoCompleteView);
    control.setType("Spinner");
    activity.validationControls.append(controlIndex, control);
    LinearLayout layout_remark = (LinearLayout)inflater.inflate(R.layout.layout_edit_textview, null);
    layout_remark.setTag("ädd_view");
    final EditText editText = (EditText)layout_remark.findViewById(R.id.editTextView1);
    // The remark field is attached only when required remarks is "N", and it starts hidden. The
    // selection listener still toggles it either way.
    if (info.getRequiredRemarks().equalsIgnoreCase("N")) {
      editText.setTag(info.getControlTagName() + "others");
      editText.setHint("Please Enter Details");
      layout_remark.setVisibility(View.GONE);
      ViewStyler.applyEditTextColors(activity, MainActivity.currentProject, editText);

      rootView.addView(layout_remark);
    }
    this.autoCompleteView.setFocusable(true);
    if (info.getControlWidth() != null && StringUtils.hasText(info.getControlWidth())) {
      // The width is a percentage of the screen width, and parseInt throws on non-numeric text.
      // Integer division truncates: 1080 px at "33" gives 1080*33/100 = 356.
      int widthPercent = Integer.parseInt(info.getControlWidth());
      LinearLayout controlCont = (LinearLayout)this.rootLayout.findViewById(R.id.mainContainer);
      int screenWidth = ViewUtils.getDisplayMetrics(activity).widthPixels;
      controlCont.getLayoutParams().width = screenWidth * widthPercent / 100;
      controlCont.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
      controlCont.requestLayout();
    }
    // Clears focus elsewhere, takes focus and opens the full suggestion list; returning false
    // leaves the touch unconsumed, so the view's own handling still runs.
    this.autoCompleteView.setOnTouchListener(new View.OnTouchListener()
        {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            if (activity.getCurrentFocus() != null) {
              activity.getCurrentFocus().clearFocus();
            }
            v.requestFocus();
            DropDownBean.this.userTouched = true;

            DropDownBean.getAutoCompleteView(DropDownBean.this).showDropDown();

            return false;
          }
        });
    // Focus is cleared both before and after the picked row is made focusable in touch mode.
    this.autoCompleteView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            View currentFocus = activity.getCurrentFocus();
            if (currentFocus != null) {
              currentFocus.clearFocus();
            }
            if (view != null) {
              view.setFocusableInTouchMode(true);
            }
            currentFocus = activity.getCurrentFocus();
            if (currentFocus != null) {
              currentFocus.clearFocus();
            }
            if (view != null) {
              view.setFocusableInTouchMode(true);
            }
            // The remark text is emptied on every pick; the field is shown when the trimmed pick
            // starts with "*", so " *Other" shows it and "Other" hides it.
            editText.setText("");
            String selectedItem = DropDownBean.getAutoCompleteView(DropDownBean.this).getText().toString().trim();
            if (selectedItem.startsWith("*")) {
              layout_remark.setVisibility(View.VISIBLE);
            } else {
              layout_remark.setVisibility(View.GONE);
              editText.setText("");
              editText.setHint("Please Enter Details");
            }
          }
        });

    ViewStyler.hideCaptionIfHidden(info, label);
    // Visibility "N" hides the whole control from the start.
    if (info.getVisibility().equalsIgnoreCase("N")) {
      this.rootLayout.setVisibility(View.GONE);
    }
    // Caption TOP stacks the caption above the field.
    if (info.getCaptionType() != null && info.getCaptionType().equalsIgnoreCase("TOP")) {
      // Caption and field each get weight 1, the field fills the width, and the row becomes
      // vertical.
      LinearLayout layout = (LinearLayout)this.rootLayout.findViewById(R.id.layoutSpinner);

      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
      label.setLayoutParams(params);

      params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
      this.autoCompleteView.setLayoutParams(params);

      layout.setOrientation(LinearLayout.VERTICAL);
    }
  }

  /**
   * Builds the fixed-list mode with the same layout, styling, placement, validation and remark
   * steps as the auto-complete mode, but on a spinner with a coloured adapter and with no
   * validator or focus listener.
   */
  public final void createSpinnerControl(final MainActivity activity, ControlBean info, ViewGroup rootView, int controlIndex) {
    LayoutInflater inflater = LayoutInflater.from(activity);
    this.rootLayout = (LinearLayout)inflater.inflate(R.layout.layout_spinner, null);
    this.formId = activity.currentForm.getFormId();
    this.activity = activity;
    View horizontalLineView = this.rootLayout.findViewById(R.id.horizontal_line_view);

    View panelView = ViewUtils.createPanelView(activity, this.rootLayout);
    this.rootLayout.setTag("layout" + info.getControlId());
    TextView label = MainActivity.showCaptionView(this.rootLayout, activity.currentForm.getTextViewLabelOrientation());
    if (MainActivity.currentProject != null) {
      this.rootLayout.setBackgroundColor(MainActivity.currentProject.getCntlBgColor());
      horizontalLineView.setBackgroundColor(MainActivity.currentProject.getCntlBgStrokeColor());
    } else {
      this.rootLayout.setBackgroundColor(MainActivity.appSettings.getDefaultBgColor());
      horizontalLineView.setBackgroundColor(MainActivity.appSettings.getDefaultStrokeColor());
    }
    ViewStyler.applyTextViewColor(activity, MainActivity.currentProject, label);
    ViewStyler.applyCaptionStyle(label, info, activity);
    label.setTag(info.getLevelTagName());
    label.setText(ViewStyler.buildRequiredLabel(info.getControlCaption(), info.getMendatoryControl()));
    this.spinner = (AppCompatSpinner)this.rootLayout.findViewById(R.id.spinner1);
    this.spinner.setId(info.getControlId());
    activity.controlsById.append(info.getControlId(), info);
    this.spinner.setTag(info.getControlTagName());
    info.getControlDefaultValues().split(",");
    this.options = parseOptions(getControlDefaultValues(), getSelectedLanguageId() + "");
    ArrayList<String> spinnerList = new ArrayList<>(this.options.values());
    // createAdapter turns a list whose single entry is blank into a placeholder-only list.
    ArrayAdapter<String> adapter = createAdapter(rootView.getContext(), spinnerList);
    this.spinner.setAdapter(adapter);
    if (panelView != null) {
      horizontalLineView.setVisibility(View.GONE);
      if (getPanelName() != null) {
        ViewGroup panel = (ViewGroup)rootView.findViewWithTag(getPanelName());
        if (panel != null) {
          panel.addView(panelView);
        } else {
          rootView.addView(panelView);
        }
      } else {
        rootView.addView(panelView);
      }
    } else if (getPanelName() != null) {
      ViewGroup panel = (ViewGroup)rootView.findViewWithTag(getPanelName());
      if (panel != null) {
        panel.addView(this.rootLayout);
      } else {
        rootView.addView(this.rootLayout);
      }
    } else {
      rootView.addView(this.rootLayout);
    }
    FormControlForValidation control = new FormControlForValidation();
    control.setCaption(info.getControlCaption());
    control.setView(this.spinner);
    control.setType("Spinner");
    activity.validationControls.append(controlIndex, control);
    LinearLayout layout_remark = (LinearLayout)inflater.inflate(R.layout.layout_edit_textview, null);
    layout_remark.setTag("ädd_view");
    final EditText editText = (EditText)layout_remark.findViewById(R.id.editTextView1);
    if (info.getRequiredRemarks().equalsIgnoreCase("N")) {
      editText.setTag(info.getControlTagName() + "others");
      editText.setHint("Please Enter Details");
      layout_remark.setVisibility(View.GONE);
      ViewStyler.applyEditTextColors(activity, MainActivity.currentProject, editText);

      rootView.addView(layout_remark);
    }
    this.spinner.setFocusable(true);
    if (info.getControlWidth() != null && StringUtils.hasText(info.getControlWidth())) {
      int widthPercent = Integer.parseInt(info.getControlWidth());
      LinearLayout controlCont = (LinearLayout)this.rootLayout.findViewById(R.id.mainContainer);
      int screenWidth = ViewUtils.getDisplayMetrics(activity).widthPixels;
      controlCont.getLayoutParams().width = screenWidth * widthPercent / 100;
      controlCont.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
      controlCont.requestLayout();
    }
    // Clears focus elsewhere and moves focus to the spinner; returning false lets the spinner's
    // own touch handling run.
    this.spinner.setOnTouchListener(new View.OnTouchListener()
        {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            if (activity.getCurrentFocus() != null) {
              activity.getCurrentFocus().clearFocus();
            }
            DropDownBean.getSpinner(DropDownBean.this).requestFocus();
            DropDownBean.this.userTouched = true;

            return false;
          }
        });
    this.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
          // Also runs when setSelection changes the position from code, so the update methods can
          // show or hide the remark field too.
          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            View currentFocus = activity.getCurrentFocus();
            if (currentFocus != null) {
              currentFocus.clearFocus();
            }
            if (view != null) {
              view.setFocusableInTouchMode(true);
            }
            currentFocus = activity.getCurrentFocus();
            if (currentFocus != null) {
              currentFocus.clearFocus();
            }
            if (view != null) {
              view.setFocusableInTouchMode(true);
            }
            editText.setText("");
            // Same "*" prefix rule as the auto-complete item click, applied to the selected item
            // after trimming.
            String selectedItem = DropDownBean.getSpinner(DropDownBean.this).getSelectedItem().toString();
            selectedItem = selectedItem.trim();
            if (selectedItem.startsWith("*")) {
              layout_remark.setVisibility(View.VISIBLE);
            } else {
              layout_remark.setVisibility(View.GONE);
              editText.setText("");
              editText.setHint("Please Enter Details");
            }
          }

          @Override
          public void onNothingSelected(AdapterView<?> parent) {}
        });

    ViewStyler.hideCaptionIfHidden(info, label);
    if (info.getVisibility().equalsIgnoreCase("N")) {
      this.rootLayout.setVisibility(View.GONE);
    }
    if (info.getCaptionType() != null && info.getCaptionType().equalsIgnoreCase("TOP")) {
      LinearLayout layout = (LinearLayout)this.rootLayout.findViewById(R.id.layoutSpinner);

      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
      label.setLayoutParams(params);

      params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
      this.spinner.setLayoutParams(params);

      layout.setOrientation(LinearLayout.VERTICAL);
    }
  }

  public final ArrayAdapter<String> createAdapter(Context ctx, ArrayList<String> values) {
    // A list holding only one blank entry is changed in place to hold just the placeholder: [""]
    // becomes ["--Select--"]. The caller's list is modified.
    if (values.size() == 1 && !StringUtils.hasText(values.get(0))) {
      values.remove(0);
      values.add("--Select--");
    }
    return new ColoredSpinnerAdapter(ctx, R.layout.custom_spinner_dropdown, values, this.valueFontColor);
  }

  public final Map<String, String> parseOptions(String defaultValuesJson, String selectedLanguage) {
    // Expects a JSON object of key to an object of language id to text, read leniently. Example:
    // {"1":{"2":"Yes"}} with language "2" gives "1" to "Yes", and a key with no text for that
    // language gets "".
    JsonReader reader = new JsonReader(new StringReader(defaultValuesJson == null ? "" : defaultValuesJson));
    reader.setLenient(true);
    Map<String, String> options = new LinkedHashMap<>();
    try {
      JsonParser parser = new JsonParser();
      JsonObject object = parser.parse(reader).getAsJsonObject();
      for (String key : object.keySet()) {
        JsonObject translations = object.getAsJsonObject(key);
        if (translations.keySet().contains(selectedLanguage)) {
          options.put(key, translations.get(selectedLanguage).getAsString()); continue;
        }
        options.put(key, "");
      }
    } catch (Exception e) {
      // Not JSON: treat the defaults as a comma separated list
      if (defaultValuesJson == null || defaultValuesJson.equals("") || defaultValuesJson.startsWith("{") || defaultValuesJson
        .endsWith("}")) {
        if (!this.editable) {
          options.put("--Select--", "--Select--");
        }
      } else {
        // Parts are not trimmed: "Red, Blue" gives "Red" to "Red" and " Blue" to " Blue".
        String[] parts = defaultValuesJson.split(",");
        for (String s : parts) {
          options.put(s, s);
        }
      }
    }
    return options;
  }

  /**
   * Returns the list's own spelling of the first entry equal to value ignoring case, or "" when
   * none match.
   */
  public final String findMatchingOption(ArrayList<String> options, String value) {
    for (String option : options) {
      if (option.equalsIgnoreCase(value)) {
        return option;
      }
    }

    return "";
  }

  @Override
  public void viewInvisible() {
    // Hides rootLayout, so caption and field go together; the remark field is a separate child of
    // rootView and keeps its own visibility.
    this.rootLayout.setVisibility(View.GONE);
  }

  @Override
  public void viewVisible() {
    this.rootLayout.setVisibility(View.VISIBLE);
  }

  public void putOverride(String sourceId, String listMode) {
    // The map is created on first use.
    if (this.valueOverrides == null) {
      this.valueOverrides = new HashMap<>();
    }

    // A null or blank mode stores the current listType: with listType "O", putOverride("5", "")
    // stores "O".
    if (listMode == null || !StringUtils.hasText(listMode)) {
      listMode = this.listType;
    }
    this.valueOverrides.put(sourceId, listMode);
  }

  /**
   * Applies remote records to the typed list under listType and sets the field text; the shared
   * adapter is cleared and refilled in place.
   */
  public void updateAutoComplete(ArrayList<LinkedHashMap<String, ArrayList<String>>> records, String controlIdStr) {
    // Concatenation turns a null id into the string "null", so the map lookup runs rather than
    // getOverride's null-key branch.
    String override = getOverride("" + controlIdStr);
    if (override != null) {
      this.listType = override;
    }
    if (this.options == null) {
      this.options = new LinkedHashMap<>();
    }

    // With no records, "A" keeps the list and clears the text only when defaults exist, and "O"
    // empties the adapter and text; for "OS" no case matches and nothing changes.
    if (records.size() == 0) {

      switch (this.listType) {

        case "A":
          if (!getControlDefaultValues().isEmpty()) {
            this.autoCompleteView.setText("");
          }
          return;

        case "O": {
          ArrayList<String> spinnerList = new ArrayList<>();
          this.adapter.clear();
          this.adapter.addAll(spinnerList);
          this.adapter.notifyDataSetChanged();
          this.autoCompleteView.setText("");
          return;
        }
      }
    } else if (records.size() == 1) {

      LinkedHashMap<String, ArrayList<String>> map = records.get(0);
      switch (this.listType) {

        // "A" merges: a new key is added, and a known key keeps its stored text, which is then
        // shown in the field. getPosition finds the first entry with that text.
        case "A": {
          String key = null;
          String value = null;
          int i = 0;
          for (Map.Entry<String, ArrayList<String>> entry : map.entrySet()) {
            if (i == 0) {
              key = entry.getValue().get(0);
              value = key;
            } else if (i == 1) {
              value = entry.getValue().get(0);
            }
            i++;
          }
          if (key == null && value == null) {
            return;
          }
          if (!this.options.containsKey(key)) {
            this.options.put(key, value);
          } else {
            value = this.options.get(key);
          }
          ArrayList<String> spinnerList = new ArrayList<>(this.options.values());
          this.adapter.clear();
          this.adapter.addAll(spinnerList);
          this.adapter.notifyDataSetChanged();
          // For a non-null value, value.equals(null) is false, so this condition comes down to
          // value != null.
          if (value != null && !value.equals(null)) {
            int position = this.adapter.getPosition(value);
            this.autoCompleteView.setText(spinnerList.get(position));
          } else {
            this.autoCompleteView.setText("");
          }
          return;
        }

        // "O" replaces the list with this one record and leaves the field empty.
        case "O": {
          this.options = new LinkedHashMap<>();
          String key = null;
          String value = null;
          int i = 0;
          for (Map.Entry<String, ArrayList<String>> entry : map.entrySet()) {
            if (i == 0) {
              key = entry.getValue().get(0);
              value = key;
            } else if (i == 1) {
              value = entry.getValue().get(0);
            }
            i++;
          }
          if (key == null && value == null) {
            return;
          }
          this.options.put(key, value);
          ArrayList<String> spinnerList = new ArrayList<>(this.options.values());

          this.adapter.clear();
          this.adapter.addAll(spinnerList);
          this.adapter.notifyDataSetChanged();
          this.autoCompleteView.setText("");
          if (value != null && !value.equals(null));
          return;
        }

        // "OS" replaces the list with this one record and shows its text in the field.
        case "OS": {
          this.options = new LinkedHashMap<>();
          String key = null;
          String value = null;
          int i = 0;
          for (Map.Entry<String, ArrayList<String>> entry : map.entrySet()) {
            if (i == 0) {
              key = entry.getValue().get(0);
              value = key;
            } else if (i == 1) {
              value = entry.getValue().get(0);
            }
            i++;
          }
          if (key == null && value == null) {
            return;
          }
          this.options.put(key, value);
          ArrayList<String> spinnerList = new ArrayList<>(this.options.values());
          this.adapter.clear();
          this.adapter.addAll(spinnerList);
          this.adapter.notifyDataSetChanged();
          if (!value.equals(null) && spinnerList
            .size() > 0) {
            this.autoCompleteView.setText(spinnerList.get(0));
          } else {
            this.autoCompleteView.setText("");
          }
          return;
        }
      }

      // Reached only for a list mode other than "A", "O" or "OS": options are emptied, so
      // spinnerList is empty and the field text is cleared.
      this.options = new LinkedHashMap<>();
      ArrayList<String> spinnerList = new ArrayList<>(this.options.values());
      this.adapter.clear();
      this.adapter.addAll(spinnerList);
      this.adapter.notifyDataSetChanged();
      if (spinnerList.size() > 0) {
        this.autoCompleteView.setText(spinnerList.get(0));
      } else {
        this.autoCompleteView.setText("");
      }
    } else {

      // With several records, "A" adds the placeholder to the existing map and appends the records
      // after it, while "O" and "OS" start new maps without the placeholder, so their lists hold
      // records only.
      this.options.put("--Select--", "--Select--");
      if (this.listType.equalsIgnoreCase("A")) {
        fillOptions(records);
      }
      if (this.listType.equalsIgnoreCase("O")) {
        this.options = new LinkedHashMap<>();

        fillOptions(records);
      }
      if (this.listType.equalsIgnoreCase("OS")) {
        this.options = new LinkedHashMap<>();
        fillOptions(records);
      }
      ArrayList<String> spinnerList = new ArrayList<>(this.options.values());
      this.adapter.clear();
      this.adapter.addAll(spinnerList);
      this.adapter.notifyDataSetChanged();
      this.autoCompleteView.setText("");
      // Only "OS" shows the first entry; the other modes leave the text cleared.
      if (this.listType.equalsIgnoreCase("OS") &&
        spinnerList.size() > 0) {
        this.autoCompleteView.setText(spinnerList.get(0));
      }
    }
  }

  /**
   * Spinner counterpart of updateAutoComplete using the same list modes, except that every change
   * installs a new adapter instead of refilling one.
   */
  public final void updateSpinner(ArrayList<LinkedHashMap<String, ArrayList<String>>> records, String controlIdStr) {
    String override = getOverride("" + controlIdStr);
    if (override != null) {
      this.listType = override;
    }
    if (this.options == null)
      this.options = new LinkedHashMap<>();
    getControlId();
    if (records.size() == 0) {

      switch (this.listType) {

        // "A" with no records leaves the spinner as it was.
        case "A":
          getControlDefaultValues().isEmpty();
          return;

        // "O" with no records shows a placeholder-only list; "OS" matches no case and changes
        // nothing.
        case "O": {
          ArrayList<String> spinnerList = new ArrayList<>();
          spinnerList.add(0, "--Select--");
          ColoredSpinnerAdapter spinnerAdapter = new ColoredSpinnerAdapter(this.activity, R.layout.layout_spinner_item, spinnerList, this.valueFontColor);

          this.spinner.setAdapter(spinnerAdapter);
          return;
        }
      }
    }
    else if (records.size() == 1) {

      LinkedHashMap<String, ArrayList<String>> map = records.get(0);

      switch (this.listType) {

        // Merge as in the typed mode, with a placeholder added in front when only one option
        // results. Example: empty options and {"id":["4"],"name":["Kiwi"]} give
        // ["--Select--","Kiwi"] with position 1 selected.
        case "A": {
          String key = null;
          String value = null;
          int i = 0;
          for (Map.Entry<String, ArrayList<String>> entry : map.entrySet()) {
            if (i == 0) {
              key = entry.getValue().get(0);
              value = key;
            } else if (i == 1) {
              value = entry.getValue().get(0);
            }
            i++;
          }
          if (key == null && value == null) {
            return;
          }
          if (!this.options.containsKey(key)) {
            this.options.put(key, value);
          } else {
            value = this.options.get(key);
          }
          ArrayList<String> spinnerList = new ArrayList<>(this.options.values());
          if (spinnerList.size() == 1) {
            spinnerList.add(0, "--Select--");
          }
          ArrayAdapter<String> spinnerAdapter = new ColoredSpinnerAdapter(this.activity, R.layout.layout_spinner_item, spinnerList, this.valueFontColor);

          this.spinner.setAdapter(spinnerAdapter);
          if (value != null && !value.equals(null)) {
            int position = spinnerAdapter.getPosition(value);

            this.spinner.setSelection(position);
          }
          return;
        }

        case "O": {
          this.options = new LinkedHashMap<>();
          String key = null;
          String value = null;
          int i = 0;
          for (Map.Entry<String, ArrayList<String>> entry : map.entrySet()) {
            if (i == 0) {
              key = entry.getValue().get(0);
              value = key;
            } else if (i == 1) {
              value = entry.getValue().get(0);
            }
            i++;
          }
          if (key == null && value == null) {
            return;
          }
          this.options.put(key, value);
          ArrayList<String> spinnerList = new ArrayList<>(this.options.values());
          // Here the placeholder goes after the record, giving ["Kiwi","--Select--"], and position
          // 0 holds the record. This plain ArrayAdapter does not apply valueFontColor.
          if (spinnerList.size() == 1) {
            spinnerList.add(1, "--Select--");
          }
          ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this.activity, R.layout.layout_spinner_item, spinnerList);

          this.spinner.setAdapter(spinnerAdapter);
          if (value != null && !value.equals(null)) {
            int position = spinnerAdapter.getPosition(value);

            this.spinner.setSelection(position);
          }
          return;
        }

        case "OS": {
          this.options = new LinkedHashMap<>();
          String key = null;
          String value = null;
          int i = 0;
          for (Map.Entry<String, ArrayList<String>> entry : map.entrySet()) {
            if (i == 0) {
              key = entry.getValue().get(0);
              value = key;
            } else if (i == 1) {
              value = entry.getValue().get(0);
            }
            i++;
          }
          if (key == null && value == null) {
            return;
          }
          this.options.put(key, value);

          ArrayList<String> spinnerList = new ArrayList<>(this.options.values());
          // The placeholder goes first, giving ["--Select--","Kiwi"], and setSelection(0) then
          // selects the placeholder.
          if (spinnerList.size() == 1) {
            spinnerList.add(0, "--Select--");
          }
          ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this.activity, R.layout.layout_spinner_item, spinnerList);

          this.spinner.setAdapter(spinnerAdapter);
          if (!value.equals(null)) {
            this.spinner.setSelection(0);
          }
          return;
        }
      }

      // Reached only for an unrecognised list mode: the list is empty, so the spinner gets an
      // empty adapter at position 0.
      this.options = new LinkedHashMap<>();
      ArrayList<String> spinnerList = new ArrayList<>(this.options.values());
      if (spinnerList.size() == 1) {
        spinnerList.add(0, "--Select--");
      }

      ArrayAdapter<String> adapter = new ArrayAdapter<>(this.activity, R.layout.layout_spinner_item, spinnerList);

      this.spinner.setAdapter(adapter);
      this.spinner.setSelection(0);
    } else {

      // "A" keeps the current entries (putting the placeholder a second time leaves its position
      // unchanged) and appends the records; "O" and "OS" start from a map holding only the
      // placeholder.
      this.options.put("--Select--", "--Select--");
      if (this.listType.equalsIgnoreCase("A")) {
        fillOptions(records);
      }
      if (this.listType.equalsIgnoreCase("O")) {
        this.options = new LinkedHashMap<>();

        this.options.put("--Select--", "--Select--");
        fillOptions(records);
      }
      if (this.listType.equalsIgnoreCase("OS")) {
        this.options = new LinkedHashMap<>();

        this.options.put("--Select--", "--Select--");

        fillOptions(records);
        // This selection is made on the adapter still installed, before the new adapter is set
        // below.
        this.spinner.setSelection(0);
      }

      ArrayList<String> spinnerList = new ArrayList<>(this.options.values());
      ColoredSpinnerAdapter spinnerAdapter = new ColoredSpinnerAdapter(this.activity, R.layout.layout_spinner_item, spinnerList, this.valueFontColor);

      this.spinner.setAdapter(spinnerAdapter);
    }
  }

  /**
   * For each record, element 0 of the first column's list is the key and element 0 of the second
   * column's list is the text; the text defaults to the key for a one-column record. value lives
   * outside the loop, so an empty record adds "" with the previous record's text:
   * [{id:[1],name:[A]},{}] gives "1" to "A" and "" to "A".
   */
  public final void fillOptions(ArrayList<LinkedHashMap<String, ArrayList<String>>> records) {
    String value = "";
    for (int i = 0; i < records.size(); i++) {
      String key = "";
      int j = 0;

      LinkedHashMap<String, ArrayList<String>> map = records.get(i);
      for (Map.Entry<String, ArrayList<String>> entry : map.entrySet()) {
        if (j == 0) {
          key = entry.getValue().get(0);
          value = key;
        } else if (j == 1) {
          value = entry.getValue().get(0);
        }
        j++;
      }
      this.options.put(key, value);
    }
  }

  /**
   * Static accessors that the anonymous listener classes use to reach this bean's fields.
   */
  public static Map<String, String> getOptions(DropDownBean bean) {
    return bean.options;
  }

  public static AppCompatSpinner getSpinner(DropDownBean bean) {
    return bean.spinner;
  }

  public static AutoCompleteTextView getAutoCompleteView(DropDownBean bean) {
    return bean.autoCompleteView;
  }

  /**
   * Delegates to findMatchingOption on the given bean.
   */
  public static String matchOption(DropDownBean bean, ArrayList<String> spinnerList, String value) {
    return bean.findMatchingOption(spinnerList, value);
  }

  /**
   * Runs on the UI thread through populateControl's runOnUiThread call.
   */
  private void selectPosition(int position) {
    this.spinner.setSelection(position);
  }

  /**
   * Installs the adapter that populateControl built, from the UI thread.
   */
  private void setSpinnerAdapter(ArrayAdapter adapter) {
    this.spinner.setAdapter(adapter);
  }
}
