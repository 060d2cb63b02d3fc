/*
 * Builds a form row with an add button and a counter button, and on each add click collects values
 * from other form controls into either a cart entry or a new grid row. The listener runs each
 * event bound to this button on the current form, gates it by its execute condition and
 * ValidationBean formulas, then reads the sources named in its colon-separated mapping entries. In
 * cart mode values are keyed by control caption and saved through the session helper; otherwise
 * they are keyed by grid column name and passed to MainActivity.applyControlData. MainActivity
 * flags isOffline, isRefreshing and isCancelled carry state between the steps.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fentalix.ATTENDANCE.R;
import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ChieldControlBean;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.ControlBeanEvent;
import com.fentalix.java_beans.ValidationBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Most ControlBean hooks here return fixed results; the working behavior lives in createControls
 * and the click listener it installs, which reads the fields below through AddButtonBean.this.
 */
public class AddButtonBean  extends ControlBean
{

    /**
     * formId is copied from the current form when the controls are built and matched against each
     * event's form id; clickCount starts at 0 and grows by one for each accepted cart entry or
     * grid row, and is shown on the counter button; rowIndex is used as the controlsById key of
     * the target grid and is passed on to applyControlData.
     */
    public int formId,clickCount,rowIndex;
    /**
     * Holds the same list object as activity.controlEvents, so events added to that list later are
     * seen by the click listener, which filters it by tag, form, mapping and control id.
     */
    public ArrayList<ControlBeanEvent> eventList;
    /**
     * Marked transient, so Java serialization and Gson's default settings leave the inflated view
     * out; it stays null until createControls runs, so viewVisible and viewInvisible need that
     * call first.
     */
    public transient LinearLayout rowLayout;
    /**
     * Used as the context for the Toast shown when a grid add collects no columns.
     */
    public Context context;
    @Override
    public void createControls(final MainActivity activity, ControlBean bean, final ViewGroup container, int sid)
    {
        // The event list and form id are read once here, when the row is built; the listener reads
        // the fields, not the activity, so later changes to these fields affect later clicks.
        eventList = activity.controlEvents;
        formId = activity.currentForm.getFormId();
        context=activity;
        rowLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.layout_button_add, null);
        // The row is tagged with layout followed by the control id, for example layout42 for
        // control id 42.
        rowLayout.setTag("layout"+bean.getControlId());

        // Loaded once per build and replayed on the counter button after each accepted add.
        final Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_blink);
        // Cart entries for this button: the list is created once per createControls call and
        // captured by the listener, so it grows across clicks and the whole list is saved on each
        // cart add; while it is non-empty the grid path below is not taken.
        final ArrayList<Map> mappingArrayData = new ArrayList<Map>();
        final Button btnaddCount = rowLayout.findViewById(R.id.show_add_button);
        {
            // The bean is registered under its control id so formulas and other controls can find
            // it through controlsById.
            activity.controlsById.append(bean.getControlId(), bean);
            btnaddCount.setTag(bean.getLevelTagName());
        }

        // Shows the starting count, which is 0 for a newly built bean.
        btnaddCount.setText(Integer.toString(clickCount));
        ViewStyler.applyButtonStyle(activity, MainActivity.currentProject, btnaddCount);

        final Button btnadd = rowLayout.findViewById(R.id.add_button1);;
        {
            activity.controlsById.append(bean.getControlId(), bean);
            btnadd.setTag(bean.getLevelTagName());
            // The button takes the control id as its view id; the listener compares view.getId()
            // with each event's event control, so only events configured against this control
            // fire.
            btnadd.setId(bean.getControlId());
        }

        // The caption goes through buildRequiredLabel together with the mandatory flag, so the
        // label reflects whether the control is mandatory.
        btnadd.setText(ViewStyler.buildRequiredLabel(bean.getControlCaption(), bean.getMendatoryControl()));
        ViewStyler.applyButtonStyle(activity, MainActivity.currentProject, btnadd);


        // Every click builds fresh maps, scans the events, reads the mapped sources and then
        // either commits a cart entry or inserts one grid row; nothing collected in one click
        // carries over except the cart list and the activity flags.
        btnadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //for adding values to the grid
                final Map rowValues = new LinkedHashMap();
                // mapData receives the grid row reshaped into one-item lists for applyControlData;
                // mapDatas collects the cart entry keyed by control caption; rowValues, a
                // LinkedHashMap, keeps grid columns in child-control order.
                final Map mapData = new LinkedHashMap();
                final Map mapDatas = new LinkedHashMap();
                ControlEventHandler eventHandler = new ControlEventHandler();
                // The ValidationBean carries the event list, form id, grid position 0 and the
                // activity context; ControlEventHandler.evaluateFormulas reads it, and its control
                // id is set per event below.
                ValidationBean validationBean = new ValidationBean();
                validationBean.setBeanEventArrayList(AddButtonBean.this.eventList);
                validationBean.setFormId(AddButtonBean.this.formId);
                validationBean.setGridPositionClick("0");
                validationBean.setContext(activity);
                // isOffline serves as this click's failure flag: it is cleared here, set by an
                // unselected dropdown or empty text box on the cart path, and checked before
                // anything is committed.
                activity.isOffline=false;
                // The grid is looked up with rowIndex as its controlsById key; a key with no entry
                // gives null, and the getChildControl call below would then throw when not in cart
                // mode.
                ControlBean gridBean=activity.controlsById.get(AddButtonBean.this.getRowIndex());
                ArrayList<ChieldControlBean>chieldcontrols=new ArrayList<>();
                ArrayList<String>mapping = new ArrayList<>();
                // In cart mode the child list stays empty, so the grid branch has no columns to
                // fill; the grid's columns are only read for a grid add.
                if (!activity.addToCartPending)
                {
                     chieldcontrols=gridBean.getChildControl();
                }
                ArrayList<String>formula = new ArrayList<>();;
                // isBreak is declared outside the event loop, so once a formula stops the flow
                // (break on the cart path, break or false on the grid path) the remaining mapping
                // entries of this event and of later events are skipped too.
                boolean isBreak=false;

                // Events are scanned in list order and all write into the same maps, so a later
                // event can replace a key written by an earlier one.
                for (int i = 0; i < AddButtonBean.this.eventList.size(); i++)
                {
                    ControlBeanEvent eventBean = AddButtonBean.this.eventList.get(i);
                    // reused across all mapping entries of this event
                    String[] typeAppyTo = new String[]{"", ""};

                        String eventTag = eventBean.getEventTag();
                        // Only these two tags qualify, compared ignoring case; events with any
                        // other tag are passed over.
                        if (eventTag.equalsIgnoreCase("On Button Click") || eventBean.getEventTag().equalsIgnoreCase("Add To Cart"))
                        {
                            // The mapping is tested through its toString, so it must differ from
                            // both literal empty forms shown; the event's form id and event
                            // control must also match this form and this button.
                            if (eventBean.getFormId() == AddButtonBean.this.formId
                                    && !eventBean.getMapping().toString().equalsIgnoreCase("[anyType{}]")
                                    && !eventBean.getMapping().toString().equalsIgnoreCase("[]")
                                    && eventBean.getEventControl() == view.getId() )
                            {
                                FormulaEngine formulaEngine = new FormulaEngine();

                                // A non-blank execute condition is evaluated by
                                // FormulaEngine.buildOperandValues against the container with
                                // position -1; a null or blank condition lets the event run.
                                if (eventBean.getExecute_Condition() != null && StringUtils.hasValue(eventBean.getExecute_Condition()))
                                {
                                    String executeValue = formulaEngine.buildOperandValues(container, activity.controlsById, eventBean.getExecute_Condition(), "-1"); //EXECUTE EVENT CONDITION
                                    // Only the result true, in any case, lets the event run; any
                                    // other result, including an empty one, skips to the next
                                    // event.
                                    if (executeValue.equalsIgnoreCase("true"))
                                    {
                                    }
                                    else
                                    {
                                        continue;
                                    }
                                }
                                // The control id is set for each event before
                                // ControlEventHandler.evaluateFormulas runs; only a result of true
                                // lets the event's mapping entries be read.
                                validationBean.setControlId(view.getId());
                                String result = new ControlEventHandler().evaluateFormulas(validationBean, container);

                                if (result.equalsIgnoreCase("true"))
                                {
                                    // Each mapping entry is colon-separated: the first part is the
                                    // target grid column id, the third part is the source control
                                    // id, optionally followed by a dot and a type such as FORMULA,
                                    // TEXT or Value, and on the grid path a fourth part of Y
                                    // clears the source after it is read.
                                    mapping = eventBean.getMapping();
                                        if (activity.addToCartPending)
                                        {

                                            // Cart path: entries are read in order while isBreak
                                            // is false; grid column ids are not consulted here
                                            // because values are keyed by the source control's
                                            // caption.
                                            for (int j = 0; j < mapping.size(); j++)
                                            {
                                                if(!isBreak) {
                                                    // For 7:…:12.TEXT:Y the split gives str[0] 7, str[2]
                                                    // 12.TEXT and str[3] Y; at least three parts are
                                                    // needed here, and four on the grid path where the
                                                    // clear flag is read.
                                                    String[] str = mapping.get(j).split(":");
                                                    // An entry with no type suffix sets isRefreshing,
                                                    // which makes dropdowns read afterwards store their
                                                    // control value; nothing in this listener sets it
                                                    // back to false. Without a suffix, typeAppyTo still
                                                    // holds the previous entry's split.
                                                    if (!str[2].contains(".")) {
                                                        activity.isRefreshing = true;
                                                    } else {
                                                        // 12.TEXT becomes typeAppyTo {12, TEXT} and str[2]
                                                        // keeps 12; that part must parse as an int, since
                                                        // every branch below calls Integer.parseInt on it.
                                                        typeAppyTo = str[2].split("\\.");
                                                        str[2] = typeAppyTo[0];
                                                    }

                                                    // Source id 0 stands for a computed total:
                                                    // ControlEventHandler.evaluateFormulas runs once per
                                                    // item in the event's formula list, and each result
                                                    // is stored under TOTAL PRICE:, so only the last
                                                    // result remains in the entry.
                                                    if (Integer.parseInt(str[2]) == 0) {
                                                        formula=eventBean.getFormula();
                                                        for (int k = 0; k < formula.size(); k++) {
                                                            String value = eventHandler.evaluateFormulas(validationBean, container);
                                                                mapDatas.put("TOTAL PRICE: ", value);
                                                                activity.isCancelled = false;

                                                                // A break result ends this inner loop and, through
                                                                // isBreak, all remaining entries; isCancelled is
                                                                // still set to true just below.
                                                                if (value.equalsIgnoreCase("break"))
                                                                {
                                                                    isBreak=true;
                                                                    break;
                                                                }
                                                            }
                                                        // Left true, isCancelled makes the commit step
                                                        // re-run the event formulas once this cart entry has
                                                        // been saved.
                                                        activity.isCancelled = true;

                                                    } else if (Integer.parseInt(str[2]) != 0) {
                                                        // FORMULA entries pass the id part to
                                                        // FormulaEngine.evaluateFormulas and store the
                                                        // result under TOTAL PRICE:, replacing any earlier
                                                        // total and leaving isCancelled false; a break
                                                        // result ends the mapping loop.
                                                        if (typeAppyTo[1].equalsIgnoreCase("FORMULA")) {
                                                                String fvalue = formulaEngine.evaluateFormulas(typeAppyTo[0], validationBean.getPosition(), container, validationBean.getFormId(), null, null);
                                                                    mapDatas.put("TOTAL PRICE: ", fvalue);
                                                                    activity.isCancelled = false;
                                                                    if (fvalue.equalsIgnoreCase("break"))
                                                                    {
                                                                        isBreak=true;
                                                                        break;
                                                                    }
                                                        }
                                                        else if (activity.controlsById.get(Integer.parseInt(str[2])).getControlType().equalsIgnoreCase("LABEL"))
                                                        {
                                                            // A label source contributes its current text under
                                                            // the label's caption.
                                                            TextView txtview = activity.container.findViewById(Integer.parseInt(str[2]));
                                                            mapDatas.put(activity.controlsById.get(Integer.parseInt(str[2])).getControlCaption(), txtview.getText().toString());
                                                        }
                                                        else if (activity.controlsById.get(Integer.parseInt(str[2])).getControlType().equalsIgnoreCase("DROPDOWNLIST"))
                                                        {
                                                            Spinner spinner = activity.container.findViewById(Integer.parseInt(str[2]));
                                                            {
                                                                // An unselected dropdown, showing --Select-- or a
                                                                // blank item, sets isOffline and ends the mapping
                                                                // loop, so this click commits no cart entry.
                                                                if((spinner.getSelectedItem().toString().equals("--Select--")) || !(StringUtils.hasValue(spinner.getSelectedItem().toString())))
                                                                {
                                                                    spinner.setFocusable(true);
                                                                    activity.isOffline=true;
                                                                    break;
                                                                }
                                                                String controlValue = activity.controlsById.get(Integer.parseInt(str[2])).getControlValue();
                                                                // Unless isRefreshing is set, TEXT stores the shown
                                                                // item under the caption and any other suffix stores
                                                                // the control value under the caption plus VAL, so a
                                                                // caption Size with suffix Value gives key SizeVAL;
                                                                // once refreshing, the control value goes under the
                                                                // plain caption.
                                                                if (!activity.isRefreshing) {
                                                                    if (typeAppyTo[1].equalsIgnoreCase("TEXT")) {
                                                                        mapDatas.put(activity.controlsById.get(Integer.parseInt(str[2])).getControlCaption(), spinner.getSelectedItem().toString());
                                                                    } else {
                                                                        mapDatas.put(activity.controlsById.get(Integer.parseInt(str[2])).getControlCaption() + "VAL", controlValue);
                                                                    }
                                                                } else {
                                                                    mapDatas.put(activity.controlsById.get(Integer.parseInt(str[2])).getControlCaption(), controlValue);
                                                                }
                                                            }
                                                        }
                                                        else if (activity.controlsById.get(Integer.parseInt(str[2])).getControlType().equalsIgnoreCase("TEXTBOX")) {
                                                            EditText txt = activity.container.findViewById(Integer.parseInt(str[2]));
                                                            {
                                                                // An empty text box gets an error message, sets
                                                                // isOffline and ends the mapping loop; otherwise its
                                                                // text goes into the entry under its caption.
                                                                if(txt.length()==0)
                                                                {
                                                                    txt.setFocusable(true);
                                                                    activity.isOffline=true;
                                                                    txt.setError("This Field is Mandatory1");
                                                                    break;
                                                                }
                                                                else {
                                                                    mapDatas.put(activity.controlsById.get(Integer.parseInt(str[2])).getControlCaption(), txt.getText().toString());
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        else
                                        {
                                            // Grid path: each child column is visited in order and
                                            // first given a blank placeholder, so the row lists
                                            // columns in grid order even when no mapping entry
                                            // fills them.
                                            for (int l = 0; l < chieldcontrols.size(); l++)
                                            {
                                                rowValues.put(chieldcontrols.get(l).getControlName(),"");
                                                // The placeholder is written before this check, so
                                                // after a break the next column still appears blank
                                                // in the row and the columns after it are left out.
                                                if(isBreak)
                                                {
                                                    break;
                                                }
                                                // Every mapping entry is tested against every
                                                // column; only entries whose first part equals the
                                                // column's control id write to it, and a later
                                                // matching entry replaces an earlier value.
                                                for (int j = 0; j < mapping.size(); j++)
                                                {
                                                    if(!isBreak) {
                                                        String[] str = mapping.get(j).split(":");

                                                    if (!str[2].contains(".")) {
                                                        activity.isRefreshing = true;
                                                    } else {
                                                        typeAppyTo = str[2].split("\\.");
                                                        str[2] = typeAppyTo[0];
                                                    }

                                                        if (chieldcontrols.get(l).getControlId() == Integer.parseInt(str[0]))
                                                        {
                                                            // Source id 0 leaves the column blank.
                                                            if (Integer.parseInt(str[2]) == 0)
                                                            {
                                                                rowValues.put(chieldcontrols.get(l).getControlName(), "");
                                                            }
                                                            else if (activity.controlsById.get(Integer.parseInt(str[2])).getControlType().equalsIgnoreCase("IMAGE"))
                                                            {
                                                                // Image sources are found by the tag imageView plus
                                                                // the id and give the Uri stored under
                                                                // SERVER_CONTROL_TAG_NAME as text, or blank when
                                                                // that tag is missing or empty.
                                                                ImageView img = activity.container.findViewWithTag("imageView" + Integer.parseInt(str[2]));
                                                                if (img.getTag(R.id.SERVER_CONTROL_TAG_NAME) != null && !img.getTag(R.id.SERVER_CONTROL_TAG_NAME).toString().equalsIgnoreCase(""))
                                                                {
                                                                    Uri uri = (Uri) img.getTag(R.id.SERVER_CONTROL_TAG_NAME);
                                                                    rowValues.put(chieldcontrols.get(l).getControlName(), String.valueOf(uri));
                                                                } else
                                                                {
                                                                    rowValues.put(chieldcontrols.get(l).getControlName(), "");
                                                                }
                                                            }

                                                            //Formula condition on Add Button
                                                            else if (Integer.parseInt(str[2]) != 0)
                                                            {
                                                                // Grid FORMULA handling depends on
                                                                // activity.isCancelled as it stands on entry: only
                                                                // while it is true does the formula result reach the
                                                                // column.
                                                                if (typeAppyTo[1].equalsIgnoreCase("FORMULA"))
                                                                {

                                                                    if(!StringUtils.hasValue(typeAppyTo[0]))
                                                                    {
                                                                        rowValues.put(chieldcontrols.get(l).getControlName(), "");
                                                                    }
                                                                    else
                                                                    {
                                                                        String valueStr = formulaEngine.evaluateFormulas(typeAppyTo[0], validationBean.getPosition(), container, validationBean.getFormId(), null, null);
                                                                        // With isCancelled true, a result such as 150 is
                                                                        // written and the flag cleared, while true, false
                                                                        // and break write blank and also clear it; with
                                                                        // isCancelled false the column keeps its
                                                                        // placeholder.
                                                                        if (activity.isCancelled && !valueStr.equalsIgnoreCase("true") && !valueStr.equalsIgnoreCase("break") && !valueStr.equalsIgnoreCase("false"))
                                                                        {
                                                                            rowValues.put(chieldcontrols.get(l).getControlName(), valueStr);
                                                                            activity.isCancelled = false;
                                                                        }
                                                                        else if(activity.isCancelled)
                                                                        {
                                                                            rowValues.put(chieldcontrols.get(l).getControlName(), "");
                                                                            activity.isCancelled = false;
                                                                        }


                                                                        // break or false sets isBreak and leaves the mapping
                                                                        // loop before the reset below, so isCancelled stays
                                                                        // false after a stop; an empty result writes blank.
                                                                        if(valueStr.equalsIgnoreCase("break")||(valueStr.equalsIgnoreCase("false")))
                                                                        {
                                                                            isBreak=true;
                                                                            break;
                                                                        }
                                                                        else if((valueStr.equalsIgnoreCase("")) )
                                                                        {
                                                                            rowValues.put(chieldcontrols.get(l).getControlName(), "");
                                                                            activity.isCancelled = false;
                                                                        }
                                                                    }
                                                                    // After a formula that did not stop the flow,
                                                                    // isCancelled goes back to true, so the next FORMULA
                                                                    // entry can write its result.
                                                                    activity.isCancelled = true;

                                                                }

                                                                else if (activity.controlsById.get(Integer.parseInt(str[2])).getControlType().equalsIgnoreCase("LABEL"))
                                                                {
                                                                    TextView txtview = activity.container.findViewById(Integer.parseInt(str[2]));
                                                                    rowValues.put(chieldcontrols.get(l).getControlName(), txtview.getText().toString());
                                                                    // With the clear flag Y the label is emptied after
                                                                    // its text has been copied into the row.
                                                                    if(str[3].equalsIgnoreCase("Y"))
                                                                    {
                                                                        txtview.setText("");
                                                                    }
                                                                }
                                                                else if (activity.controlsById.get(Integer.parseInt(str[2])).getControlType().equalsIgnoreCase("RFID"))
                                                                {

                                                                    // An RFID source keeps its text field in the
                                                                    // SECONDARY_VIEW tag of the view found in container;
                                                                    // that field's text becomes the column value.
                                                                    View rfid = container.findViewById(Integer.parseInt(str[2]));
                                                                    EditText editText=(EditText) rfid.getTag(R.id.SECONDARY_VIEW);
                                                                    rowValues.put(chieldcontrols.get(l).getControlName(), editText.getText().toString());
                                                                }
                                                                else if (activity.controlsById.get(Integer.parseInt(str[2])).getControlType().equalsIgnoreCase("DROPDOWNLIST"))
                                                                {
                                                                    Spinner spinner = activity.container.findViewById(Integer.parseInt(str[2]));
                                                                    // Only a real selection is used; --Select-- or a
                                                                    // blank item writes blank and the spinner is left as
                                                                    // it is.
                                                                    if((!(spinner.getSelectedItem().toString().equals("--Select--")) )&& StringUtils.hasValue(spinner.getSelectedItem().toString())) {
                                                                        String controlValue = activity.controlsById.get(Integer.parseInt(str[2])).getControlValue();
                                                                        // Without isRefreshing, TEXT takes the shown item,
                                                                        // Value takes the control value and any other suffix
                                                                        // takes the shown item; once refreshing, the control
                                                                        // value is used. The clear flag Y resets the spinner
                                                                        // to position 0 after reading.
                                                                        if (!activity.isRefreshing) {
                                                                            if (typeAppyTo[1].equalsIgnoreCase("TEXT")) {
                                                                                rowValues.put(chieldcontrols.get(l).getControlName(), spinner.getSelectedItem().toString());
                                                                            } else if (chieldcontrols.get(l).getControlId() == Integer.parseInt(str[0])) {
                                                                                if(typeAppyTo[1].equalsIgnoreCase("Value"))
                                                                                {
                                                                                    rowValues.put(chieldcontrols.get(l).getControlName(), controlValue);
                                                                                }
                                                                                else {
                                                                                    rowValues.put(chieldcontrols.get(l).getControlName(), spinner.getSelectedItem().toString());
                                                                                }
                                                                                if (str[3].equalsIgnoreCase("Y"))
                                                                                {
                                                                                    spinner.setSelection(0);
                                                                                }
                                                                            } else {
                                                                                rowValues.put(chieldcontrols.get(l).getControlName(), controlValue);
                                                                            }
                                                                        } else {
                                                                            rowValues.put(chieldcontrols.get(l).getControlName(), controlValue);
                                                                        }

                                                                        if (str[3].equalsIgnoreCase("Y"))
                                                                        {
                                                                            spinner.setSelection(0);
                                                                        }
                                                                    }
                                                                    else
                                                                    {
                                                                        rowValues.put(chieldcontrols.get(l).getControlName(), "");
                                                                    }


                                                                }
                                                                else if (activity.controlsById.get(Integer.parseInt(str[2])).getControlType().equalsIgnoreCase("TEXTBOX")) {
                                                                    EditText txt = activity.container.findViewById(Integer.parseInt(str[2]));
                                                                    // Text sources are cast to OtpTextControl from
                                                                    // controlsById, so a TEXTBOX registered under
                                                                    // another class would throw ClassCastException; the
                                                                    // value comes from the control object, and the
                                                                    // EditText is only used for clearing.
                                                                    OtpTextControl otpTextControl= (OtpTextControl) activity.controlsById.get(Integer.parseInt(str[2]));
                                                                    // A multilingual control with language texts stores
                                                                    // the Gson JSON of those texts; any other stores
                                                                    // getControlValue. Either way, Y empties the field
                                                                    // after reading.
                                                                    if (otpTextControl.isMultiLingual()&&otpTextControl.getLanguageTexts()!=null)
                                                                    {
                                                                        Gson gson = new Gson();
                                                                        String json = gson.toJson(otpTextControl.getLanguageTexts());
                                                                        rowValues.put(chieldcontrols.get(l).getControlName(), json);
                                                                        if(str[3].equalsIgnoreCase("Y"))
                                                                        {
                                                                            txt.setText("");
                                                                        }
                                                                    } else
                                                                        {
                                                                        rowValues.put(chieldcontrols.get(l).getControlName(), otpTextControl.getControlValue());
                                                                        if(str[3].equalsIgnoreCase("Y"))
                                                                        {
                                                                            txt.setText("");
                                                                        }
                                                                    }
                                                                }
                                                                else if(activity.controlsById.get(Integer.parseInt(str[2])).getControlType().equalsIgnoreCase("MULTILINE TEXTBOX"))
                                                                {
                                                                    // Multi-line text boxes follow the single-line rule:
                                                                    // multilingual JSON or the control value, then
                                                                    // optional clearing with Y.
                                                                    EditText txt = activity.container.findViewById(Integer.parseInt(str[2]));
                                                                    OtpTextControl otpTextControl= (OtpTextControl) activity.controlsById.get(Integer.parseInt(str[2]));
                                                                    if (otpTextControl.isMultiLingual()&&otpTextControl.getLanguageTexts()!=null)
                                                                    {
                                                                        Gson gson = new Gson();
                                                                        String json = gson.toJson(otpTextControl.getLanguageTexts());
                                                                        rowValues.put(chieldcontrols.get(l).getControlName(), json);
                                                                        if(str[3].equalsIgnoreCase("Y"))
                                                                        {
                                                                            txt.setText("");
                                                                        }
                                                                    } else
                                                                    {
                                                                        rowValues.put(chieldcontrols.get(l).getControlName(), otpTextControl.getControlValue());
                                                                        if(str[3].equalsIgnoreCase("Y"))
                                                                        {
                                                                            txt.setText("");
                                                                        }
                                                                    }
                                                                }
                                                                else if ((activity.controlsById.get(Integer.parseInt(str[2])).getControlType().equalsIgnoreCase("RADIOBUTTON"))) {


                                                                    // The checked button's text becomes the value; with
                                                                    // nothing checked the group reports -1, the lookup
                                                                    // yields null, and the resulting exception is logged
                                                                    // while the column keeps its earlier value.
                                                                    try
                                                                    {
                                                                        RadioGroup radioGroup =activity.container.findViewById(Integer.parseInt(str[2]));

                                                                        RadioButton checkedButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                                                                        String checkedText = checkedButton.getText().toString();
                                                                        rowValues.put(chieldcontrols.get(l).getControlName(),checkedText);
                                                                    }
                                                                    catch (Exception e)
                                                                    {
                                                                        AppLogger.logError("Add Button Control : Getting Radio Selection, Without giving options",e);
                                                                    }
                                                                }

                                                                else if (activity.controlsById.get(Integer.parseInt(str[2])).getControlType().equalsIgnoreCase("CHECKBOX"))
                                                                {
                                                                  String checkedFlags="",checkedCaptions="";
                                                                  // The checkbox source is a layout whose first child
                                                                  // holds the boxes; children that are not CheckBox
                                                                  // add nothing to the strings.
                                                                  LinearLayout linearLayout = (LinearLayout) container.findViewById(Integer.parseInt(str[2]));
                                                                  LinearLayout check= (LinearLayout) linearLayout.getChildAt(0);
                                                                  int count = check.getChildCount();
                                                                  for (int k = 0; k < count; k++)
                                                                  {
                                                                        View v = check.getChildAt(k);
                                                                        if (v instanceof CheckBox)
                                                                        {
                                                                            CheckBox checkBox = (CheckBox) v;
                                                                            if(checkBox.isChecked())
                                                                            {
                                                                                // Commas go only between items. With boxes Red, Blue
                                                                                // and Green where Blue and Green are checked, checkedFlags
                                                                                // is "N,Y,Y" and checkedCaptions is "Blue,Green".
                                                                                checkedCaptions +=(checkedCaptions.equals(""))?"" : ",";
                                                                                checkedCaptions += checkBox.getText().toString();
                                                                                checkedFlags +=(checkedFlags.equals(""))?"" : ",";
                                                                                checkedFlags +="Y";
                                                                            }
                                                                            else
                                                                            {
                                                                                checkedFlags +=(checkedFlags.equals(""))?"" : ",";
                                                                                checkedFlags += "N";
                                                                            }
                                                                        }
                                                                        // The column is rewritten after every child, so once
                                                                        // the last child has been read it holds the complete
                                                                        // string; with no children it stays blank.
                                                                        if (chieldcontrols.get(l).getControlId() == Integer.parseInt(str[0]))
                                                                        {
                                                                            rowValues.put(chieldcontrols.get(l).getControlName(), checkedFlags);
                                                                        }
                                                                        else
                                                                        {
                                                                            rowValues.put(chieldcontrols.get(l).getControlName(), checkedCaptions);
                                                                        }
                                                                    }
                                                                  }

                                                                else if (activity.controlsById.get(Integer.parseInt(str[2])).getControlType().equalsIgnoreCase("HEADINGLABEL")) {
                                                                    // A heading label contributes its current text.
                                                                    TextView txtview = activity.container.findViewById(Integer.parseInt(str[2]));
                                                                    rowValues.put(chieldcontrols.get(l).getControlName(), txtview.getText().toString());
                                                                } else if (activity.controlsById.get(Integer.parseInt(str[2])).getControlType().equalsIgnoreCase("BARCODE")) {

                                                                    // Barcode sources give the value held by the
                                                                    // BarcodeControl in controlsById, not text read from
                                                                    // a view.
                                                                    BarcodeControl barcodeControl=(BarcodeControl) activity.controlsById.get(Integer.parseInt(str[2]));
                                                                    rowValues.put(chieldcontrols.get(l).getControlName(),barcodeControl.getValue());
                                                                }

                                                        }
                                                    }
                                                }


                                            }
                                        }
                                        }

                                    }

                            }
                        }
                }
                // On the cart path, a non-empty entry with no failed check bumps the counter, plays
                // the blink, appends the entry and saves every entry collected so far under the
                // project id.
                if(!mapDatas.isEmpty() && activity.addToCartPending && !activity.isOffline)
                {
                    clickCount++;
                    btnaddCount.startAnimation(animation);
                    final String clickTxt = Integer.toString(clickCount);
                    btnaddCount.setText(clickTxt);
                    mappingArrayData.add(mapDatas);
                    MainActivity.sessionHelper.saveAddToCart((ArrayList) mappingArrayData, MainActivity.projectId);
                    // When the last processed entry left isCancelled true, the event formulas run
                    // again after the save, stopping at the first break or false result.
                    if (activity.isCancelled)
                    {
                        for (int k = 0; k < formula.size(); k++)
                        {
                            {
                                String value = eventHandler.evaluateFormulas(validationBean, container);
                                if(value.equalsIgnoreCase("break")||(value.equalsIgnoreCase("false")))
                                {
                                    break;
                                }
                            }
                        }
                    }

                }
                // rowValues gains entries only inside the grid branch, so it is empty when no
                // event passed its checks or the grid has no child columns; a row whose columns
                // are all blank still has entries and goes on to the insert step.
                if(!activity.addToCartPending && (new HashSet<String>(rowValues.values())).isEmpty())
                {
                    Toast.makeText(context, "Can not insert empty data in grid",Toast.LENGTH_LONG).show();
                }
                else {

                    // A grid add needs no failure flag, no cart entries from earlier clicks and
                    // cart mode off.
                    if (!activity.isOffline && mappingArrayData.isEmpty() && !activity.addToCartPending) {
                        if (activity.isCancelled) {
                            for (int k = 0; k < formula.size(); k++) {
                                {
                                    String value = eventHandler.evaluateFormulas(validationBean, container);
                                    if (value.equalsIgnoreCase("break") || (value.equalsIgnoreCase("false"))) {
                                        break;
                                    }
                                }
                            }
                        }

                        // The counter is bumped and blinked before the row is applied.
                        clickCount++;
                        btnaddCount.startAnimation(animation);
                        final String clickTxt = Integer.toString(clickCount);
                        btnaddCount.setText(clickTxt);
                        final ArrayList<Map> mappingData = new ArrayList<Map>();

                        mappingData.add(rowValues);
                        // isEditMode is set on the activity before the row is applied.
                        activity.isEditMode = true;
                        // applyControlData takes each column as a one-item list: {Qty: 2, Item:
                        // Pen} becomes {Qty: [2], Item: [Pen]}, in the order kept by the
                        // LinkedHashMap; the String cast holds because every value written above
                        // is a String.
                        for (Object key : rowValues.keySet()) {
                            mapData.put(key, new ArrayList<String>(Arrays.asList((String) rowValues.get(key))));

                        }
                        final ArrayList<Map> mappingArray = new ArrayList<Map>();
                        mappingArray.add(mapData);
                        // The row goes to applyControlData with the grid key, the button id as
                        // text, an empty string and -2.
                        activity.applyControlData((ArrayList) mappingArray, AddButtonBean.this.getRowIndex(), view.getId() + "", "", "-2");
                    }
                }

            }
        });
        // Width is applied only when the bean has a non-blank width; the height then wraps its
        // content.
        if (bean.getControlWidth() != null && StringUtils.hasValue(bean.getControlWidth()))
        {
            LinearLayout layout =  rowLayout.findViewById(R.id.mainContainer);
             // The width is a percentage of the screen width: 50 on a 1080-pixel screen gives 1080
             // * 50 / 100 = 540 pixels; multiplying before dividing keeps integer division from
             // rounding small results to 0, and a non-numeric width throws NumberFormatException.
             layout.getLayoutParams().width = ViewUtils.getDisplayMetrics(activity).widthPixels * Integer.parseInt(bean.getControlWidth()) / 100;
            layout.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            layout.requestLayout();
        }
        // The row goes into the panel whose tag equals the panel name when such a view exists in
        // container, and into container itself otherwise.
        if (this.getPanelName() != null)
        {
            ViewGroup panel = container.findViewWithTag(this.getPanelName());
            if (panel != null)
            {
                panel.addView(rowLayout);
            }
            else {
                container.addView(rowLayout);
            }
        }
        else {
            container.addView(rowLayout);
        }

        // A visibility of N hides the row with GONE, so it takes no space; any other value leaves
        // it shown. getVisibility must not return null here.
        if (bean.getVisibility().equalsIgnoreCase("N"))
        {
            rowLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public String createInputXml(MainActivity context, ViewGroup container, int depth) {
        // No input XML is produced for this control; null is returned.
        return null;
    }

    @Override
    public View createControl(final Context context) {
        // Returns null; the button row is built and attached by createControls.
        return null;
    }


        /**
         * Returns the grid key read by the click listener.
         */
        public int getRowIndex()
    {
        return rowIndex;
    }

    /**
     * Must receive the target grid's controlsById key before a grid add is clicked.
     */
    public void setRowIndex(int rowIndex)
    {
        this.rowIndex = rowIndex;
    }


    /**
     * Returns false on every call, whatever the button's state.
     */
    @Override
    public boolean isMandatoryValid() {
        return false;
    }

    @Override
    public String getControlValue() {
        // The button holds no value of its own, so null is returned.
        return null;
    }

    /**
     * Hides the row with GONE; rowLayout must already exist from createControls.
     */
    @Override
    public void viewInvisible() {rowLayout.setVisibility(View.GONE);}

    /**
     * Makes the row visible again, for example after viewInvisible.
     */
    @Override
    public void viewVisible() {
        rowLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The body is empty: no grid data is loaded into this control.
     */
    @Override
    public void populateControl(ViewGroup viewGroup, int i, ArrayList<LinkedHashMap<String, String>> arrayList, MainActivity mainActivity)
    {

    }

    /**
     * Returns null, since the button has no readable value.
     */
    @Override
    public String readControlValue(MainActivity mainActivity, ViewGroup viewGroup, ControlBean controlBean)
    {
        return null;
    }

}
