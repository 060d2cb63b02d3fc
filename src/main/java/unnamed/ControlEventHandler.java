/*
 * Runs the events configured for one form control: it checks the control's validation formulas,
 * groups the control's events by action and applies each action to the activity's views and
 * control beans. validate calls evaluateFormulas, which fills formulas and eventList through
 * collectFormulas, and calls handleEvents only when the result is "true". handleEvents stores the
 * bean, the root view and the grouped events in fields that every action method then reads.
 * dispatchEvents starts the first action present in a fixed order: GETDATA, GETOFFLINEDATA,
 * GETLOCATION, POSTFORMULA, HIDE, ACTIVE, OPENPAGE, CLEARDATA. Each synchronous action ends in
 * setActionFlag, whose continueAfter call starts the next action present, so the chain runs as
 * nested calls. The two data-loading actions pass this handler to a background task instead of
 * advancing the chain, except fetchData when the device is offline.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.backgroundservice.LocationUpdateService;
import com.fentalix.backgroundservice.tracking.TrackingScheduler;
import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ChieldControlBean;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.ControlBeanEvent;
import com.fentalix.java_beans.FormBean;
import com.fentalix.java_beans.ValidationBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * An instance keeps its run state in public fields. handleEvents overwrites validationBean,
 * rootView and eventsByAction, while formulaIndex, formulas and lastResult carry the formula walk
 * across recursive evaluateFormulas calls. Nothing in this class sets those three back to their
 * starting values.
 */
public class ControlEventHandler {

    /**
     * HIDE and ACTIVE processing search this view for wrapper layouts tagged "layout" plus a
     * control id. It is also the scope handed to the formula engine when execute conditions are
     * evaluated.
     */
    public ViewGroup rootView;
    public ArrayList<String> uniqueFormulas;
    /**
     * collectFormulas fills this with every event of the validation bean. The ADDBUTTON branch of
     * handleEvents iterates it, so it is populated only once evaluateFormulas has started a walk
     * at index 0.
     */
    public ArrayList<ControlBeanEvent> eventList;
    /**
     * Maps an action name to its events and is built by groupEventsByAction. Only buckets holding
     * at least one event are stored, so containsKey also works as a non-empty test. VISIBLE,
     * INACTIVE, OPENDIALOG, CLOSEDIALOG and OPENMAP events are stored under HIDE, ACTIVE and
     * OPENPAGE.
     */
    public Map<String, ArrayList<ControlBeanEvent>> eventsByAction;
    /**
     * Index of the next formula to evaluate. collectFormulas runs only while this is 0, and each
     * formula that passes advances it by one.
     */
    public int formulaIndex = 0;
    /**
     * Outcome of the latest evaluated formula, as text. It starts as "false" and is set back to
     * "false" whenever a formula fails or yields "EXP".
     */
    public String lastResult = "false";
    public ArrayList<String> formulas = null;

    /**
     * Context of the current run, assigned in handleEvents. Action methods read the activity, the
     * clicked grid position and the control click position from it, so none of them may run before
     * handleEvents.
     */
    public ValidationBean validationBean;
    /**
     * Done flag for each action. setActionFlag creates the map on first use and writes a flag only
     * for actions that have a bucket.
     */
    public Map<String, Boolean> actionDone = null;

    public final static transient SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);

    /**
     * Applies the "UNPUBLISH" sharing schedule for the activity and ignores the list.
     * dispatchEvents calls this only when none of the chained actions and no SUBSCRIBE,
     * UNSUBSCRIBE or PUBLISH bucket is present.
     */
    public final void onUnpublish(ArrayList<ControlBeanEvent> list) {
        TrackingScheduler.applySharingSchedule(validationBean.getContext(), "UNPUBLISH");
    }

    /**
     * Applies the "PUBLISH" sharing schedule and ignores the list. dispatchEvents reaches this
     * only when no chained action and no SUBSCRIBE or UNSUBSCRIBE bucket exists.
     */
    public final void onPublish(ArrayList<ControlBeanEvent> list) {
        TrackingScheduler.applySharingSchedule(validationBean.getContext(), "PUBLISH");
    }

    /**
     * Enables or disables controls for the ACTIVE bucket, which also holds INACTIVE events. An
     * event fires only when its event value equals the current value of its parent control,
     * compared without regard to case. The chain then continues through setActionFlag.
     */
    public final void enableControls() {
        // This early return skips setActionFlag, so no later action is started from here when the
        // bucket is missing. continueAfter itself only calls this method when the key exists.
        if (!eventsByAction.containsKey("ACTIVE"))
            return;
        ArrayList<ControlBeanEvent> events = eventsByAction.get("ACTIVE");
        String parentValue = "";
        // One engine instance evaluates the execute condition of every event in the loop.
        FormulaEngine formulaEngine = new FormulaEngine();
        if (events != null && events.size() > 0) {
            for (ControlBeanEvent event : events) {
                // Skips events whose execute condition does not evaluate to "true" and events
                // whose action is not allowed for the current role.
                if(!shouldRun(event, formulaEngine, rootView, validationBean.getContext().controlsById)) continue;
                int eventParentId;
                // A parent id such as "12.3" names a child inside control 12, so only the part
                // before the dot selects the parent bean. An id that is not a number throws
                // NumberFormatException.
                if (event.getEventParentId().contains("."))
                    eventParentId = Integer.parseInt(event.getEventParentId().split("\\.")[0]);
                else
                    eventParentId = Integer.parseInt(event.getEventParentId());

                // Value of the parent control the event depends on
                if (eventParentId != 0) {
                    // Each supported control type is read through its own getter. An unknown id or
                    // an unlisted type leaves the parent value empty, so only events with an empty
                    // event value can match.
                    ControlBean parentControl = validationBean.getContext().controlsById.get(eventParentId);
                    if (parentControl == null)
                        parentValue = "";
                    else if (parentControl.getControlType().equalsIgnoreCase("RADIOBUTTON"))
                        parentValue = ((RadioGroupControl) parentControl).getControlValue();
                    else if (parentControl.getControlType().equalsIgnoreCase("DROPDOWNLIST"))
                        parentValue = parentControl.getControlValue();
                    else if (parentControl.getControlType().equalsIgnoreCase("LABEL"))
                        parentValue = ((LabelControl) parentControl).getControlValue();
                    else if (parentControl.getControlType().equalsIgnoreCase("TEXTBOX"))
                        parentValue = ((OtpTextControl) parentControl).getControlValue();
                    else if (parentControl.getControlType().equalsIgnoreCase("CHECKBOX"))
                        parentValue = ((CheckBoxControl) parentControl).getControlValue();
                    else
                        parentValue = "";
                } else
                    parentValue = "";

                // Each control is wrapped in a layout tagged "layout" plus its id. The enabled
                // state is set on the inner view that carries the control id, and events whose
                // views are absent are ignored.
                View controlParent = rootView.findViewWithTag("layout" + event.getControlId());

                if (controlParent != null) {
                    View control = controlParent.findViewById(event.getControlId());

                    if (control != null) {
                        // Example: a parent dropdown value "Yes" and an event value "yes" match,
                        // so an ACTIVE event enables the control and an INACTIVE event disables
                        // it. Any other value leaves the control unchanged.
                        if (event.getEventValue().equalsIgnoreCase(parentValue)) {
                            if (event.getAction().equalsIgnoreCase("ACTIVE")) {
                                control.setEnabled(true);
                            } else if (event.getAction().equalsIgnoreCase("INACTIVE")) {
                                control.setEnabled(false);
                            }
                        }
                    }
                }
            }
        }
        // Marks ACTIVE as done, and continueAfter then starts OPENPAGE or CLEARDATA if either is
        // present.
        setActionFlag("ACTIVE", true);
    }

    /**
     * Resets map children for CLEARDATA events. For each event on a MAP control, the child id held
     * in child_control is passed to toggleChildControl, and events on other control types do
     * nothing.
     */
    public final void clearData() {

        if (!eventsByAction.containsKey("CLEARDATA"))
            return;

        ArrayList<ControlBeanEvent> events = eventsByAction.get("CLEARDATA");

        MainActivity activity = validationBean.getContext();

        for (ControlBeanEvent event : events) {

            if (event.getAction().equalsIgnoreCase("CLEARDATA")) {

                // The event's own control is the target, and child_control must hold a numeric
                // child id.
                int parentControlId = event.getControlId();

                String eventChildControl = event.getChild_control();

                ControlBean control = activity.controlsById.get(parentControlId);

                if (control.getControlType().equalsIgnoreCase("MAP"))
                    ((MapControl) control).toggleChildControl(Integer.parseInt(eventChildControl));// MAP_RESET_CONTROL
            }
        }

        // continueAfter has no step after CLEARDATA, so this call ends the chain.
        setActionFlag("CLEARDATA", true);

    }

    /**
     * Writes the device location into the target control of each GETLOCATION event whose execute
     * condition passes.
     */
    public final void fetchLocation() {
        if (!eventsByAction.containsKey("GETLOCATION"))
            return;

        ArrayList<ControlBeanEvent> events = eventsByAction.get("GETLOCATION");

        if (events == null)
            return;

        for (ControlBeanEvent event : events) {

            // Unlike shouldRun, this evaluates the condition against the activity container with
            // position "-1" and makes no role check.
            if (event.getExecute_Condition() != null && StringUtils.isNotEmpty(event.getExecute_Condition())) {

                FormulaEngine formulaEngine = new FormulaEngine();

                String conditionValue = formulaEngine.buildOperandValues(validationBean.getContext().container, validationBean.getContext().controlsById, event.getExecute_Condition(), "-1");

                if (!conditionValue.equalsIgnoreCase(String.valueOf(true)))
                    continue;
            }

            // When the GPS provider is on, the activity's last known location is used. Otherwise
            // the target is still written, with an empty value.
            if (isGpsProviderOn()) {
                setLocationValue(validationBean.getContext().getLastLocation(), event);
            } else {
                Toast.makeText(validationBean.getContext(), "Unable to fetch location. Please check your location setting", Toast.LENGTH_SHORT).show();
                setLocationValue(null, event);
            }
        }

        // GETLOCATION is marked done and the chain continues with POSTFORMULA or a later action.
        setActionFlag("GETLOCATION", true);
    }

    /**
     * Calls the location service without a null check. isGpsEnabled performs the same test but
     * returns false when no LocationManager is returned.
     */
    public final boolean isGpsProviderOn() {
        LocationManager locationManager = (LocationManager) validationBean.getContext().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Takes the activity as a parameter and returns false when no LocationManager is available.
     * openPage uses it to decide whether a GPS-bound form may open.
     */
    public final boolean isGpsEnabled(MainActivity mainActivity) {
        LocationManager locationManager = (LocationManager) mainActivity.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Formats a location as latitude and longitude joined by a colon, for example 12.97:77.59, or
     * as an empty string when location is null. The text is then written into the event's control
     * according to the control's concrete type.
     */
    public final void setLocationValue(Location location, ControlBeanEvent event) {
        String value = "";
        if (location == null) {
            Toast.makeText(validationBean.getContext(), "Unable to fetch location. Please check your location setting", Toast.LENGTH_SHORT).show();
        } else {
            value = location.getLatitude() + ":" + location.getLongitude();
        }

        ControlBean picker = validationBean.getContext().controlsById.get(event.getControlId());

        if (picker instanceof LabelControl)
            ((LabelControl) picker).setLabelText(value);

        if (picker instanceof OtpTextControl)
            ((OtpTextControl) picker).setDisplayText(value);

        if (picker instanceof MapLocationControl)
            ((MapLocationControl) picker).setValue(value);

        // For a grid text control, the value goes into the child named by child_control, at the
        // grid row last clicked.
        if (picker instanceof GridTextControl) {
            setGridValue(picker, event.getChild_control(), value, validationBean.getContext().container, validationBean.getGridPositionClick());
        }

    }

    /**
     * Writes a value into grid cells, or into the control itself for label and textbox beans.
     */
    public final void setGridValue(ControlBean controlBean, String strChildControlId, String valueToSet, ViewGroup parent, String strGridPosition) {

        // A null or non-numeric position falls back to 0, the first row.
        int gridPosition = 0;
        try {
            gridPosition = Integer.parseInt(strGridPosition);
        } catch (Exception e) {
        }

        if (controlBean instanceof GridTextControl) {

            // A negative position writes every row. With child id "5" and three rows, the views
            // tagged 5grid0, 5grid1 and 5grid2 all receive the value.
            if (gridPosition < 0) {
                GridTextControl gridControl = (GridTextControl) controlBean;
                int rows = gridControl.getRows().size();
                for (int j = 0; j < rows; j++) {
                    View gridRow = parent.findViewWithTag(strChildControlId + "grid" + j);
                    if (gridRow instanceof TextView) {
                        ((TextView) gridRow).setText(valueToSet);
                    } else if (gridRow instanceof EditText) {
                        ((EditText) gridRow).setText(valueToSet);
                    }
                }
            } else {
                // A single row is addressed by the tag child id + "grid" + position, and a view
                // that is not found is left untouched.
                View gridRow = parent.findViewWithTag(strChildControlId + "grid" + gridPosition);
                if (gridRow instanceof TextView) {
                    ((TextView) gridRow).setText(valueToSet);
                } else if (gridRow instanceof EditText) {
                    ((EditText) gridRow).setText(valueToSet);
                }
            }

        } else {
            // A null bean is ignored, as is any type other than LABEL and TEXTBOX.
            if (controlBean != null) {
                if (controlBean.getControlType().equalsIgnoreCase("LABEL")) {
                    LabelControl label = (LabelControl) controlBean;
                    label.setValueText(valueToSet);
                } else if (controlBean.getControlType().equalsIgnoreCase("TEXTBOX")) {
                    OtpTextControl textBox = (OtpTextControl) controlBean;
                    textBox.setDisplayText(valueToSet);
                }
            }
        }
    }

    /**
     * Passes the GETOFFLINEDATA events and this handler to the activity's EventLoadTask.
     * setActionFlag is not called here, so this method does not start the next action.
     */
    public final void fetchOfflineData() {
        if (!eventsByAction.containsKey("GETOFFLINEDATA"))
            return;

        ArrayList<ControlBeanEvent> events = eventsByAction.get("GETOFFLINEDATA");

        validationBean.getContext().new EventLoadTask(this, events).execute();

    }

    /**
     * Runs the navigation events of the OPENPAGE bucket. Each event's own action decides between
     * opening a page, opening the map, opening a dialog and closing the current dialog.
     */
    public final void openPage() {
        if (eventsByAction == null)
            return;

        if (!eventsByAction.keySet().contains("OPENPAGE"))
            return;

        ArrayList<ControlBeanEvent> events = eventsByAction.get("OPENPAGE");

        MainActivity activity = validationBean.getContext();

        String eventTag = "";

        FormulaEngine conditionEngine = new FormulaEngine();

        // An event may finish the activity, but the loop still runs over the remaining events and
        // ends by marking OPENPAGE as done.
        for (ControlBeanEvent event : events) {

            if(!shouldRun(event, conditionEngine, rootView, activity.controlsById)) continue;

            eventTag = event.getAction();

            String controlMapping = "";
            String value = "";
            if (eventTag.equalsIgnoreCase("OPENPAGE")) {

                FormulaEngine formulaEngine = new FormulaEngine();

                // The page opens when the execute condition is null, empty or evaluates to "true".
                if (event.getExecute_Condition() == null || !StringUtils.isNotEmpty(event.getExecute_Condition()) || formulaEngine.buildOperandValues(rootView, activity.controlsById, event.getExecute_Condition(), validationBean.getGridPositionClick()).equalsIgnoreCase(String.valueOf(true))) {

                    Intent intent = new Intent(activity, MainActivity.class);

                    // The destination is the current form when the ids match, otherwise the first
                    // child form with that id. An id matching no form skips the event.
                    int destinationFormId = Integer.parseInt(event.getDestination_FormID());
                    //getting destination object from child forms arraylist or current form

                    FormBean destinationForm = null;
                    if (destinationFormId != activity.currentForm.getFormId()) {
                        for (FormBean tempForm : activity.childForms) {
                            if (tempForm.getFormId() == destinationFormId) {
                                destinationForm = tempForm;
                                break;
                            }
                        }
                    } else destinationForm = activity.currentForm;
                    if(destinationForm == null) continue;

                    intent.putExtra("SELECTED_FROM", destinationForm);
                    intent.putExtra("FORMS_BEAN_ARRAYLIST", activity.childForms);
                    // Control_Mapping holds comma-separated source:param pairs. Each source is
                    // either a control id or controlId.childId.
                    controlMapping = event.getControl_Mapping();
                    StringTokenizer stringtokenizer = new StringTokenizer(controlMapping, ",");
                    String paramsContent = "";
                    int i = 0;

                    while (stringtokenizer.hasMoreElements()) {

                        // A separator goes before every token except the first.
                        if (i != 0)
                            paramsContent += ",";
                        ++i;
                        String splittokens[] = stringtokenizer.nextElement().toString().split(":");
                        String param = splittokens[0];
                        // A source containing "anyType" is blanked, which leaves eventParent at 0
                        // for the lookup.
                        if (param.contains("anyType"))
                            param = "";

                        int eventParent = 0;
                        // For "15.2" the parent id is 15, and for "12" it is 12. A non-numeric
                        // source throws NumberFormatException.
                        if (splittokens[0].contains(".")) {
                            if (!param.equals("")) {
                                String eventP = splittokens[0].split("\\.")[0];

                                eventParent = Integer.parseInt(eventP);

                            }
                        } else {

                            if (!param.equals("")) {
                                eventParent = Integer.parseInt(splittokens[0]);

                            }
                        }

                        // Tokens whose source control is not registered in controlsById are
                        // skipped.
                        ControlBean picker = activity.controlsById.get(eventParent);
                        if (picker == null) {
                            continue;
                        }

                        // For every type except GRIDTEXT, the whole source is parsed again as the
                        // lookup id, so those sources must be bare ids.
                        if (picker.getControlType().equalsIgnoreCase("LABEL")) {
                            value = ((LabelControl) activity.controlsById.get(Integer.parseInt(splittokens[0]))).getControlValue();
                        } else if (picker.getControlType().equalsIgnoreCase("TEXTBOX")) {
                            value = ((OtpTextControl) activity.controlsById.get(Integer.parseInt(splittokens[0]))).getControlValue();
                        } else if (picker.getControlType().equalsIgnoreCase("GRID")) {
                            value = ((GridControl) activity.controlsById.get(Integer.parseInt(splittokens[0]))).getControlValue();
                        } else if (picker.getControlType().equalsIgnoreCase("GRIDTEXT")) {
                            if (splittokens[0].contains(".")) {
                                // For "15.2", this reads child 2 of grid 15 at the clicked grid
                                // position, which must be numeric.
                                value = ((GridTextControl) activity.controlsById.get(Integer.parseInt(splittokens[0].split("\\.")[0]))).findChildValue(Integer.parseInt(splittokens[0].split("\\.")[1]), Integer.parseInt(validationBean.getGridPositionClick()));

                            }
                        } else if (picker.getControlType().equalsIgnoreCase("CHART")) {
                            value = ((ChartBean) activity.controlsById.get(Integer.parseInt(splittokens[0]))).getValue();
                        } else if (picker.getControlType().equalsIgnoreCase("DROPDOWNLIST")) {
                            value = ((DropDownBean) activity.controlsById.get(Integer.parseInt(splittokens[0]))).getControlValue();
                        }

                        // Example: the mapping "12:CUST,15.2:QTY" builds "CUST:<value of
                        // 12>,QTY:<child value>", with the parameter name first in each pair.
                        paramsContent = paramsContent + splittokens[1] + ":" + value;
                    }

                    // The destination receives parameters only when at least one token produced
                    // text.
                    if (!paramsContent.isEmpty()) {
                        intent.putExtra("PARAMETERS_FOR_FORM", paramsContent);
                    }

                    // A destination whose isGps_enabled value is 2 opens directly. Any other value
                    // requires the GPS provider to be on.
                    boolean openPageAvailablity = destinationForm.isGps_enabled() == 2;

                    if (openPageAvailablity) {

                        // When the current form's BACK_MODE extra setting is "1", the current form
                        // and its title are pushed onto the static formHistory. No entry is pushed
                        // while a result is pending.
                        if (ExtraSettingParser.getValue(activity.currentForm.getExtraSettings(), "BACK_MODE").equalsIgnoreCase("1") &&
                                !activity.isResultPending()) {
                            // Save previous form details in stack
                            Pair<FormBean, String> currentFormInfo = new Pair<>(activity.currentForm, activity.getFormTitle());
                            MainActivity.formHistory.push(currentFormInfo);
                        }
                        // When a result is pending, the new page is marked as opened from a
                        // dialog.
                        if (activity.isResultPending()) {

                            intent.putExtra("fromWhere", "OPENDIALOG");

                        }
                        // The new MainActivity starts with request code 313, and this activity
                        // finishes right after.
                        activity.startActivityForResult(intent, 313);
                        activity.finish();
                    } else if (!openPageAvailablity && isGpsEnabled(activity)) {
                        // For GPS-bound destinations, the location update service starts before
                        // navigation. In this branch BACK_MODE is honoured even while a result is
                        // pending.
                        activity.startService(new Intent(activity, LocationUpdateService.class));
                        if (ExtraSettingParser.getValue(activity.currentForm.getExtraSettings(), "BACK_MODE").equalsIgnoreCase("1")) {
                            // Save previous form details in stack
                            Pair<FormBean, String> currentFormInfo = new Pair<>(activity.currentForm, activity.getFormTitle());
                            MainActivity.formHistory.push(currentFormInfo);
                        }
                        activity.startActivityForResult(intent, 313);
                        activity.finish();
                    } else {
                        // With the GPS provider off, a GPS-bound form does not open; the user only
                        // sees a message.
                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.gps_enabled_form_message), Toast.LENGTH_LONG).show();
                    }

                }

            } else if (eventTag.equalsIgnoreCase("OPENMAP")) {
                // OPENMAP acts only on a MAP control. It flags the map for refresh and then opens
                // the map screen for a result.
                int controlId = event.getControlId();
                ControlBean imageButton = activity.controlsById.get(controlId);
                if (imageButton.getControlType().equalsIgnoreCase("MAP")) {
                    MapControl mapControl = (MapControl) imageButton;
                    mapControl.setPendingRefresh(true);
                    mapControl.openMapActivityForResult();
                }

            } else if (eventTag.equalsIgnoreCase("OPENDIALOG")) {

                // A dialog differs from a page in three ways: this activity is not finished,
                // fromWhere is always "OPENDIALOG", and no history entry is pushed.
                FormulaEngine formulaEngine = new FormulaEngine();

                // The execute condition is checked again here using the clicked grid position. A
                // failed check skips only this event.
                if (event.getExecute_Condition() != null && StringUtils.isNotEmpty(event.getExecute_Condition())) {
                    if (!formulaEngine.buildOperandValues(rootView, activity.controlsById, event.getExecute_Condition(), validationBean.getGridPositionClick()).equalsIgnoreCase(String.valueOf(true)))
                        continue;
                }

                Intent intent = new Intent(activity, MainActivity.class);
                int destinationFormId = Integer.parseInt(event.getDestination_FormID());
                //getting destination object from child forms arraylist or current form

                FormBean destinationForm = null;
                if (destinationFormId != activity.currentForm.getFormId()) {
                    for (FormBean tempForm : activity.childForms) {
                        if (tempForm.getFormId() == destinationFormId) {
                            destinationForm = tempForm;
                            break;
                        }
                    }
                } else destinationForm = activity.currentForm;
                if(destinationForm == null) continue;

                intent.putExtra("SELECTED_FROM", destinationForm);
                intent.putExtra("FORMS_BEAN_ARRAYLIST", activity.childForms);
                intent.putExtra("fromWhere", "OPENDIALOG");

                controlMapping = event.getControl_Mapping();
                StringTokenizer stringtokenizer = new StringTokenizer(controlMapping, ",");
                String paramsContent = "";
                int i = 0;
                String finalValue ="";
                String filterValue = "";
                while (stringtokenizer.hasMoreElements()) {
                    if (i != 0)
                        paramsContent += ",";
                    ++i;
                    //object holding left and right value of mapping eg ,<Param>,<Control id>
                    String[] splittokens = stringtokenizer.nextElement().toString().split(":");

                    String param = "";
                    int eventParent = 0;
                    String splitTokensTemp = splittokens[0];

                    if (splitTokensTemp.contains(".")) {
                        String eventP = splitTokensTemp.split("\\.")[0];
                        param = splitTokensTemp;
                        // A source containing "anyType" resolves to id 0.
                        eventParent = (!param.contains("anyType")) ? Integer.parseInt(eventP):0;

                    } else {
                        eventParent = (!splitTokensTemp.contains("anyType")) ? Integer.parseInt(splitTokensTemp):0;
                    }

                    ControlBean parentControl = activity.controlsById.get(eventParent);

                    if (parentControl == null) {
                        continue;
                    }

                    if (parentControl.getControlType().equalsIgnoreCase("LABEL")) {
                        filterValue = ((LabelControl) activity.controlsById.get(Integer.parseInt(splittokens[0]))).getControlValue();
                    } else if (parentControl.getControlType().equalsIgnoreCase("TEXTBOX")) {
                        filterValue = ((OtpTextControl) activity.controlsById.get(Integer.parseInt(splittokens[0]))).getControlValue();
                    } else if (parentControl.getControlType().equalsIgnoreCase("DROPDOWNLIST")) {
                        filterValue = ((DropDownBean) activity.controlsById.get(Integer.parseInt(splittokens[0]))).getControlValue();
                    } else if (parentControl.getControlType().equalsIgnoreCase("GRID")) {
                        filterValue = ((GridControl) activity.controlsById.get(Integer.parseInt(splittokens[0]))).getControlValue();
                    } else if (parentControl.getControlType().equalsIgnoreCase("CHART")) {
                        filterValue = ((ChartBean) activity.controlsById.get(Integer.parseInt(splittokens[0]))).getValue();
                    } else if (parentControl.getControlType().equalsIgnoreCase("GRIDTEXT")) {
                        if (splittokens[0].contains(".")) {
                            filterValue = ((GridTextControl) activity.controlsById.get(Integer.parseInt(splittokens[0].split("\\.")[0]))).findChildValue(Integer.parseInt(splittokens[0].split("\\.")[1]), Integer.parseInt(validationBean.getGridPositionClick()));
                        }
                    }

                    // The parameter name comes first. For example, "20:REGION" with label 20
                    // showing North appends "REGION:North".
                    finalValue = splittokens[1];
                    String evalOriginal = finalValue + ":" + filterValue;
                    paramsContent = paramsContent + evalOriginal;
                }

                if (!paramsContent.isEmpty()) {
                    intent.putExtra("PARAMETERS_FOR_FORM", paramsContent);
                }

                // Uses the same isGps_enabled rule as pages: the value 2 opens the dialog
                // directly, and any other value requires GPS.
                boolean openDialogAvailability = destinationForm.isGps_enabled() == 2;

                if (openDialogAvailability) {
                    // The request code is 313, the same as for pages, but the current activity is
                    // not finished.
                    activity.startActivityForResult(intent, 313);
                } else if (!openDialogAvailability && isGpsEnabled(activity)) {
                    activity.startService(new Intent(activity, LocationUpdateService.class));
                    activity.startActivityForResult(intent, 313);
                } else {
                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.gps_enabled_form_message), Toast.LENGTH_LONG).show();
                }

            } else if (eventTag.equalsIgnoreCase("CLOSEDIALOG")) {

                // Returns values to the activity that opened this dialog. The mapping format is
                // the same, but every pair ends with a comma, including the last one, for example
                // "CUST:42,QTY:3,".
                controlMapping = event.getControl_Mapping();
                StringTokenizer stringtokenizer = new StringTokenizer(controlMapping, ",");
                String paramsContent = "";

                while (stringtokenizer.hasMoreTokens()) {
                    String splittokens[] = stringtokenizer.nextToken().split(":");

                    String param = splittokens[0];
                    if (param.contains("anyType"))
                        param = "";
                    int eventParent = 0;

                    if (splittokens[0].contains(".")) {
                        if (!param.equals("")) {
                            String eventP = splittokens[0].split("\\.")[0];
                            eventParent = Integer.parseInt(eventP);

                        }
                    } else {

                        if (!param.equals("")) {
                            eventParent = Integer.parseInt(splittokens[0]);

                        }
                    }

                    ControlBean pickerTemp = activity.controlsById.get(eventParent);

                    if (pickerTemp == null) {
                        continue;
                    }

                    if (pickerTemp.getControlType().equalsIgnoreCase("LABEL")) {
                        value = ((LabelControl) activity.controlsById.get(Integer.parseInt(splittokens[0]))).getControlValue();
                    } else if (pickerTemp.getControlType().equalsIgnoreCase("TEXTBOX")) {
                        value = ((OtpTextControl) activity.controlsById.get(Integer.parseInt(splittokens[0]))).getControlValue();
                    } else if (pickerTemp.getControlType().equalsIgnoreCase("GRID")) {
                        value = ((GridControl) activity.controlsById.get(Integer.parseInt(splittokens[0]))).getControlValue();
                    } else if (pickerTemp.getControlType().equalsIgnoreCase("CHART")) {
                        value = ((ChartBean) activity.controlsById.get(Integer.parseInt(splittokens[0]))).getValue();
                    } else if (pickerTemp.getControlType().equalsIgnoreCase("DROPDOWNLIST")) {
                        value = ((DropDownBean) activity.controlsById.get(Integer.parseInt(splittokens[0]))).getControlValue();
                    } else if (pickerTemp.getControlType().equalsIgnoreCase("GRIDTEXT")) {

                        if (splittokens[0].contains(".")) {

                            value = ((GridTextControl) activity.controlsById.get(Integer.parseInt(splittokens[0].split("\\.")[0]))).findChildValue(Integer.parseInt(splittokens[0].split("\\.")[1]), Integer.parseInt(validationBean.getGridPositionClick()));
                        }
                    }

                    String evalOriginal = splittokens[1] + ":" + value + ",";

                    paramsContent = paramsContent + evalOriginal;

                }

                // Sets result code 314 with the pairs under "text", then finishes the activity,
                // which closes the dialog.
                Intent dialogIntent = new Intent();
                dialogIntent.putExtra("text", paramsContent);
                activity.setResult(314, dialogIntent);
                activity.finish();
            }

        }

        // Marks OPENPAGE as done, and continueAfter then runs CLEARDATA if that bucket exists.
        setActionFlag("OPENPAGE", true);
    }

    /**
     * Shows or hides wrapper layouts for the HIDE bucket, which also holds VISIBLE events.
     */
    public final void applyVisibility() {

        if (!eventsByAction.containsKey("HIDE"))
            return;

        ArrayList<ControlBeanEvent> events = eventsByAction.get("HIDE");
        FormulaEngine formulaEngine = new FormulaEngine();

        for (ControlBeanEvent event : events) {
            if(!shouldRun(event, formulaEngine, rootView, validationBean.getContext().controlsById)) continue;
            int eventParentId;
            if (event.getEventParentId().contains("."))
                eventParentId = Integer.parseInt(event.getEventParentId().split("\\.")[0]);
            else
                eventParentId = Integer.parseInt(event.getEventParentId());

            String parentValue = "";

            // The lookup also runs for id 0, but its result is used only when the id is non-zero.
            ControlBean parentControl = validationBean.getContext().controlsById.get(eventParentId);

            if (eventParentId != 0) {
                String parentType;
                if (parentControl != null)
                    parentType = parentControl.getControlType();
                else parentType = "";

                // These types report their value through getControlValue, and a radio group
                // reports its selected tag instead. Any other type leaves the value empty.
                if (parentType.equalsIgnoreCase("DROPDOWNLIST")
                        || parentType.equalsIgnoreCase("LABEL")
                        || parentType.equalsIgnoreCase("TEXTBOX")
                        || parentType.equalsIgnoreCase("CHECKBOX") || parentType.equalsIgnoreCase("REPORT") || parentType.equalsIgnoreCase("CHECKBOXDROPDOWN") ) {
                    parentValue = parentControl.getControlValue();
                } else if (parentType.equalsIgnoreCase("RADIOBUTTON")) {
                    parentValue = ((RadioGroupControl) parentControl).getSelectedTag();
                }
            } else {
                parentValue = "";
            }

            // Events whose wrapper layout is not found under rootView are skipped.
            View controlParent = rootView.findViewWithTag("layout" + event.getControlId());

            if (controlParent == null) continue;
            // Without a parent control the action applies unconditionally
            if (eventParentId == 0 || event.getEventValue().equalsIgnoreCase(parentValue)) {
                // VISIBLE restores the layout, while HIDE uses GONE, so the hidden control also
                // gives up its space in the layout.
                if (event.getAction().equalsIgnoreCase("VISIBLE")) { /* hiding current control or change visibility of current element */
                    controlParent.setVisibility(View.VISIBLE);
                } else if (event.getAction().equalsIgnoreCase("HIDE")) {
                    controlParent.setVisibility(View.GONE);
                }
            }
        }
        // Marks HIDE as done, and continueAfter then starts ACTIVE, OPENPAGE or CLEARDATA.
        setActionFlag("HIDE", true);
    }

    /**
     * Evaluates every formula of each POSTFORMULA event that passes shouldRun, against rootView
     * and the event's form id.
     */
    public final void runPostFormulas() {

        if (!eventsByAction.containsKey("POSTFORMULA"))
            return;

        ArrayList<ControlBeanEvent> events = eventsByAction.get("POSTFORMULA");
        FormulaEngine formulaEngine = new FormulaEngine();

        if (events != null) {
            for (ControlBeanEvent event : events) {
                if(!shouldRun(event, formulaEngine, rootView, validationBean.getContext().controlsById)) continue;
                for (String formula : event.getFormula()) {
                    // Events on a grid child, whose control text contains a dot, run at the
                    // clicked row. The position "-1" means no row and is passed as null, as it is
                    // for non-grid events.
                    if(String.valueOf(event.getEventControl(null)).contains(".")) {
                        String strPosition = validationBean.getGridPositionClick();
                        if(strPosition.equalsIgnoreCase("-1")) strPosition = null;
                        formulaEngine.evaluateFormulas(formula,strPosition, rootView, event.getFormId(), null,null);
                    } else {
                        formulaEngine.evaluateFormulas(formula, null, rootView, event.getFormId(), null,null);
                    }
                }
            }
        }
        // Marks POSTFORMULA as done, and continueAfter then starts HIDE or a later action.
        setActionFlag("POSTFORMULA", true);
    }

    /**
     * Starts the GETDATA request; dispatchEvents passes only the first event of the bucket.
     */
    public final void fetchData(ControlBeanEvent event) {
        MainActivity activity = validationBean.getContext(); // Getting context of activity
        String url = "";
        String gridPosition = validationBean.getGridPositionClick();
        String xmlString = "";
        String strControlPosition = null;
        // For a grid child fired by SelectedIndexChanged, the click position moves back by one, so
        // 3 becomes 2 while 0 stays 0. Every other case sends the stored position unchanged.
        if (String.valueOf(event.getEventControl(null)).contains(".")) {
            if(event.getEventTag().equalsIgnoreCase("SelectedIndexChanged")) {
                int controlSelectedPosition = Integer.parseInt(validationBean.getControlClickPosition());
                if(controlSelectedPosition > 0) {
                    controlSelectedPosition = controlSelectedPosition-1;
                }
                strControlPosition = String.valueOf(controlSelectedPosition);

                xmlString = validationBean.getContext().buildRequestXml("" + event.getEventControlString(), true, strControlPosition);

            } else {
                strControlPosition = validationBean.getControlClickPosition();

                xmlString = validationBean.getContext().buildRequestXml("" + event.getEventControlString(), true, strControlPosition);

            }
        } else {
            strControlPosition = validationBean.getControlClickPosition();

            xmlString = validationBean.getContext().buildRequestXml("" + event.getEventControlString(), true, strControlPosition);
        }

        // When a connection exists, DataFetchTask receives the request XML, an empty url, the
        // event control and the grid position, together with this handler. The chain is not
        // advanced from here.
        if (NetworkUtil.isConnected(activity)) {
            try {
                // Start Background task to communicate with web services for data
                activity.new DataFetchTask(this).execute(xmlString, url, "" + event.getEventControl(), gridPosition);

            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        } else {
            // When offline, forms flagged offline with "Y" skip the warning. In both cases GETDATA
            // is marked done at once, so the chain continues without fetched data.
            if (!activity.currentForm.getIsFormOffline().equalsIgnoreCase("Y")) {
                Toast.makeText(activity, "Network Problem!! Check connection and try again.", Toast.LENGTH_SHORT).show();
            }
            setActionFlag("GETDATA", true);
        }
    }

    /**
     * Starts the next action after the one just finished, in the same order as dispatchEvents, and
     * only the first later action present runs. For example, with HIDE and OPENPAGE present,
     * finishing HIDE skips ACTIVE and calls openPage. CLEARDATA and unknown names end the chain,
     * and the subscribe and publish buckets are never reached from here.
     */
    public final void continueAfter(String action) {
        Set<String> eventKeys = eventsByAction.keySet();
        switch (action) {
            case "GETDATA":
                if (eventKeys.contains("GETOFFLINEDATA")) {
                    fetchOfflineData();
                } else if (eventKeys.contains("GETLOCATION")) {
                    fetchLocation();
                } else if (eventKeys.contains("POSTFORMULA")) {
                    runPostFormulas();
                } else if (eventKeys.contains("HIDE")) {
                    applyVisibility();
                } else if (eventKeys.contains("ACTIVE")) {
                    enableControls();
                } else if (eventKeys.contains("OPENPAGE")) {
                    openPage();
                } else if (eventKeys.contains("CLEARDATA")) {
                    clearData();
                }
                break;
            case "GETOFFLINEDATA":
                if (eventKeys.contains("GETLOCATION")) {
                    fetchLocation();
                } else if (eventKeys.contains("POSTFORMULA")) {
                    runPostFormulas();
                } else if (eventKeys.contains("HIDE")) {
                    applyVisibility();
                } else if (eventKeys.contains("ACTIVE")) {
                    enableControls();
                } else if (eventKeys.contains("OPENPAGE")) {
                    openPage();
                } else if (eventKeys.contains("CLEARDATA")) {
                    clearData();
                }
                break;
            case "GETLOCATION":
                if (eventKeys.contains("POSTFORMULA")) {
                    runPostFormulas();
                } else if (eventKeys.contains("HIDE")) {
                    applyVisibility();
                } else if (eventKeys.contains("ACTIVE")) {
                    enableControls();
                } else if (eventKeys.contains("OPENPAGE")) {
                    openPage();
                } else if (eventKeys.contains("CLEARDATA")) {
                    clearData();
                }
                break;
            case "POSTFORMULA":
                if (eventKeys.contains("HIDE")) {
                    applyVisibility();
                } else if (eventKeys.contains("ACTIVE")) {
                    enableControls();
                } else if (eventKeys.contains("OPENPAGE")) {
                    openPage();
                } else if (eventKeys.contains("CLEARDATA")) {
                    clearData();
                }
                break;
            case "HIDE":
                if (eventKeys.contains("ACTIVE")) {
                    enableControls();
                } else if (eventKeys.contains("OPENPAGE")) {
                    openPage();
                } else if (eventKeys.contains("CLEARDATA")) {
                    clearData();
                }
                break;
            case "ACTIVE":
                if (eventKeys.contains("OPENPAGE")) {
                    openPage();
                } else if (eventKeys.contains("CLEARDATA")) {
                    clearData();
                }
                break;
            case "OPENPAGE":
                if (eventKeys.contains("CLEARDATA")) {
                    clearData();
                }
                break;
        }

    }

    /**
     * Returns true when the execute condition is null or empty or evaluates to "true" without
     * regard to case, and the event's action is allowed for the current role. The condition is
     * evaluated at the clicked grid position.
     */
    public final boolean shouldRun(ControlBeanEvent event, FormulaEngine formulaEngine, ViewGroup rootView, SparseArray<ControlBean> beans) {
        boolean shouldRun = true;
        if(event.getExecute_Condition() != null && StringUtils.isNotEmpty(event.getExecute_Condition())) {
            String conditionValue = formulaEngine.buildOperandValues(rootView, beans, event.getExecute_Condition(), validationBean.getGridPositionClick());
            shouldRun = conditionValue.equalsIgnoreCase(String.valueOf(true));
        }

        boolean roleAllowed = MainActivity.isEventAllowedForRole(event);
        shouldRun = shouldRun && roleAllowed;

        return shouldRun;
    }


    /**
     * Subscribes each event's topic on the client chosen by the project's IoT client setting.
     */
    public final void subscribe(ArrayList<ControlBeanEvent> events) {
        MainActivity mainActivity = validationBean.getContext();
        boolean isVerne = MainActivity.currentProject.getIotClient().equalsIgnoreCase("VERNEMQ");

        VerneMqClient dataStore = mainActivity.getDataStore();
        LocalSubscriber localSubscriber = mainActivity.getDataLoader();
        for (ControlBeanEvent controlBeanEvent : events) {
            String controlMapping = (controlBeanEvent.getControl_Mapping() == null) ? "" : controlBeanEvent.getControl_Mapping();
            // The topic is the text between the first and second colons of Control_Mapping, so
            // "x:alerts/room1" gives "alerts/room1". A mapping without a colon gives no topic and
            // is skipped.
            String topic = controlMapping.contains(":") ? controlMapping.split(":")[1] : "";
            // When the setting selects VerneMqClient, LocalSubscriber is never used here, and the
            // reverse also holds. If the chosen client is null, nothing is subscribed.
            if(isVerne) {
                //check whether verne mq client is initialised
                if (dataStore != null && !topic.equalsIgnoreCase("")) {
                    dataStore.setSubscribeEvent(controlBeanEvent);
                    dataStore.subscribe(topic);
                }
            } else {
                if(localSubscriber != null && !topic.equalsIgnoreCase("")) {
                    localSubscriber.setSubscribeEvent(controlBeanEvent);
                    localSubscriber.subscribe(topic, mainActivity);
                }
            }
        }
    }

    /**
     * Topics are removed through the project's IoT client, using the same topic rule as subscribe.
     */
    public final void unsubscribe(ArrayList<ControlBeanEvent> events) {
        // Unlike subscribe, this prefers VerneMqClient whenever it exists, whatever the project
        // setting, and uses LocalSubscriber only when VerneMqClient is null.
        VerneMqClient dataStore = validationBean.getContext().getDataStore();
        LocalSubscriber localSubscriber = validationBean.getContext().getDataLoader();
        for (ControlBeanEvent controlBeanEvent : events) {
            String controlMapping = (controlBeanEvent.getControl_Mapping() == null) ? "" : controlBeanEvent.getControl_Mapping();
            String topic = controlMapping.contains(":") ? controlMapping.split(":")[1] : "";
            //check whether verne mq client is initialised
            if (dataStore != null && !topic.equalsIgnoreCase(""))
                dataStore.unsubscribe(topic);
            else if (localSubscriber != null && !topic.equalsIgnoreCase(""))
                localSubscriber.unsubscribe(topic);
        }
    }

    /** Runs the control's formulas and, when they pass, its events; the formulas' result. */
    public String validate(ValidationBean bean, ViewGroup root) {
        String result = evaluateFormulas(bean, root);
        if (result.equalsIgnoreCase("true")) handleEvents(root, bean);
        return result;
    }

    /**
     * Walks the collected formulas one at a time, recursing over formulaIndex. It returns "true"
     * when there are no formulas, and "false" at the first formula that yields false or EXP.
     */
    public String evaluateFormulas(ValidationBean bean, ViewGroup root) {
        if (formulaIndex == 0)
            formulas = collectFormulas(bean);

        FormulaEngine formulaEngine = new FormulaEngine();

        if (formulas != null && formulas.size() != 0 && formulaIndex < formulas.size()) {

            // An empty entry stops the walk at this index, and this call returns "true".
            if (formulas.get(formulaIndex).equalsIgnoreCase("")) {
                return String.valueOf(true);
            }

            String returnedVal = formulaEngine.evaluateFormulas(formulas.get(formulaIndex), bean.getPosition(), root, bean.getFormId(), null,null);

            if (returnedVal.equalsIgnoreCase(String.valueOf(false)) || returnedVal.equalsIgnoreCase("EXP")) {
                lastResult = String.valueOf(false);
                return String.valueOf(false);
            }
            formulaIndex++;
            lastResult = returnedVal;
            // Evaluate the remaining formulas one after another
            evaluateFormulas(bean, root);
        } else if (formulas == null) {
            lastResult = String.valueOf(true);
            return lastResult;
        } else if (formulas.size() == 0) {
            lastResult = String.valueOf(true);
            return lastResult;
        }

        // Trace with formulas "a" and "b" that yield "true" and "12": the nested call at index 2
        // finds "12", which parses as a number and becomes "true". The outer call then sees index
        // 2 equal to the size, with lastResult "true", and returns it.
        if (formulaIndex == formulas.size() && lastResult.equals(String.valueOf(true)))
            return lastResult;

        // A numeric result counts as a successful validation
        try {
            // Any parsable number, including 0, counts as passing. Non-numeric text such as
            // "false" falls through unchanged.
            Double parsed = Double.valueOf(Double.parseDouble(lastResult));

            if (parsed instanceof Double)
                lastResult = String.valueOf(true);
        } catch (Exception ex) {
        }
        return lastResult;
    }


    /**
     * Stores the run context, regroups this control's events and dispatches them for the listed
     * control types. A control id not found in the activity is dispatched too, while any unlisted
     * type does nothing.
     */
    public void handleEvents(ViewGroup rootView, ValidationBean validationBean) {
        this.validationBean = validationBean;
        this.rootView = rootView;
        this.eventsByAction = groupEventsByAction(validationBean);

        ControlBean bean = findControl(validationBean);
        if (bean == null) {
            dispatchEvents();
        } else if (bean.getControlType().equalsIgnoreCase("GRID")) {
            dispatchEvents();
        } else if (bean.getControlType().equalsIgnoreCase("MAP")) {
            dispatchEvents();
        } else if (bean.getControlType().equalsIgnoreCase("DROPDOWNLIST")) {
            dispatchEvents();
        } else if (bean.getControlType().equalsIgnoreCase("SEARCH")) {
            dispatchEvents();
        } else if (bean.getControlType().equalsIgnoreCase("BUTTON")) {
            dispatchEvents();
        } else if (bean.getControlType().equalsIgnoreCase("TEXTBOX")) {
            dispatchEvents();
        } else if (bean.getControlType().equalsIgnoreCase("RADIOBUTTON")) {
            dispatchEvents();
        } else if (bean.getControlType().equalsIgnoreCase("CHECKBOX")) {
            dispatchEvents();
        } else if (bean.getControlType().equalsIgnoreCase("FACE_SCAN")) {
            dispatchEvents();
        } else if (bean.getControlType().equalsIgnoreCase("IMAGE")) {
            dispatchEvents();
        } else if (bean.getControlType().equalsIgnoreCase("ADDBUTTON")) {

            // ADDBUTTON does not dispatch events. It gathers the values of mapped source controls
            // into a map keyed by grid child control name.
            Map<String, String> dataHashMap = new LinkedHashMap<>();
            AnimationUtils.loadAnimation(validationBean.getContext(), R.anim.anim_blink);

            AddButtonBean addToCartButton = (AddButtonBean) bean;
            // The add button's row index is used as the id of the target grid control.
            ControlBean gridControl = validationBean.getContext().controlsById.get(addToCartButton.getRowIndex());

            ArrayList<ChieldControlBean> chieldControlBeans = new ArrayList<>();
            // While an add to cart is pending, the child list stays empty, so no values are
            // gathered.
            if(!validationBean.getContext().addToCartPending) {
                chieldControlBeans = gridControl.getChildControl();
            }

            ArrayList<String> stringArrayList = new ArrayList<>();
            // eventList was filled by collectFormulas during validate and holds every event of the
            // bean. The condition below picks this button's events.
            for (int counter = 0; counter < eventList.size(); counter++) {

                String addCondition[] = new String[2];
                ControlBeanEvent event = eventList.get(counter);
                ArrayList<String> controlMappings = event.getMapping();

                // Uses only click or add-to-cart events that belong to the current form and to
                // this button and that carry usable mappings.
                if ((event.getEventTag().equalsIgnoreCase("On Button Click")  || event.getEventTag().equalsIgnoreCase("Add To Cart"))
                        && event.getFormId() == validationBean.getContext().currentForm.getFormId()
                        && isMeaningful(controlMappings) && event.getEventControl() == bean.getControlId()) {

                    for (int cc = 0; cc < chieldControlBeans.size(); cc++) {

                        for (int mappingI = 0; mappingI < controlMappings.size(); mappingI++) {
                            String controlMapping = controlMappings.get(mappingI);

                            // Each mapping has the form childId:x:sourceId, and its middle field
                            // is not read. The source may carry a suffix, as in "30.TEXT".
                            String mappings[] = controlMapping.split(":");
                            // A dotted source keeps its suffix in addCondition[1]. An undotted
                            // source sets the activity's isRefreshing flag, which makes dropdowns
                            // store their control value.
                            if (mappings[2].contains(".")) {
                                addCondition = mappings[2].split("\\.");
                                mappings[2] = addCondition[0];
                            } else {
                                validationBean.getContext().isRefreshing = true;
                            }

                            ChieldControlBean chieldControlBean = chieldControlBeans.get(cc);
                            if (chieldControlBean.getControlId() == Integer.parseInt(mappings[0])) {
                                // Source 0 stores an empty value for the child and sets the
                                // activity's isCancelled flag.
                                if (Integer.parseInt(mappings[2]) == 0) {
                                    dataHashMap.put(chieldControlBeans.get(cc).getControlName(), "");

                                    validationBean.getContext().isCancelled = true;

                                } else {
                                    if (validationBean.getContext().controlsById.get(Integer.parseInt(mappings[2])).getControlType().equalsIgnoreCase("LABEL")) {
                                        TextView textView = (TextView) rootView.findViewById(Integer.parseInt(mappings[2]));
                                        dataHashMap.put(chieldControlBean.getControlName(), textView.getText().toString());
                                    } else if (validationBean.getContext().controlsById.get(Integer.parseInt(mappings[2])).getControlType().equalsIgnoreCase("RFID")) {

                                        // The RFID text lives in an EditText stored on the view
                                        // under the SECONDARY_VIEW tag key.
                                        View rfidView = rootView.findViewById(Integer.parseInt(mappings[2]));
                                        View rfidText = (View) rfidView.getTag(R.id.SECONDARY_VIEW);
                                        String rfidValue = ((EditText) rfidText).getText().toString();
                                        dataHashMap.put(chieldControlBean.getControlName(), rfidValue);

                                    } else if (validationBean.getContext().controlsById.get(Integer.parseInt(mappings[2])).getControlType().equalsIgnoreCase("DROPDOWNLIST")) {


                                        Spinner spinner = (Spinner) rootView.findViewById(Integer.parseInt(mappings[2]));
                                        // A dropdown still showing "--Select--" or empty text adds
                                        // nothing. Otherwise the suffix TEXT stores the shown
                                        // item, and any other suffix stores the control value.
                                        if (!spinner.getSelectedItem().toString().equals("--Select--")
                                                && StringUtils.isNotEmpty(spinner.getSelectedItem().toString())) {
                                            String value = validationBean.getContext().controlsById.get(Integer.parseInt(mappings[2])).getControlValue();
                                            if (!validationBean.getContext().isRefreshing) {
                                                if (addCondition[1].equalsIgnoreCase("TEXT")) {
                                                    dataHashMap.put(chieldControlBean.getControlName(), spinner.getSelectedItem().toString());
                                                } else
                                                    dataHashMap.put(chieldControlBean.getControlName(), value);
                                            } else
                                                dataHashMap.put(chieldControlBean.getControlName(), value);
                                        }

                                    } else if (validationBean.getContext().controlsById.get(Integer.parseInt(mappings[2])).getControlType().equalsIgnoreCase("TEXTBOX")) {
                                        EditText txt = (EditText) rootView.findViewById(Integer.parseInt(mappings[2]));
                                        if (txt.length() == 0) {
                                            dataHashMap.put(chieldControlBean.getControlName(), "");
                                        } else
                                            dataHashMap.put(chieldControlBean.getControlName(), txt.getText().toString());

                                    } else if (validationBean.getContext().controlsById.get(Integer.parseInt(mappings[2])).getControlType().equalsIgnoreCase("RADIOBUTTON")) {
                                        RadioGroup radioGroup = (RadioGroup) rootView.findViewById(Integer.parseInt(mappings[2]));

                                        // With no button checked, the stored value is empty.
                                        int selectedId = radioGroup.getCheckedRadioButtonId();
                                        RadioButton checkedButton = (RadioButton) radioGroup.findViewById(selectedId);
                                        String val = (checkedButton != null) ? checkedButton.getText().toString() : "";
                                        dataHashMap.put(chieldControlBean.getControlName(), val);

                                    } else if (validationBean.getContext().controlsById.get(Integer.parseInt(mappings[2])).getControlType().equalsIgnoreCase("CHECKBOX")) {
                                        // Checkboxes sit in the first child of the control's
                                        // layout, and checked labels are joined with commas, for
                                        // example "Red,Blue".
                                        LinearLayout llChild = (LinearLayout) rootView.findViewById(Integer.parseInt(mappings[2]));

                                        LinearLayout linearLayout = (LinearLayout) llChild.getChildAt(0);
                                        String selectedCheckBoxValue = "";

                                        for (int i = 0; i < linearLayout.getChildCount(); i++) {

                                            View container = linearLayout.getChildAt(i);
                                            if (container instanceof CheckBox) {
                                                CheckBox checkBox = (CheckBox) container;
                                                if (checkBox.isChecked()) {
                                                    selectedCheckBoxValue += ((selectedCheckBoxValue.equals("")) ? "" : ",") + checkBox.getText().toString();
                                                }
                                            }

                                            dataHashMap.put(chieldControlBean.getControlName(), selectedCheckBoxValue);
                                        }

                                    }
                                }
                            }

                        }
                    }
                }


            }

        } else if (bean.getControlType().equalsIgnoreCase("CHART")) {
            dispatchEvents();
        } else if (bean.getControlType().equalsIgnoreCase("GRIDTEXT")) {
            dispatchEvents();
        } else if (bean.getControlType().equalsIgnoreCase("LOCATION")) {
            dispatchEvents();
        }
        else if (bean.getControlType().equalsIgnoreCase("SAVEBUTTON")) {
            dispatchEvents();
        } else if (bean.getControlType().equalsIgnoreCase("RATING")) {
            dispatchEvents();
        }

    }

    /**
     * Starts the first action present in chain order; the rest follow through setActionFlag. The
     * SUBSCRIBE, UNSUBSCRIBE, PUBLISH and UNPUBLISH buckets run only when no chained action
     * exists, and at most one of them runs.
     */
    public final void dispatchEvents() {

        Set<String> eventKeys = eventsByAction.keySet();

        // When navigation is configured together with PUBLISH or UNPUBLISH, the sharing schedule
        // is applied here, because the chain below never reaches those buckets.
        if (eventKeys.contains("OPENPAGE") && eventKeys.contains("PUBLISH"))
            TrackingScheduler.applySharingSchedule(validationBean.getContext(), "PUBLISH");
        else if (eventKeys.contains("OPENPAGE") && eventKeys.contains("UNPUBLISH"))
            TrackingScheduler.applySharingSchedule(validationBean.getContext(), "UNPUBLISH");

        if (eventKeys.contains("GETDATA")) {
            fetchData(eventsByAction.get("GETDATA").get(0));
            //GETDATA will always be first action
        } else if (eventKeys.contains("GETOFFLINEDATA")) {
            fetchOfflineData();
        } else if (eventKeys.contains("GETLOCATION")) {
            fetchLocation();
        } else if (eventKeys.contains("POSTFORMULA")) {
            runPostFormulas();
        } else if (eventKeys.contains("HIDE")) {
            applyVisibility();
        } else if (eventKeys.contains("ACTIVE")) {
            enableControls();
        } else if (eventKeys.contains("OPENPAGE")){
            openPage();
        } else if (eventKeys.contains("CLEARDATA")) {
            clearData();
        } else if (eventKeys.contains("SUBSCRIBE")) {
            subscribe(eventsByAction.get("SUBSCRIBE"));
        } else if (eventKeys.contains("UNSUBSCRIBE")) {
            unsubscribe(eventsByAction.get("UNSUBSCRIBE"));
        } else if (eventKeys.contains("PUBLISH")) {
            onPublish(eventsByAction.get("PUBLISH"));
        } else if (eventKeys.contains("UNPUBLISH")) {
            onUnpublish(eventsByAction.get("UNPUBLISH"));
        }
    }

    /**
     * Sorts the bean's events for this control into buckets by action.
     */
    public final Map<String, ArrayList<ControlBeanEvent>> groupEventsByAction(ValidationBean validationBean) {

        Iterator<ControlBeanEvent> eventIterator = validationBean.getBeanEventArrayList().iterator();

        Map<String, ArrayList<ControlBeanEvent>> events = new HashMap<>();

        ArrayList<ControlBeanEvent> getDataEvents = new ArrayList<>();
        ArrayList<ControlBeanEvent> getOfflineData = new ArrayList<>();
        ArrayList<ControlBeanEvent> postFormulas = new ArrayList<>();
        ArrayList<ControlBeanEvent> hide = new ArrayList<>(); //including visible too
        ArrayList<ControlBeanEvent> enable = new ArrayList<>(); // including disable
        ArrayList<ControlBeanEvent> openPage = new ArrayList<>(); //including open dialog too
        ArrayList<ControlBeanEvent> clearData = new ArrayList<>();
        ArrayList<ControlBeanEvent> subscribe = new ArrayList<>();
        ArrayList<ControlBeanEvent> unsubscribe = new ArrayList<>();
        ArrayList<ControlBeanEvent> publish= new ArrayList<>();
        ArrayList<ControlBeanEvent> unpublish = new ArrayList<>();
        ArrayList<ControlBeanEvent> getLocation = new ArrayList<>();

        int childControlId = validationBean.getChildControlId();

        while(eventIterator.hasNext()) {
            ControlBeanEvent event = eventIterator.next();
            // A positive child control id limits events to that child, and a form id of 0 accepts
            // any form. The event control must equal the bean's control id, and the role must
            // allow the event.
            if(childControlId > 0 && event.getEventChildControl() != childControlId) continue;
            if(validationBean.getFormId() !=0 && validationBean.getFormId()!= event.getFormId()) continue;
            if(!(event.getEventControl() == validationBean.getControlId())) continue;
            if(!MainActivity.isEventAllowedForRole(event)) continue;

            // Actions are matched after upper-casing, so "hide" and "Hide" land in the same
            // bucket. Unknown actions are dropped.
            switch (event.getAction().toUpperCase()) {
                case "GETDATA":
                    getDataEvents.add(event);
                    break;
                case "GETOFFLINEDATA":
                    getOfflineData.add(event);
                    break;
                case "POSTFORMULA":
                    postFormulas.add(event);
                    break;
                case "HIDE":
                    hide.add(event);
                    break;
                case "VISIBLE":
                    hide.add(event);
                    break;
                case "INACTIVE":
                    enable.add(event);
                    break;
                case "ACTIVE":
                    enable.add(event);
                    break;
                case "OPENPAGE":
                    openPage.add(event);
                    break;
                case "OPENDIALOG":
                    openPage.add(event);
                    break;
                case "CLEARDATA":
                    clearData.add(event);
                    break;
                case "SUBSCRIBE":
                    subscribe.add(event);
                    break;
                case "CLOSEDIALOG":
                    openPage.add(event);
                    break;
                case "OPENMAP":
                    openPage.add(event);
                    break;
                case "UNPUBLISH":
                    unpublish.add(event);
                    break;
                case "UNSUBSCRIBE":
                    unsubscribe.add(event);
                    break;
                case "PUBLISH":
                    publish.add(event);
                    break;
                case "GETLOCATION":
                    getLocation.add(event);
                    break;
            }

        }

        // Only non-empty buckets become keys, and every containsKey check elsewhere relies on
        // this.
        if (getDataEvents.size() > 0) {
            events.put("GETDATA", getDataEvents);
        }
        if (getOfflineData.size() > 0) {
            events.put("GETOFFLINEDATA", getOfflineData);
        }
        if (postFormulas.size() > 0) {
            events.put("POSTFORMULA", postFormulas);
        }
        if (hide.size() > 0) {
            events.put("HIDE", hide);
        }
        if (enable.size() > 0) {
            events.put("ACTIVE", enable);
        }
        if (openPage.size() > 0) {
            events.put("OPENPAGE", openPage);
        }
        if (clearData.size() > 0) {
            events.put("CLEARDATA", clearData);
        }
        if (subscribe.size() > 0) {
            events.put("SUBSCRIBE", subscribe);
        }
        if (unsubscribe.size() > 0) {
            events.put("UNSUBSCRIBE", unsubscribe);
        }
        if (publish.size() > 0) {
            events.put("PUBLISH", publish);
        }
        if (unpublish.size() > 0) {
            events.put("UNPUBLISH", unpublish);
        }
        if (getLocation.size() > 0) {
            events.put("GETLOCATION", getLocation);
        }

        return events;
    }

    /**
     * Builds the deduplicated formula list for the bean's control. It ignores POSTFORMULA events
     * and any event whose formula list contains an "anyType{}" entry or an empty entry.
     */
    public final ArrayList<String> collectFormulas(ValidationBean validationBean) {
        int i =  0;
        eventList = validationBean.getBeanEventArrayList();
        uniqueFormulas = new ArrayList<>();
        ArrayList<String> allFormulas = new ArrayList<>();
        for (i = 0; i < eventList.size(); i++) {
            if (!eventList.get(i).getAction().equalsIgnoreCase("POSTFORMULA")) {
                // An event control such as "14.0" matches on the control id. "14.3" matches when
                // the bean's child control id is 3, without comparing the part before the dot.
                if (eventList.get(i).getEventControlString().contains(".")) {
                    String dotContent[] = eventList.get(i).getEventControlString().split("\\.");
                    if (dotContent[1].equalsIgnoreCase("0")) {
                        if (eventList.get(i).getEventControl() == validationBean.getControlId() && !eventList.get(i).getFormula().contains("anyType{}") && !eventList.get(i).getFormula().contains("")) {
                            allFormulas.addAll(eventList.get(i).getFormula());
                        }
                    } else {

                        if (dotContent[1].equalsIgnoreCase(String.valueOf(validationBean.getChildControlId())) && !eventList.get(i).getFormula().contains("anyType{}") && !eventList.get(i).getFormula().contains("")) {
                            allFormulas.addAll(eventList.get(i).getFormula());
                        }
                    }

                } else if (eventList.get(i).getEventControl() == validationBean.getControlId() && !eventList.get(i).getFormula().contains("anyType{}") && !eventList.get(i).getFormula().contains("")) {
                    allFormulas.addAll(eventList.get(i).getFormula());
                }

            }
        }

        // Duplicates are removed while keeping first-occurrence order, so a, b, a becomes a, b.
        for (String formula : allFormulas) {
            if (!uniqueFormulas.contains(formula)) {
                uniqueFormulas.add(formula);
            }
        }
        return uniqueFormulas;
    }

    /**
     * Returns false for null, for an empty list, for a single "anyType{}" entry and for any list
     * whose toString is "[]", which a list holding one empty string also produces.
     */
    public final boolean isMeaningful(ArrayList<String> controlMappings) {
        boolean isValidList = false;
        if (controlMappings == null) {
            return isValidList;
        }

        if (controlMappings.size() == 0) {
            return isValidList;
        }

        if (controlMappings.toString().equalsIgnoreCase("[anyType{}]")) {
            return isValidList;

        }
        if (controlMappings.toString().equalsIgnoreCase("[]")) {
            return isValidList;

        }
        return true;

    }

    /**
     * Searches the activity's controls in order and returns the first with a matching id, or null
     * when none matches.
     */
    public final ControlBean findControl(ValidationBean validationBean) {
        ArrayList<ControlBean> controls = validationBean.getContext().controls;

        for (int i = 0; i < controls.size(); i++) {
            if (validationBean.getControlId() == controls.get(i).getControlId())
                return controls.get(i);
        }
        return null;
    }

    /**
     * Records completion only for actions that have a bucket, then always calls continueAfter, so
     * the next action runs inside this call before it returns. Returns done when the flag is
     * recorded, otherwise false.
     */
    public boolean setActionFlag(String action, boolean done) {
        if (actionDone == null)
            actionDone = new HashMap<>();

        boolean wasRunning = false;

        if (eventsByAction != null && eventsByAction.keySet().contains(action)) {
            actionDone.put(action, done);
            wasRunning = actionDone.get(action);
        }

        continueAfter(action);

        return wasRunning;
    }
}
