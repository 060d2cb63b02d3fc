/*
 * Builds a form with one text field per project language for editing a control's multilingual
 * text, then writes the entered texts back to the caller. The caller must call setBeans first,
 * because onCreate runs buildForm at once and it reads the static control, child and EditText.
 * buildForm prefills the fields through loadExistingData and filters each keystroke. On OK it
 * either stores the map on an OtpTextControl or tags it on the caller's EditText, where
 * loadExistingData finds it next time. The default language's field must be filled before OK
 * closes the screen.
 */
package com.fentalix.datadesignstudio;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.google.gson.Gson;
import com.fentalix.ATTENDANCE.R;
import com.fentalix.java_beans.ChieldControlBean;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.ProjectLanguages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.BaseActivity;
import unnamed.GridTextControl;
import unnamed.OtpTextControl;

public class InputActivity extends BaseActivity  {
    public ConstraintLayout mainLayout;
    public int defaultLanguageId;
    public int selectedLanguageId;
    /**
     * Static so the caller can hand it over through setBeans before the activity exists; it must
     * be non-null when buildForm runs, since its orientation and caption are read there.
     */
    public static ControlBean controlBean;

    public static  ChieldControlBean childControlBean;


    public GridTextControl multilingualBean;
    /**
     * EditText owned by the calling screen; its MULTILINGUAL_INPUT_DATA tag is read for a
     * GridTextControl and written on OK when a child bean is set.
     */
    public static EditText inputText;
    /**
     * Special characters listed here may still be typed; while it stays empty, the second input
     * filter cuts every special character.
     */
    public String allowedCharacters="";
    public static String getAllowedCharacters(InputActivity inputActivity){
        return inputActivity.allowedCharacters;
    }

    public static int getDefaultLanguageIdValue(InputActivity inputActivity){
        return inputActivity.defaultLanguageId;
    }
    public static int getSelectedLanguageIdValue(InputActivity inputActivity){
        return inputActivity.selectedLanguageId;
    }
    public static ChieldControlBean getChildBean(){
        return InputActivity.childControlBean;
    }
    public static EditText getInputText(){
        return InputActivity.inputText;
    }

    /**
     * Must be called before the activity starts; the values stay in the static fields until the
     * next call.
     */
    public static void setBeans(ControlBean controlBean, ChieldControlBean childControlBean ,int index, EditText inputText){
        InputActivity.controlBean=controlBean;
        InputActivity.childControlBean=childControlBean;
        InputActivity.inputText=inputText;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input);

        mainLayout = (ConstraintLayout) findViewById(R.id.main);
        buildForm();

    }
    public final void buildForm() { // create languages text field
        final ArrayList<View> editTextArray = new ArrayList<>();

        Map<Integer, String> languageData = loadExistingData();
        ProjectLanguages pLang = ControlBean.getpLang();
        defaultLanguageId = pLang.getDefaultLanguageId();
        selectedLanguageId = pLang.getSelectedLanguageId();
        Map<Integer, String> languagesNames = pLang.getLanguageNames();
        ArrayList<Integer> keySet = new ArrayList<>(languagesNames.keySet());
        // Each language id becomes the view id of its field, which the OK handler and the
        // constraint chain use to find it again; in PLACEHOLDER orientation no fields are made.
        for (int i : keySet) {
            int languageId = i;
            String languageName = languagesNames.get(i);
            if(!controlBean.getGridOrientation().equalsIgnoreCase("PLACEHOLDER")) {
                EditText editText = new EditText(getApplicationContext());
                editText.setId(languageId);
                // Only the default language's hint gets a red star, because OK refuses an empty
                // default field.
                if (defaultLanguageId == languageId){
                    setRequiredHint(languageName,editText);
                }
                else
                    editText.setHint(languageName);
                if (languageData != null && languageData.containsKey(languageId)) {
                    editText.setText(languageData.get(languageId));
                }
                editText.setTextColor(Color.BLUE);
                editText.setBackground(getDrawable(R.drawable.edit_background));
                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(0,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT);


                editText.setLayoutParams(layoutParams);
                mainLayout.addView(editText);
                editText.setFilters(new InputFilter[]{new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // Only the last character of the inserted text is checked; returning an
                        // empty string drops the whole insertion, while null accepts it unchanged.
                        if (source.length() > 0) {
                            char lastChar = source.charAt(source.length() - 1);
                            if (!ProjectLanguages.validateInput(languageId, lastChar)) {
                                Toast.makeText(getApplicationContext(), "Not Valid Input", Toast.LENGTH_SHORT).show();
                                return "";
                            }
                        }
                        return null;
                    }
                }, new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // Keeps the inserted text up to the first special character that is not
                        // allowed. For example, typing or pasting "ab#c" when '#' is special and
                        // not allowed inserts only "ab".
                        for (int i = start; i < end; i++) {
                            String grid=ControlBean.getSpecialCharacter();
                            Character ch = source.charAt(i);
                            if (grid.indexOf(ch) >= 0) {
                                if ((getAllowedCharacters(InputActivity.this).indexOf(ch) < 0)) {
                                    return source.subSequence(start, i);
                                }
                            }
                        }

                        return null;
                    }
                }});
                editTextArray.add(editText);
            }

        }
        Button okButton = new Button(getApplicationContext());
        okButton.setId(R.id.okBtn);
        okButton.setText("OK");
        // A fresh map is filled on OK. Without a child it replaces the OtpTextControl's own map
        // once the input is valid. With a child it goes onto the caller's EditText instead.
        final Map<Integer, String> languageTexts = new HashMap<>();
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(0,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        okButton.setLayoutParams(layoutParams);
        Button cancelButton = (Button) findViewById(R.id.cancel_bt);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The listener goes on the layout's ok_bt button, and the constraints below place that
        // same button under the last field.
        okButton = (Button) findViewById(R.id.ok_bt);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id;
                // Set to true when the default-language field is empty; the handler then returns
                // without closing the activity.
                boolean isValid = false;
                String inputValue = "";
                for (View view : editTextArray) {
                    id = view.getId();
                    if (view instanceof EditText) {
                        String languageName = ControlBean.getpLang().getLanguageNames().get(id);
                        EditText editText = (EditText) view;
                        String value = editText.getText().toString();
                        inputValue += value + "/";
                        // Every field's text goes into the map, empty strings included, so the
                        // selected-language check below can tell an empty field from a language
                        // that has no field.
                        languageTexts.put(id, value);
                        if (id == getDefaultLanguageIdValue(InputActivity.this)) {
                            if (value.equalsIgnoreCase("")) {
                                isValid = true;
                                editText.setError("Mandatory Field");
                                Toast.makeText(InputActivity.this, languageName + " is Mandatory", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                }
                if (isValid) {
                    return;
                }
                if (getChildBean() == null) {
                    // Shows the selected language's text and falls back to the default language
                    // when it is empty. With no field for it, as in PLACEHOLDER mode, the text is
                    // null and shows as empty.
                    if(!"".equals(languageTexts.get(getSelectedLanguageIdValue(InputActivity.this))))
                        ((OtpTextControl) controlBean).setDisplayText(languageTexts.get(getSelectedLanguageIdValue(InputActivity.this)));
                    else
                        ((OtpTextControl) controlBean).setDisplayText(languageTexts.get(getDefaultLanguageIdValue(InputActivity.this)));
                    ((OtpTextControl) controlBean).setLanguageTexts(languageTexts);
                } else {
                    // This tag is what loadExistingData reads back for a GridTextControl when the
                    // form is opened again for the same EditText.
                    getInputText().setTag(R.id.MULTILINGUAL_INPUT_DATA, languageTexts);
                    // An empty selected-language text falls back to the default language's text,
                    // which the check above keeps non-empty whenever that field exists.
                    if(!"".equals(languageTexts.get(getSelectedLanguageIdValue(InputActivity.this))))
                        getInputText().setText(languageTexts.get(getSelectedLanguageIdValue(InputActivity.this)));
                    else
                        getInputText().setText(languageTexts.get(getDefaultLanguageIdValue(InputActivity.this)));

                }

                finish();
            }
        });

        int marginDP = 8;
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(mainLayout);
        // The chain of fields starts under this caption view; the caption comes from the child
        // bean when one is set, otherwise from the control.
        View lastView = (TextView) findViewById(R.id.inputInfo);
        ((TextView) lastView).setText(childControlBean==null?controlBean.getControlCaption():childControlBean.getCaption()); // set question description
        for (View view : editTextArray) {
            int index = editTextArray.indexOf(view);
            int size = editTextArray.size();
            constraintSet.connect(view.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 16);
            constraintSet.connect(view.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 16);
            constraintSet.connect(view.getId(), ConstraintSet.TOP, lastView.getId(), ConstraintSet.BOTTOM, marginDP);
            // Re-linked on every pass, so only the final link remains and OK sits below the last
            // field; with no fields it keeps the constraints cloned from the layout.
            constraintSet.connect(okButton.getId(), ConstraintSet.TOP, view.getId(), ConstraintSet.BOTTOM, marginDP);
            lastView = view;
        }
        constraintSet.applyTo(mainLayout);
    }

    /**
     * OtpTextControl supplies its stored map. GridTextControl reads the map tagged on inputText. Any
     * other control gets an empty map.
     */
    public final Map<Integer, String> loadExistingData() {
        // Starting from an empty map means other control types, and a GridTextControl whose
        // EditText has no tag yet, get no prefilled text.
        Map<Integer, String> languageTexts = new HashMap<>();
        if (controlBean instanceof OtpTextControl) {
            languageTexts = ((OtpTextControl) controlBean).getLanguageTexts();
        } else if (controlBean instanceof GridTextControl) {
            multilingualBean = (GridTextControl) controlBean;
            Object object = inputText.getTag(R.id.MULTILINGUAL_INPUT_DATA);
            if (object != null) {
                // The unchecked cast relies on the tag holding the Integer-to-String map as the OK
                // handler stores it.
                languageTexts = (Map<Integer, String>) object;
            }
        }
        return languageTexts;
    }

    public final void setRequiredHint(String lang, EditText editingField) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(lang);
        // For "English" the length is 7 and becomes 9 after the append, so the span covers indices
        // 7 to 9 and colors only " *" red.
        int len = ssb.length();
        ssb.append(" *");
        int after = ssb.length();
        ssb.setSpan(new ForegroundColorSpan(Color.RED), len, after, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editingField.setHint(ssb);
    }

    /**
     * Gson writes the Integer keys as JSON string keys, for example {"1":"Hello"}.
     */
    public static String toJson(Map<Integer, String> languageData) {
        return new Gson().toJson(languageData);
    }
}
