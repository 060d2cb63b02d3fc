package com.fentalix.datadesignstudio;

import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import com.google.gson.Gson;
import com.fentalix.backgroundservice.tracking.TrackingScheduler;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.ControlBeanEvent;
import com.fentalix.java_beans.FormBean;
import com.fentalix.java_beans.ProjectBean;
import com.fentalix.java_beans.SurveyDataBean;
import com.fentalix.java_beans.ValidationBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;
import unnamed.AppPreferenceStore;
import unnamed.BaseActivity;
import unnamed.ButtonLayoutControl;
import unnamed.ChartBean;
import unnamed.ControlEventHandler;
import unnamed.DateSelectorControl;
import unnamed.DropdownControl;
import unnamed.ErrorLogger;
import unnamed.ExtraSettingParser;
import unnamed.FormActionListener;
import unnamed.FormEventCallback;
import unnamed.FormResultCallback;
import unnamed.FormulaEngine;
import unnamed.LabelControl;
import unnamed.OfflineFormsDbManager;
import unnamed.OtpTextControl;
import unnamed.PermissionHelper;
import unnamed.ReportFormatControl;
import unnamed.RfidControl;
import unnamed.StringUtils;

public class MainActivity extends BaseActivity implements
        View.OnTouchListener, FormActionListener, FormEventCallback,
        FormResultCallback, PermissionHelper.ResultListener,
        PermissionHelper.RationaleListener {

    public static Integer permissionRequestCode = 125;

    /**
     * Holds the current form's controls keyed by control id. Event mappings and parent ids are
     * resolved against it.
     */
    public final SparseArray<ControlBean> controlsById = new SparseArray<>();

    public static ProjectBean currentProject;
    public static String projectId = "";

    public static AppPreferenceStore sessionHelper;
    public FormBean currentForm;
    public ArrayList<FormBean> childForms;
    public static ProgressDialog progressDialog;

    public ArrayList<ControlBeanEvent> controlEvents;

    public ViewGroup container;

    /**
     * Each entry pairs a form with the title it had, pushed when leaving a form whose BACK_MODE is
     * "1".
     */
    public static Stack<Pair<FormBean, String>> formHistory = new Stack<>();

    public OfflineFormsDbManager formHelper;

    public static boolean isBusy3 = false;

    public String inputXml;
    public String lastSelectedValue;
    public String requestXml = "";
    public String gpsCoordinates = "";


    public final void handleButtonEvents(final int controlId) {

        // Control values are saved before any event runs, so actions that leave the screen do not
        // lose the entered data.
        formHelper.saveControlValues(String.valueOf(controlId), String.valueOf(currentForm.getFormId()), "", controlsById);

        Map<String, ControlBeanEvent> map = new HashMap<>();

        for (ControlBeanEvent event : controlEvents) {
            if (event.getEventControl() == controlId) {

                // Only events on SAVEBUTTON or UPDATEBUTTON controls are collected. They are keyed
                // by action, so a later event with the same action replaces an earlier one.
                if (controlsById.get(controlId).getControlType().equalsIgnoreCase("SAVEBUTTON") || controlsById.get(controlId).getControlType().equalsIgnoreCase("UPDATEBUTTON")) {

                    map.put(event.getAction(), event);
                }
            }
        }

        if (map.containsKey("UNSUBSCRIBE") || map.containsKey("SUBSCRIBE")) {

            ValidationBean validationBean = createValidationBean();

            // When both are present, UNSUBSCRIBE takes precedence over SUBSCRIBE.
            ControlBeanEvent subscriptionEvent = map.get("UNSUBSCRIBE");

            if (subscriptionEvent == null) {
                subscriptionEvent = map.get("SUBSCRIBE");
            }

            ControlBean controlBean = controlsById.get(subscriptionEvent.getEventControl());

            if (controlBean != null) {
                validationBean.setControlId(controlBean.getControlId());
            } else
                validationBean.setControlId(-1);

            validationBean.setControlBean(controlBean);

            ControlEventHandler eventHandler = new ControlEventHandler();

            validationBean.setContext(MainActivity.this);
            String getExecute = eventHandler.evaluate(validationBean, container);

            if (getExecute.equalsIgnoreCase("true")) {
                eventHandler.execute(container, validationBean);
            }

        }
        if (map.containsKey("PUBLISH") || map.containsKey("UNPUBLISH")) {
            ValidationBean validationBean = createValidationBean();
            // When both are present, PUBLISH takes precedence over UNPUBLISH.
            ControlBeanEvent publishMap = map.get("PUBLISH");

            if (publishMap == null) {
                publishMap = map.get("UNPUBLISH");
            }

            ControlBean controlBean = controlsById.get(publishMap.getEventControl());

            if (controlBean != null) {
                validationBean.setControlId(controlBean.getControlId());
            } else
                validationBean.setControlId(-1);

            validationBean.setControlBean(controlBean);

            ControlEventHandler eventHandler = new ControlEventHandler();
            String getExecute = eventHandler.evaluate(validationBean, container);

            if (getExecute.equalsIgnoreCase("true")) {

                String mappingTask = publishMap.getControl_Mapping() == null ? "" : publishMap.getControl_Mapping();

                if (mappingTask.contains(":")) {
                    String[] parts = mappingTask.split(":");
                    String taskId = parts[1];
                }
                // The schedule is chosen by the action name, PUBLISH or UNPUBLISH, and runs only
                // when the evaluation returned "true", in any case.
                TrackingScheduler.applySharingSchedule(MainActivity.this, publishMap.getAction());
            }
        }

        // This second pass handles navigation events in controlEvents order. It runs after the
        // subscription and publish handling above, and every matching event is processed, not just
        // the last one per action.
        for (ControlBeanEvent event : controlEvents) {
            if (event.getEventControl() == controlId) {

                if (controlsById.get(controlId).getControlType().equalsIgnoreCase("SAVEBUTTON") || controlsById.get(controlId).getControlType().equalsIgnoreCase("UPDATEBUTTON")) {

                    String controlMapData;

                    switch (event.getAction()) {
                        case "OPENPAGE":
                            // A null or empty condition runs the action unconditionally. Otherwise
                            // only a case-insensitive "true" from the formula lets the action run.
                            if (event.getExecute_Condition() != null) {
                                if (StringUtils.isNotEmpty(event.getExecute_Condition())) {
                                    FormulaEngine formulaEngine = new FormulaEngine();
                                    String exeCutionResult = formulaEngine.evaluate(container, controlsById, event.getExecute_Condition(), "-1");
                                    if (!exeCutionResult.equalsIgnoreCase("true")) {
                                        break;
                                    }
                                }
                            }
                            Intent wardIntent = new Intent(this, MainActivity.class);
                            FormBean selectedForm = null;

                            String targetFormIdStr = event.getDestination_FormID();
                            // A non-numeric destination form id throws NumberFormatException here.
                            int targetFormId = Integer.parseInt(targetFormIdStr);

                            // A target equal to the current form reuses currentForm. Otherwise
                            // childForms is searched, and if no form matches, the intent carries
                            // neither form extra.
                            if (targetFormId != currentForm.getFormId()) { // If the target form is NOT the current one
                                for (FormBean form : childForms) {
                                    if (form.getFormId() == targetFormId) {
                                        selectedForm = form;
                                        break;
                                    }
                                }
                            } else {
                                selectedForm = currentForm;
                            }


                            if (selectedForm != null) { // Check if a target form was found
                                wardIntent.putExtra("SELECTED_FROM", selectedForm);
                                wardIntent.putExtra("FORMS_BEAN_ARRAYLIST", childForms);
                            }


                            // BACK_MODE "1" records the current form and its title so it can be
                            // returned to.
                            String back = ExtraSettingParser.getValue(currentForm.getExtraSettings(), "BACK_MODE");

                            if (back.equalsIgnoreCase("1")) {

                                // formHistory is static, so this entry outlives the finish() below
                                // and stays visible to the next MainActivity instance.
                                Pair<FormBean, String> pair = new Pair<>(currentForm, getFormTitle());
                                formHistory.push(pair);
                            }
                            String mapping = event.getControl_Mapping();
                            // The mapping is a comma list of "sourceControlId:targetKey" pairs,
                            // and a null mapping makes StringTokenizer throw. For example,
                            // "12:5,14:7" with control values "A" and "B" gives "5:A,7:B".
                            StringTokenizer stringTokenizer = new StringTokenizer(mapping, ",");
                            int firstEvent = 0;
                            String mappingResult = "";
                            while (stringTokenizer.hasMoreElements()) {
                                // The separator is added before the entry is checked, so an entry
                                // without exactly one colon is dropped but still leaves a comma.
                                // For example, "12:5,x" gives "5:A,".
                                if (firstEvent != 0) {
                                    mappingResult += ",";
                                }
                                firstEvent++;
                                String someString = (String) stringTokenizer.nextElement();
                                String[] parts = someString.split(":");

                                if (parts.length == 2) {
                                    int controlId1 = Integer.parseInt(parts[0]);
                                    ControlBean targetCtrl = controlsById.get(controlId1);
                                    String value = targetCtrl.getControlValue();
                                    mappingResult += parts[1] + ":" + value;
                                }

                            }

                            if (!mappingResult.isEmpty())
                                wardIntent.putExtra("PARAMETERS_FOR_FORM", mappingResult);

                            wardIntent.putExtra("onDialogReturn", false);
                            finish();
                            startActivity(wardIntent);
                            break;

                        case "CLOSEDIALOG":

                            if (event.getExecute_Condition() != null) {
                                if (StringUtils.isNotEmpty(event.getExecute_Condition())) {
                                    FormulaEngine formulaEngine = new FormulaEngine();
                                    String exeCutionResult = formulaEngine.evaluate(container, controlsById, event.getExecute_Condition(), "-1");
                                    if (!exeCutionResult.equalsIgnoreCase("true")) {
                                        break;
                                    }
                                }
                            }

                            String mappingForDialog = event.getControl_Mapping();
                            StringTokenizer stringTokenizer2 = new StringTokenizer(mappingForDialog, ",");
                            Map<Integer, String> columnMap = new HashMap<>();
                            int firstEvent2 = 0;
                            String mappingResult2 = "";
                            while (stringTokenizer2.hasMoreElements()) {
                                if (firstEvent2 != 0) {
                                    mappingResult2 += ",";
                                }
                                firstEvent2++;
                                String someString = (String) stringTokenizer2.nextElement();
                                String[] parts = someString.split(":");

                                if (parts.length == 2) {
                                    int controlId1 = Integer.parseInt(parts[0]);
                                    ControlBean targetCtrl = controlsById.get(controlId1);
                                    String value = targetCtrl.getControlValue();


                                    mappingResult2 += parts[1] + ":" + value;
                                    // The target key must parse as an integer here. A repeated key
                                    // keeps only its last value in columnMap, but every occurrence
                                    // stays in the text extra.
                                    columnMap.put(Integer.valueOf(parts[1]), value);


                                }
                            }
                            Gson gson = new Gson();
                            // Gson writes the Integer keys as JSON object names, so {5="A"}
                            // becomes {"5":"A"}.
                            controlMapData = gson.toJson(columnMap);
                            Intent intent = new Intent();
                            intent.putExtra("text", mappingResult2);
                            intent.putExtra("controlMapData", controlMapData);
                            // The joined mapping text and its JSON form are both returned to the
                            // caller before this screen closes.
                            setResult(RESULT_OK, intent);
                            finish();
                            break;
                    }
                }
            }
        }

        try {
            // Runs after all event handling, so a layout flagged for reset is cleared only once
            // its actions have been dispatched. Any exception here is only printed.
            ControlBean controlBean = controlsById.get(controlId);
            if (controlBean instanceof ButtonLayoutControl) {
                ButtonLayoutControl layoutControl = (ButtonLayoutControl) controlBean;
                if (layoutControl.pendingReset) {
                    layoutControl.reset();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPermissionDenied(int requestCode) {
        // Only the denial of this request code shows the message and closes the screen. Other
        // codes are ignored.
        if (requestCode == permissionRequestCode) {
            showToast(getResources().getString(com.fentalix.ATTENDANCE.R.string.permission_denied));
            finish();
        }
    }

    @Deprecated
    public String buildEventRequestXml(String eventId, String dataFormId, String dataSourceId) {

        container = (ViewGroup) findViewById(com.fentalix.ATTENDANCE.R.id.container);

        String eventRequestXml;

        ControlBeanEvent controlBeanEvent = null;

        // Only the event whose owner matches dataFormId and whose event control matches eventId is
        // used. Both ids must be numeric strings. If nothing matches, an empty string is returned
        // and the fields are left as they were.
        for (ControlBeanEvent event : controlEvents) {

            if (event.getControlId() == Integer.parseInt(dataFormId)) {
                if (event.getEventControl() == Integer.parseInt(eventId)) {

                    controlBeanEvent = event;
                    String eventParentId = controlBeanEvent.getEventParentId();
                    String parents[] = eventParentId.split(",");

                    eventRequestXml = "<?xml version=\"1.0\"?>" + "<Request LOCATION=\"" + gpsCoordinates + "\">";
                    eventRequestXml += "<Company Company_Id=\"" + sessionHelper.getCompanyId(projectId) + "\" />";
                    eventRequestXml += "<Project Project_Id=\"" + projectId + "\" />";
                    eventRequestXml += "<User User_Id=\"" + sessionHelper.getUserId(projectId) + "\" />";
                    eventRequestXml += "<IUVLogin IUVLogin_Id=\" " + sessionHelper.getLoginId() + "\" />";
                    eventRequestXml += "<ROLE ROLE_ID=\"" + sessionHelper.getRoleId(projectId) + "\" />";

                    eventRequestXml += "<Child Control_Id=\"" + dataFormId + "\" />";
                    eventRequestXml += "<Event Control_Id=\"" + eventId + "\" />";
                    // A second request in another format is kept in requestXml as a side effect.
                    // The parent values collected below are appended to it.
                    requestXml = "<?xml version=\"1.0\"?>" + "<REQUEST VERSION = \"2.0\"" + " COMPANY_ID=\"" + sessionHelper.getCompanyId(projectId) + "\" EVENTCONTROLID=\"" + eventId + "\""
                            + " PROJECT_ID=\"" + projectId + "\""
                            + " USERID=\"" + sessionHelper.getUserId(projectId) + "\""
                            + " LOCATION=\"" + gpsCoordinates + "\">";

                    inputXml = "";
                    lastSelectedValue = "";

                    for (int s = 0; s < parents.length; s++) {
                        // A parent id of "0" means the event has no parents, so no Parent elements
                        // are added.
                        if (!controlBeanEvent.getEventParentId().equals("0")) {
                            // The id is parsed outside the try, so a non-numeric parent id throws
                            // out of the method instead of being logged.
                            int controlParentId = Integer.parseInt(parents[s]);

                            ControlBean pBean = controlsById.get(controlParentId);
                            // A missing parent control or a control of an unexpected class is
                            // logged, and the loop goes on with the next parent.
                            try {



                                switch (pBean.getControlType()) {

                                    case "DROPDOWNLIST":
                                        DropdownControl dBean = (DropdownControl) controlsById.get(controlParentId);
                                        // DROPDOWNLIST, TEXTBOX, LABEL and REPORT assign inputXml
                                        // instead of appending to it. Anything collected from
                                        // earlier parents is therefore replaced.
                                        inputXml = dBean.createInputXml(this, container, controlParentId);
                                        break;

                                    case "TEXTBOX":
                                        OtpTextControl tBean = (OtpTextControl) controlsById.get(controlParentId);
                                        inputXml = tBean.createInputXml(this, container, controlParentId);
                                        break;

                                    case "LABEL":
                                        LabelControl controlBean = (LabelControl) controlsById.get(controlParentId);
                                        inputXml = controlBean.createInputXml(this, container, controlParentId);
                                        break;

                                    case "CHART":
                                        ChartBean cBean = (ChartBean) controlsById.get(controlParentId);
                                        // CHART and DATESELECTOR write straight into the request,
                                        // so their elements come before everything collected in
                                        // inputXml.
                                        eventRequestXml += "<Parent Control_Id=\"" + controlParentId + "\" Value=\"" + "" + "\" XValue=\"" + cBean.getXValue() + "\" YValue=\"" + cBean.getYValue() + "\" ZValue=\"" + cBean.getZValue() + "\" Data_Form_Id=\"" + "" + "\" />";
                                        break;

                                    case "GRIDTEXT":
                                        // Grid parents send the dataSourceId argument as their
                                        // value, not a value read from the control.
                                        String valueGrid = dataSourceId;

                                        inputXml += "<Parent Control_Id=\"" + controlParentId + "\" Value=\"" + valueGrid + "\" />";

                                        lastSelectedValue += "<PARENTS>" + "<PARENT>" + "<ID>" + controlParentId + "</ID>" + "<VALUE>" + valueGrid + "</VALUE>" + "<DATASOURCEID>" + "" + "</DATASOURCEID>" + "</PARENT>" + "</PARENTS>";

                                        break;
                                    case "GRID":
                                        String valueGridSelect = dataSourceId;

                                        // A grid named SHOW_GRID also sends its form id and is
                                        // left out of lastSelectedValue.
                                        if (controlsById.get(controlParentId).getControlName().equalsIgnoreCase("SHOW_GRID")) {

                                            inputXml += "<Parent Control_Id=\"" + controlParentId + "\" Value=\"" + valueGridSelect + "\" Data_Form_Id=\"" + controlsById.get(controlParentId).getFormId() + "\" />";

                                        } else {

                                            inputXml += "<Parent Control_Id=\"" + controlParentId + "\" Value=\"" + valueGridSelect + "\" />";

                                            lastSelectedValue += "<PARENTS>" + "<PARENT>" + "<ID>" + controlParentId + "</ID>" + "<VALUE>" + valueGridSelect + "</VALUE>" + "<DATASOURCEID>" + "" + "</DATASOURCEID>" + "</PARENT>" + "</PARENTS>";

                                        }

                                        break;

                                    case "REPORT":
                                        ReportFormatControl repBean = new ReportFormatControl();
                                        inputXml = repBean.createInputXml(this, container, controlParentId);
                                        break;

                                    case "RFID":
                                        RfidControl rBean = (RfidControl) controlsById.get(controlParentId);
                                        inputXml += "<Parent Control_Id=\"" + controlParentId + "\" Value=\"" + rBean.getTagValue() + "\" />";
                                        break;

                                    case "DATESELECTOR":
                                        DateSelectorControl dateBean = (DateSelectorControl) controlsById.get(controlParentId);
                                        eventRequestXml += "<Parent Control_Id=\"" + controlParentId + "\" Value=\"" + "" + "\" XValue=\"" + dateBean.getXValue() + "\" YValue=\"" + dateBean.getYValue() + "\"" + " ZValue=\"" + dateBean.getZValue() + "\" />";
                                        break;

                                    case "CHECKBOX":

                                        break;

                                    case "RADIOBUTTON":

                                        break;

                                    case "DATETIME":
                                        break;
                                }

                            } catch (Exception e) {
                                ErrorLogger.log(e);
                            }
                        }
                    }

                    // Elements gathered in inputXml come last, just before the closing tag.
                    eventRequestXml += inputXml + "</Request>";
                    requestXml += lastSelectedValue + "";

                    return eventRequestXml;
                }
            }

        }
        return "";

    }

    /**
     * Submits the survey data in the background.
     */
    public final void submitSurveyData(final SurveyDataBean surveyData, int fromId) {
        // The bean is passed as the first element of a two-element array whose second element is
        // null.
        new SurveySubmitTask().execute(new SurveyDataBean[]{surveyData, null});
    }

}
