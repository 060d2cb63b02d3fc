package com.fentalix.datadesignstudio;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import com.google.android.material.tabs.TabLayout;
import com.fentalix.ATTENDANCE.R;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.ControlBeanEvent;
import com.fentalix.java_beans.FormBean;
import com.fentalix.java_beans.ProjectBean;
import com.fentalix.java_beans.SurveyDataBean;
import com.fentalix.java_beans.ValidationBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import unnamed.MqttMessage;
import unnamed.ErrorLogger;
import unnamed.StringUtils;
import unnamed.MapControl;
import unnamed.AppPreferenceStore;
import unnamed.RadioGroupControl;
import unnamed.GridControl;
import unnamed.GlobalState;
import unnamed.FormEventCallback;
import unnamed.ActionBarHost;
import unnamed.FormUploadService;
import unnamed.StatusListener;
import unnamed.ConnectionMonitor;
import unnamed.LocalSubscriber;
import unnamed.PermissionHelper;
import unnamed.GridControl2;
import unnamed.PathUtils;
import unnamed.ControlEventHandler;
import unnamed.NetworkUtil;
import unnamed.VerneMqClient;
import unnamed.FileNameFactory;
import unnamed.DropdownControl;
import unnamed.AddButtonControl;
import unnamed.BaseActivity;
import unnamed.MqttListener;
import unnamed.XmlWriter;
import unnamed.ProjectXmlParser;

public class MainActivity extends BaseActivity implements View.OnTouchListener,
        StatusListener, FormEventCallback, MqttListener, PermissionHelper.PermissionCallbacks, PermissionHelper.RationaleCallbacks {
    public int currentIndex = 0;
    public String formTitle;
    public static ProgressDialog progressDialog;
    public static String projectId = "";

    public ArrayList<FormBean> forms;
    public FormBean currentForm;
    public static ProjectBean currentProject;
    public ArrayList<ControlBean> controls;
    public final SparseArray<ControlBean> controlsById = new SparseArray<>();
    public ArrayList<ControlBeanEvent> controlEvents;
    public ViewGroup container;

    public TabLayout tabLayout;
    public Button nextButton;
    public Button nextButton2;
    public int panelCount;

    public static AppPreferenceStore sessionHelper;
    public VerneMqClient dataHelper;
    public LocalSubscriber dataLoader;
    public ActionBarHost actionBarHelper;
    public ProgressDialog loadingDialog;
    public boolean hasPendingEvents;

    // Set when the form has a "Page Load" event; the page-load validation then runs once all events are bound.
    public boolean isGpsRequired;

    public static boolean autoFetchEnabled = false;
    public static String defaultControlType = "TEXT";
    public String formCacheKey = null;
    public static Integer permissionRequestCode = 125;
    public boolean addToCartPending = false;
    public static boolean isBusy3 = false;
    public Location lastLocation;

    public static boolean focusEnabled = true;
    public String currentTag = "";

    public ConnectionMonitor connectionState;

    public MapControl mapHandler = null;

    /**
     * The page bounds and the current page are kept in the button tags: nextButton2 holds the
     * first page, nextButton the last page, and nextButton's action_settings tag the page now
     * shown.
     */
    public void tabOperation(View view) {
        int pageWiseStart = (int) nextButton2.getTag();
        int pageWiseEnd = (int) nextButton.getTag();
        int lastIdx = (int) nextButton.getTag(R.id.action_settings);
        if (view.getId() == nextButton2.getId()) {
            lastIdx -= 1;
            showPanel(lastIdx, pageWiseStart, pageWiseEnd);
        } else if (view.getId() == nextButton.getId()) {
            if (pageWiseEnd > lastIdx) {
                SurveyDataBean surveyData = buildSurveyData(0, lastIdx);
                if (surveyData == null) {
                    return;
                }
                lastIdx += 1;
                showPanel(lastIdx, pageWiseStart, pageWiseEnd);
            }
        }
    }

    /**
     * Does nothing for single-page forms (last page 1 or less), so buttons and tabs keep their
     * state.
     */
    public final void showPanel(int tabIndex, int pageWiseStart, int pageWiseEnd) {
        if (pageWiseEnd > 1) {
            int panel;

            actionBarHelper.refresh();
            // A control on the shown page is made visible only if its visibility flag is "Y";
            // controls on every other page are always hidden.
            for (int i = 0; i < controlsById.size(); i++) {
                panel = controlsById.valueAt(i).getPanelNo();
                ControlBean control = controlsById.valueAt(i);
                if (panel == tabIndex) {
                    if (control.getVisibility().equalsIgnoreCase("Y")) {
                        control.viewVisible();
                    }
                } else
                {
                    control.viewInvisible();
                }
            }

            // Inner pages enable both buttons. The last page disables next, and the first page
            // disables previous. If first and last were equal, the first-page branch runs last and
            // decides the state.
            if ((tabIndex > pageWiseStart) && (tabIndex < pageWiseEnd)) {
                nextButton.setEnabled(true);
                nextButton2.setEnabled(true);
                nextButton.setBackgroundColor(currentProject.getBtnTextColor());
                nextButton2.setBackgroundColor(currentProject.getBtnTextColor());
            } else {
                if (tabIndex == pageWiseEnd) {
                    nextButton.setEnabled(false);
                    nextButton2.setEnabled(true);
                    nextButton.setBackgroundColor(currentProject.getBtnBgUnselStateColor());
                    nextButton2.setBackgroundColor(currentProject.getBtnTextColor());
                }
                if (tabIndex == pageWiseStart) {
                    nextButton2.setEnabled(false);
                    nextButton.setEnabled(true);

                    nextButton2.setBackgroundColor(currentProject.getBtnBgUnselStateColor());
                    nextButton.setBackgroundColor(currentProject.getBtnTextColor());
                }
            }
            // Stored here so tabOperation reads the new page back as the current one.
            nextButton.setTag(R.id.action_settings, tabIndex);
            // Panels are numbered from 1 and tabs from 0, so panel 1 selects tab 0.
            tabLayout.getTabAt(tabIndex - 1).select();
        }
    }

    /**
     * Example: with display density 2.0, 16 dp gives 32 px. The cast drops any fraction.
     */
    public int dpToPx(Context context, int dp) {
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
        return px;
    }


    public final void onGetLocationClick(View aView) {
        // The tag holds the control id as an Integer. Child id 0 and position "-1" mean no grid
        // cell is involved.
        Object eventTag = aView.getTag(R.id.CONTROL_ID_FOR_EXECUTE_GET_LOCATION);
        if (eventTag != null) {
            try {
                int id = (Integer) eventTag;
                performControlAction(controlsById.get(id), 0, "-1");
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns true when a permission request was started, so the caller should wait for the
     * callback. Returns false when everything is already granted or the device is below API 23,
     * where permissions are granted at install.
     */
    public final boolean requestPermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            String[] aps;

            // From API 33 the separate media read permissions and the notification permission are
            // needed instead of external storage read.
            if(Build.VERSION.SDK_INT >= 33) {
                aps = new String[]{
                        "android.permission.POST_NOTIFICATIONS",
                        "android.permission.READ_MEDIA_VIDEO",
                        "android.permission.READ_MEDIA_AUDIO",
                        "android.permission.READ_MEDIA_IMAGES"
                };
            }
            else {
                aps = new String[]{
                        "android.permission.READ_EXTERNAL_STORAGE",
                };
            }
            if (!PermissionHelper.hasPermissions(this, aps))
            {
                PermissionHelper.requestPermissions(this,"Please grant permission to proceed forward.",permissionRequestCode,aps);
                return true;
            }
        }
        return false;
    }


    public final void performControlAction(ControlBean targetControl, int childControlId, String extraData) {
        ValidationBean validationBean = createValidationBean();
        validationBean.setControlId(targetControl.getControlId());
        // Only GridControl2 targets carry a child control id and a clicked grid position.
        if (targetControl instanceof GridControl2) {
            validationBean.setChildControlId(childControlId);
            validationBean.setGridPositionClick(extraData);
        }
        ControlEventHandler controlEventHandler = new ControlEventHandler();
        controlEventHandler.handleEvents(container, validationBean);
    }


    /**
     * The XML is written to the outbox path. The count and the upload queue change only when
     * writing returned a path, and a null return means nothing was saved or queued.
     */
    public final String saveSurveyXml(SurveyDataBean surveyData, PathUtils.StorageDir storageDir) {
        String outputFilePath = FileNameFactory.createFilePath(storageDir, currentProject.getApplicationName(), "" + currentProject.getProjectId(),
                "" + surveyData.getFormId(), surveyData.getEventControlID(), "xml", getApplicationContext());

        String genericFilePath=FileNameFactory.getFilePath(PathUtils.StorageDir.outbox, currentProject.getApplicationName()
                , "" + currentProject.getProjectId(), "" + surveyData.getFormId(), surveyData.getEventControlID(), "xml", getApplicationContext());

        String formOutPutFilePath = XmlWriter.writeSurveyXml(surveyData,genericFilePath, getApplicationContext());

        if(formOutPutFilePath!=null)
        {

            // The flag is true only when storageDir is sent.
            sessionHelper.incrementTotalCount(storageDir==PathUtils.StorageDir.sent);

            FormUploadService.queueUpload(surveyData.getUploadMapping(), surveyData.getUnique_id(), currentProject.getApplicationName(), getApplicationContext());

        }

        return formOutPutFilePath;
    }

    @Override
    public void onFormEvent(String aForm, String aControl, String aPosition) {
    }

    public String getFormTitle() {
        return  formTitle;
    }

    public final void openReportPdf(String pdfInBase64, int controlId) {
        String pdfFilePath = FileNameFactory.createFilePath(PathUtils.StorageDir.downloads, currentProject.getApplicationName(), "" + currentProject.getProjectId(),
                "" + currentForm.getFormId(), controlId + "_Report", "pdf", getApplicationContext());
        File aFile = new File(pdfFilePath);
        // Flag 0 is Base64.DEFAULT. Invalid input makes decode throw IllegalArgumentException,
        // which is outside the try.
        byte[] pdfAsBytes = Base64.decode(pdfInBase64, 0);

        FileOutputStream aOS;
        try {
            // Opened with append false, so an earlier report for the same form and control is
            // overwritten.
            aOS = new FileOutputStream(pdfFilePath, false);
            aOS.write(pdfAsBytes);
            aOS.flush();
            aOS.close();

            Intent aIntent = new Intent(Intent.ACTION_VIEW);
            aIntent.setDataAndType(Uri.fromFile(aFile), "application/pdf");
            // NO_HISTORY keeps the viewer off the back stack once the user leaves it.
            aIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(aIntent);
        } catch (Exception aException) {
            showReportError();
        }
    }

    @Override
    public void onDataReceived(MqttMessage message) {

        String response = null;

        try {
            response = new String(message.getPayload().toByteArray(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (response == null) {
            return;
        }
        // Messages without a result block go to the map control, if one is waiting for them.
        if (mapHandler == null || response.contains("<RESULT>")) {
            try {
                // A missing closing tag is appended so that a truncated result still parses.
                if (!(response.contains("</RESULT>"))) {
                    response = response + "</RESULT>";
                }

                // Keys are either "controlId" or "controlId.suffix". For "12.3" the data goes to
                // control 12 with suffix "3"; a plain "12" gets an empty suffix.
                LinkedHashMap<Integer, LinkedHashMap<String, ArrayList<LinkedHashMap<String, ArrayList<String>>>>> lValues = ProjectXmlParser.
                        parseResult(response);

                // The last event sent through dataHelper supplies the parent id applied to every
                // control value in this response.
                ControlBeanEvent lEvent = null;
                if (dataHelper != null) {
                    lEvent = dataHelper.getLastEvent();
                } else {
                    dataLoader.subscribe();
                }

                for (Integer lForm : lValues.keySet()) {
                    LinkedHashMap<String, ArrayList<LinkedHashMap<String, ArrayList<String>>>> lControlValues = lValues.get(lForm);

                    for (String lControl : lControlValues.keySet()) {
                        if (lControl.contains(".")) {
                            String[] tok = lControl.split("\\.");
                            applyControlData(lControlValues.get(lControl), Integer.parseInt(tok[0]), lEvent.getEventParentId(), tok[1], "-1");
                        } else {
                            applyControlData(lControlValues.get(lControl), Integer.parseInt(lControl), lEvent.getEventParentId(), "", "-1");
                        }
                    }
                }

            } catch (Exception e) {
                if (mapHandler != null) {
                    mapHandler.onMessageReceived(message);

                }
                e.printStackTrace();
            }
        } else {
            mapHandler.onMessageReceived(message);
        }
    }


    public LocalSubscriber getDataLoader() {
        return dataLoader;
    }

    /**
     * Format is "id:value" pairs separated by commas. Example: "5:Yes, 7:No" sets control 5 to
     * "Yes" and control 7 to "No". Ids are trimmed but values are not.
     */
    public final void applyDefaultValues(String defaultData) {
        String[] singleDefVal;
        String[] defaultVal = defaultData.split(",");
        Map<Integer, String> mapDefVal = new HashMap<>();
        for (String defaultValStr : defaultVal) {
            singleDefVal = defaultValStr.split(":");
            // Entries without exactly one colon are skipped. A non-numeric id throws
            // NumberFormatException out of this method. For duplicate ids the last one wins.
            if (singleDefVal.length == 2) {
                mapDefVal.put(Integer.parseInt(singleDefVal[0].trim()), singleDefVal[1]);
            }
        }
        if (mapDefVal.size() > 0) {
            for (ControlBean lControl : controls) {
                String controlDefVal = mapDefVal.get(lControl.getControlId());
                if (controlDefVal != null) {
                    // An empty value leaves the control's current defaults in place.
                    if (!"".equalsIgnoreCase(controlDefVal)) {
                        lControl.setControlDefaultValues(controlDefVal);
                    }
                }
            }
        }
    }

    /**
     * Only input starting with "Print" is read. Sections are split on '#', options in a Body
     * section on '|', and each "controlid~X" option adds X to currentTag.
     */
    public final void parsePrintData(String printData) {

        if (printData.startsWith("Print"))
        {

            try
            {

                String[] printSplits = printData.split("#");

                for (int i=0;i<printSplits.length;i++)
                {
                    if (printSplits[i].startsWith("Body")) {

                        String[] options=printSplits[i].split("\\|");

                        for(int j=0;j<options.length;j++)
                        {

                            if (options[j].startsWith("controlid")) {
                                String[] resultSplit=options[j].split("~");


                                // currentTag builds up across calls. Example: from empty,
                                // "Print#Body|controlid~4|controlid~9" gives "4,9".
                                if(currentTag.equalsIgnoreCase(""))
                                    currentTag=resultSplit[1];
                                else
                                    currentTag=currentTag+","+resultSplit[1];

                            }

                        }

                    }

                }

            }
            catch (Exception ex)
            {
                ErrorLogger.log(ex);
            }

        }

    }

    public final void bindControlEvents(ArrayList<ControlBeanEvent> events, boolean drawForm) {

        // No listeners are bound when a mock location is detected.
        if (checkMockLocation()==true) return;

        container = findViewById(R.id.container);

        Iterator<ControlBeanEvent> iterator = events.iterator();


        // The form id must be set before the cache key is built, because the key is that form id
        // joined with the user id.
        GlobalState.currentFormId= String.valueOf(currentForm.getFormId());

        formCacheKey=sessionHelper.getSurveyInitiateId(GlobalState.currentFormId+sessionHelper.getUserId(projectId));


        while (iterator.hasNext()) {

            View view;
            View controlView;

            final ControlBeanEvent event = iterator.next();
            ControlBean eventControl;

            ControlBean parentControl = null;

            // An event control of -1 means the event belongs to the control itself.
            if (event.getEventControl() == -1) {
                int controlId = event.getControlId();
                eventControl = controlsById.get(controlId);
            } else {
                eventControl = controlsById.get(event.getEventControl());
            }

            ControlBean childControl = controlsById.get(event.getControlId());

            // The add button's row index is set before the filter below, so it is set even when
            // the event is later skipped.
            if(event.getEventTag().equals("On Button Click") && event.getControlType().equals("GRIDTEXT")){

                int cId = event.getEventControl();

                ControlBean eControl = controlsById.get(cId);

                if(eControl != null && eControl.getControlType().equalsIgnoreCase("ADDBUTTON")){

                    AddButtonControl eControl1 = (AddButtonControl) eControl;

                    eControl1.setRowIndex(event.getControlId());
                }
            }

            // Events whose control is missing, whose event control is set but missing, or that
            // belong to another form are skipped.
            if (childControl == null || (event.getEventControl() != 0 && eventControl == null) || (event.getFormId() != currentForm.getFormId())) {
                continue;
            }

            // The event's mode is stored on the target control, keyed by the event control id. An
            // empty mode leaves the control unchanged.
            if(StringUtils.isNotEmpty(event.getChild_control())){

                ControlBean gridControl = controlsById.get(event.getControlId());

                if(gridControl instanceof GridControl2){

                    GridControl2 lGrid = (GridControl2) gridControl;

                    if (lGrid!=null && !event.getMode().equalsIgnoreCase("")) {
                        lGrid.putValue(""+event.getEventControl(),event.getMode());
                    }

                }
            } else if (event.getControlType().equalsIgnoreCase("GRID")) {
                GridControl lGrid = (GridControl)controlsById.get(event.getControlId());

                if (!event.getMode().equalsIgnoreCase("")) {
                    lGrid.putValue(""+event.getEventControl(),event.getMode());
                }
            } else if (event.getControlType().equalsIgnoreCase("GRIDTEXT")) {
                GridControl2 lGrid = (GridControl2)controlsById.get(event.getControlId());

                if (!event.getMode().equalsIgnoreCase("")) {
                    lGrid.putValue(""+event.getEventControl(),event.getMode());
                }
            } else if (event.getControlType().equalsIgnoreCase("RADIOBUTTON")) {
                // we got a radio button group event, add to "mode map"
                RadioGroupControl lRadioGroup = (RadioGroupControl)controlsById.get(event.getControlId());

                if (!event.getMode().equalsIgnoreCase("")) {
                    lRadioGroup.putMode(""+event.getEventControl(),event.getMode());
                }
            } else if (event.getControlType().equalsIgnoreCase("MAP")) {

                if (!event.getMode().equalsIgnoreCase("")) {
                    // The map mode is stored through a static method, so the last MAP event with a
                    // non-empty mode decides it.
                    MapControl.setMode(event.getMode());
                }

            }

            else if (event.getControlType().equalsIgnoreCase("DROPDOWNLIST"))
            {
                DropdownControl dropdownControl = (DropdownControl)controlsById.get(event.getControlId());

                try {
                    if(!event.getMode().equalsIgnoreCase(""))
                    {
                        dropdownControl.putOverride(""+event.getEventControl(),event.getMode());
                    }
                } catch (Exception e){
                    ErrorLogger.log(e);
                }

            }

            if (event.getEventTag().equals("SelectedIndexChanged")) {

                // Event control 0 means the list is filled from the server while the form is set
                // up. Without a network only a toast is shown, and no retry happens here.
                if(event.getEventControl() == 0) {
                    String lXmlStr = buildEventRequestXml("" + event.getEventControl(), "" + event.getControlId(), "");
                    if(NetworkUtil.isNetworkAvailable(MainActivity.this)) {
                        new DataFetchTask().execute(lXmlStr, "" + event.getControlId());
                    } else {
                        Toast.makeText(getApplicationContext(), "Network Problem!! Check connection and try again." , Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    int parentControlId = event.getEventChildControl();
                    int controlId = event.getEventControl();
                    parentControl = controlsById.get(controlId);

                    // Listeners are bound only when the source is a dropdown and the event has no
                    // child control.
                    if(parentControl instanceof DropdownControl && parentControlId == 0){
                        controlView = container.findViewById(controlId);
                    } else {
                        controlView = null;
                    }
                    if (controlView != null) {
                        updateEventTags(event, controlView);
                        final DropdownControl dropdown = (DropdownControl)parentControl;

                        if (controlView instanceof AppCompatSpinner) {

                            AppCompatSpinner spinner = (AppCompatSpinner) controlView;
                            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> arg0, View view1, int position, long id) {

                                    // Only selections made by the user are handled; selections set
                                    // in code, such as the adapter's first selection, pass
                                    // through. The flag is reset after each handled choice.
                                    if(dropdown.userTouched) {
                                        String val = (String) arg0.getAdapter().getItem(position);

                                        String selectedVal = null;

                                        try {
                                            selectedVal = arg0.getItemAtPosition(position).toString();
                                        } catch (Exception e){
                                            return;
                                        }

                                        // Choosing the "--Select--" entry while the dropdown is
                                        // still at index 0 is ignored.
                                        if (val.equalsIgnoreCase("--Select--") && dropdown.getIndex() == 0) {
                                            return;
                                        }

                                        dropdown.setIndex(position);
                                        LinearLayout lLayout = (LinearLayout) container.findViewWithTag("ädd_view");

                                        String selectedItem = arg0.getSelectedItem().toString().trim();
                                        // An item starting with "*" shows the extra input layout;
                                        // any other item hides it.
                                        if (selectedItem.startsWith("*"))
                                            lLayout.setVisibility(View.VISIBLE);
                                        else
                                            lLayout.setVisibility(View.GONE);
                                        // Focus is moved to the list so that a text field that had
                                        // focus loses it before the formulas are evaluated.
                                        View viewToFocus = getCurrentFocus();

                                        if (viewToFocus != null)
                                            viewToFocus.clearFocus();
                                        arg0.requestFocus();
                                        if (view1 != null)
                                            view1.setFocusableInTouchMode(true);
                                        final ValidationBean vInputDataBean = createValidationBean();
                                        vInputDataBean.setControlId(arg0.getId());
                                        vInputDataBean.setPosition(String.valueOf(position));
                                        vInputDataBean.setButtonText(selectedVal);
                                        vInputDataBean.setControlClickPosition(String.valueOf(position));
                                        vInputDataBean.setFormId(currentForm.getFormId());

                                        ControlEventHandler controlEventHandler = new ControlEventHandler();
                                        String lEvalResult = controlEventHandler.evaluateFormulas(vInputDataBean, container);
                                        // "true" runs the events and clears the survey flag, and
                                        // "false" sets the flag. Any other result changes neither.
                                        if (lEvalResult.equalsIgnoreCase("true")) {
                                            controlEventHandler.handleEvents(container, vInputDataBean);
                                            setSurveyFlag(false);

                                        } else if (lEvalResult.equalsIgnoreCase("false")) {
                                            setSurveyFlag(true);

                                        }

                                        dropdown.userTouched = false;
                                    }

                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> arg0) {
                                }
                            });
                        } else if (controlView instanceof AutoCompleteTextView) {

                            AutoCompleteTextView spinner = (AutoCompleteTextView) controlView;
                            spinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> arg0, View view1, int position, long id) {

                                    // Same handling as the spinner above, but the control id comes
                                    // from the dropdown itself and the extra input layout is not
                                    // shown or hidden.
                                    if(dropdown.userTouched) {
                                        String val = (String) arg0.getAdapter().getItem(position);

                                        String selectedVal = null;
                                        try {
                                            selectedVal = arg0.getItemAtPosition(position).toString();
                                        } catch (Exception e){
                                            return;
                                        }

                                        if (val.equalsIgnoreCase("--Select--") && dropdown.getIndex() == 0) {
                                            return;
                                        }

                                        dropdown.setIndex(position);
                                        LinearLayout lLayout = (LinearLayout) container.findViewWithTag("ädd_view");

                                        View viewToFocus = getCurrentFocus();

                                        if (viewToFocus != null)
                                            viewToFocus.clearFocus();
                                        arg0.requestFocus();
                                        if (view1 != null)
                                            view1.setFocusableInTouchMode(true);
                                        final ValidationBean vInputDataBean = createValidationBean();
                                        vInputDataBean.setControlId(dropdown.getControlId());
                                        vInputDataBean.setPosition(String.valueOf(position));
                                        vInputDataBean.setButtonText(selectedVal);
                                        vInputDataBean.setControlClickPosition(String.valueOf(position));
                                        vInputDataBean.setFormId(currentForm.getFormId());

                                        new StringBuilder().append("Control Id = ").append(arg0.getId());
                                        new StringBuilder().append("Control Id position = ").append(position);
                                        new StringBuilder().append("Control Id position click = ").append(position);
                                        new StringBuilder().append("Control Id selected val= ").append(selectedVal);
                                        new StringBuilder().append("Control Id form = ").append(currentForm.getFormId());

                                        ControlEventHandler controlEventHandler = new ControlEventHandler();
                                        String lEvalResult = controlEventHandler.evaluateFormulas(vInputDataBean, container);
                                        if (lEvalResult.equalsIgnoreCase("true")) {
                                            controlEventHandler.handleEvents(container, vInputDataBean);
                                            setSurveyFlag(false);

                                        } else if (lEvalResult.equalsIgnoreCase("false")) {
                                            setSurveyFlag(true);

                                        }

                                        dropdown.userTouched = false;
                                    }

                                }
                            });

                        }
                    }
                }

                continue;
            }

            if (event.getEventTag().equals("On Button Click") && eventControl != null) {
                // Add, save and update buttons are excluded here and never get this click
                // listener.
                if (!controlsById.get(event.getEventControl()).getControlType().equalsIgnoreCase("ADDBUTTON")
                        && !controlsById.get(event.getEventControl()).getControlType().equalsIgnoreCase("SAVEBUTTON") && !controlsById.get(event.getEventControl()).getControlType().equalsIgnoreCase("UPDATEBUTTON")) {

                    view = container.findViewById(event.getEventControl());
                    // A button missing from the layout gets no listener, and its event is dropped.
                    if (view == null) {
                        continue;
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View aView) {
                            aView.setFocusable(true);
                            aView.requestFocus();

                            final ValidationBean vInputDataBean = createValidationBean();
                            vInputDataBean.setControlId(aView.getId());
                            vInputDataBean.setContext(MainActivity.this);
                            ControlEventHandler controlEventHandler = new ControlEventHandler();
                            final String lEvalResult = controlEventHandler.evaluateFormulas(vInputDataBean, container);

                            // Events run only when the formulas evaluate to "true".
                            if (lEvalResult.equalsIgnoreCase("true")) {
                                controlEventHandler.handleEvents(container, vInputDataBean);
                            }
                        }
                    });

                    continue;
                }
            }



            // The page-load validation is not run here; it runs after the loop so that every
            // listener is bound first.
            if(event.getEventTag().equals("Page Load"))
            {
                isGpsRequired=true;
                continue;

            }

            if(event.getEventTag().equalsIgnoreCase("Add To Cart")){

                // Only a flag is set here; this method does nothing more with it.
                addToCartPending = true;
                continue;
            }


            if(event.getEventTag().equalsIgnoreCase("Map Marker Click"))
            {

                // A parent id "mapId.suffix" is reduced to the map id. A plain parent id is used
                // as it stands. A non-numeric id throws NumberFormatException, and the binding
                // loop stops.
                String  lXmlStr = buildRequestXml("" + event.getEventControl(), false, "");

                if (event.getEventParentId() != null && event.getEventParentId().contains("."))
                {
                    String[] eventPatentIdArr = event.getEventParentId().split("\\.");

                    ControlBean lControlBean = controlsById.get(Integer.parseInt(eventPatentIdArr[0]));


                    if (lControlBean instanceof MapControl)
                    {
                        MapControl lMap = (MapControl)lControlBean;

                        lMap.setRequestXml(lXmlStr);
                    }

                }

                else
                {
                    ControlBean lControlBean = controlsById.get(Integer.parseInt(event.getEventParentId()));


                    if (lControlBean instanceof MapControl)
                    {
                        MapControl lMap = (MapControl)lControlBean;
                        lMap.setRequestXml(lXmlStr);
                    }

                }

                continue;

            }

            if(event.getEventTag().equalsIgnoreCase("CHECKCHANGE"))
            {
                parentControl = controlsById.get(event.getEventControl());


                // The checkbox is found by a tag that is the control id. Each pass sets the same
                // listener, which replaces the one set before.
                String defaultVal = parentControl.getControlDefaultValues();

                String[] defaultValArr = defaultVal.split(",");

                for (int i = 0; i < defaultValArr.length; i++) {

                    int controlId = parentControl.getControlId();
                    CheckBox cb = container.findViewWithTag(controlId);
                    if (cb != null) {
                        cb.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckChanged(buttonView, isChecked));
                    }
                }

                continue;

            }


            if (controlsById.get(event.getEventControl())!=null)
            {


                // Text-change events are bound to focus changes, so they fire when the field gains
                // or loses focus and not on each keystroke.
                if(controlsById.get(event.getEventControl()).getControlType().equalsIgnoreCase("TEXTBOX") && event.getEventTag().equalsIgnoreCase("OnTextChanged")) {



                    if(!event.getEventTag().equals("DATETIME")){


                        EditText et = container.findViewById(event.getEventControl());

                        if (et != null) {

                            et.setOnFocusChangeListener((view12, hasFocus) -> onTextFocusChanged(event, et, view12, hasFocus));
                        }

                    }

                }
            }
        }

        if (isGpsRequired) {
                final ValidationBean lValidationBean = createValidationBean();
                // Control id 0 selects the formulas attached to the form itself, not to one
                // control.
                lValidationBean.setControlId(0);
                lValidationBean.setFormId(currentForm.getFormId());
                final ControlEventHandler lEventHandler = new ControlEventHandler();
                final String lEvaluationResult = lEventHandler.evaluateFormulas(lValidationBean, container);

                if (lEvaluationResult.equalsIgnoreCase("true")) {
                    lEventHandler.handleEvents(container, lValidationBean);
                }
        }


        // Events saved before a dialog opened are replayed only after all listeners are bound.
        if (hasPendingEvents) {
            handleDialogReturn(controlEvents);
        }
    }


}
