package com.fentalix.datadesignstudio;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.material.tabs.TabLayout;
import com.fentalix.backgroundservice.LocationUpdateService;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.ControlBeanEvent;
import com.fentalix.java_beans.FormBean;
import com.fentalix.java_beans.FormulaBean;
import com.fentalix.java_beans.Polygons;
import com.fentalix.java_beans.ProjectBean;
import com.fentalix.java_beans.SurveyDataBean;
import com.fentalix.java_beans.ValidationBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import unnamed.ScrollEvent;
import unnamed.PoleSurveyDbHelper;
import unnamed.ErrorLogger;
import unnamed.StringUtils;
import unnamed.AppPreferenceStore;
import unnamed.SyncRepository;
import unnamed.AppSavyCallback;
import unnamed.DialogType;
import unnamed.FileTypeChecker;
import unnamed.FormCallbacks;
import unnamed.PermissionHelper;
import unnamed.MockLocationDetector;
import unnamed.ControlEventHandler;
import unnamed.ActionBarHost;
import unnamed.NetworkUtil;
import unnamed.VerneMqClient;
import unnamed.ScrollCallbacks;
import unnamed.BaseActivity;
import unnamed.XmlFormParser;

public class MainActivity extends BaseActivity implements View.OnTouchListener, FormCallbacks, AppSavyCallback,
        ScrollCallbacks, PermissionHelper.RationaleListener, PermissionHelper.ResultListener {
    public static ProgressDialog progressDialog;
    public static AppPreferenceStore sessionHelper;
    public static Thread workerThread;
    public static ProjectBean currentProject;
    public static boolean isProcessing = false;
    public static String formTitle = "";
    public static String projectId = "";
    public static String controlType = "TEXT";
    /**
     * Static, so it is shared by every instance. It is set back to true when a validation message
     * is dismissed.
     */
    public static boolean canShowValidation = true;
    public ArrayList<FormulaBean> formulas;
    public ActionBarHost actionBarHelper;
    public ArrayList<FormBean> filteredForms;
    public ArrayList<ControlBeanEvent> controlEvents;
    public SparseArray<String> controlValues;
    public TabLayout tabLayout;
    public FormBean currentForm;
    public ViewGroup formContainer;
    public int pendingRequest;
    public LockableScrollView scrollView;
    public Polygons polygons;
    public VerneMqClient dataHelper;
    public String pendingValue;
    public Location lastLocation;
    public boolean gpsReady;
    public LocationUpdateService locationService;
    public ProgressDialog loadingDialog;
    public boolean isGpsActive;
    public Map<String, String> answerMap;
    public Map<String, String> idValueMap;
    public ArrayList<ControlBean> controls;
    public final SparseArray<ControlBean> controlsById = new SparseArray<>();
    public PoleSurveyDbHelper dbHelper = null;
    public String gpsCoordinates = "";
    public final LinkedHashMap<Integer, String> idToCaption = new LinkedHashMap<>();
    /**
     * Replaced whenever onFieldLengthChanged reports a new size. The image flags are not kept.
     */
    public int fieldLength = 10;
    public String verifyControlIds = "";
    public boolean isBusy = false;
    public boolean isBusy2 = false;
    public int requestCounter = 0;

    /**
     * The result is read through get() by the caller, so nothing happens after execution. Fewer
     * than four arguments throws ArrayIndexOutOfBoundsException.
     */
    public class PolygonFetchTask extends AsyncTask<String, Void, Polygons> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Polygons doInBackground(String... place) {
            String lat = place[0];
            String lon = place[1];
            String beat = place[2];
            String email = place[3];
            SyncRepository dataHelper = new SyncRepository(MainActivity.this, String.valueOf(currentForm.getFormId()));
            return dataHelper.getContainingPolygon(lat, lon, beat, email);
        }

        @Override
        public void onPostExecute(Polygons location) {
        }

        public PolygonFetchTask() {
        }
    }

    /**
     * The slide transition is applied after the settings screen is launched.
     */
    private void openLocationSettings(DialogInterface dialog, int id) {
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
        applySlideTransition();
    }

    public static void bindControlEventsOf(MainActivity activity, ArrayList list, boolean shouldFetchRemote) {
        activity.bindControlEvents(list, shouldFetchRemote);
    }

    public static void cancelDialog(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    public static void showAlertDialogOf(MainActivity activity, String str, DialogType dialogState) {
        activity.showAlertDialog(str, dialogState);
    }

    public static void ignoreDialog(DialogInterface dialog, int which) {
    }

    public static void showToastOf(MainActivity activity, String msg) {
        activity.showToast(msg);
    }

    private void onExitConfirmed(DialogInterface dialog, int id) {
        // The cached parsed form is cleared so the next opening parses the form again.
        XmlFormParser.cachedForm = null;
        if (currentForm.getFormName().equalsIgnoreCase("KYC")) {
            startActivity(new Intent(this, LoginActivity.class));
        }
        if (isBusy2) {
            // Result code 313 tells the caller this screen was opened for a result that is now
            // complete.
            setResult(313, new Intent());
            finish();
        } else {
            finish();
        }
    }

    public static void buildControlTextOf(ControlBean controlBean, StringBuilder builder, StringBuilder builder1) {
        buildControlText(controlBean, builder, builder1);
    }

    private void onNewEntryClicked(DialogInterface dialog, int id) {
        // The form is reloaded before the cache is cleared, so the reload can still use the cached
        // form.
        reloadForm();
        XmlFormParser.cachedForm = null;
    }

    private void applyEditedId(EditText input, EditText idText, CheckBox box, DialogInterface dialog, int which) {
        String enteredId = input.getText().toString();
        String suffix = dbHelper.getIdSuffix(sessionHelper.getUserId(projectId), enteredId);
        // A null suffix leaves the ID text unchanged. The checkbox is unchecked either way.
        if (suffix != null) {
            idText.setText(enteredId + suffix);
            box.setChecked(false);
        } else {
            box.setChecked(false);
        }
    }

    public static void uncheckBox(CheckBox box, DialogInterface dialog, int which) {
        box.setChecked(false);
    }

    public static void ignoreReportDialog(DialogInterface dialog, int which) {
    }

    // An event applies to the current user when it has no role restriction or lists the user's role
    public static boolean isEventAllowedForRole(ControlBeanEvent event) {
        String roleIds = event.getRoleID().trim();
        // roleIds has already been through trim(), so this only returns for a trimmed result that
        // is null.
        if (roleIds == null) {
            return true;
        }
        // An empty list, any value containing "anyType", or "0" means no restriction. Otherwise
        // the entries are trimmed and compared ignoring case, so "2, 5" admits role "5".
        if (!roleIds.isEmpty() && !roleIds.contains("anyType") && !roleIds.equalsIgnoreCase("0")) {
            StringTokenizer tokenizer = new StringTokenizer(roleIds, ",");
            while (tokenizer.hasMoreElements()) {
                if (tokenizer.nextElement().toString().trim().equalsIgnoreCase(sessionHelper.getRoleId(projectId))) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public void onActionBarAction(ScrollEvent action) {

        if (actionBarHelper == null) {
            return;
        }
        actionBarHelper.hide();
    }

    public void handleDialogReturnEvents(ArrayList<ControlBeanEvent> eventList) {
        for (ControlBeanEvent event : eventList) {
            if (!event.getEventTag().equalsIgnoreCase("On_Dialog_Return")) {
                continue;
            }
            ControlBean control = controlsById.get(event.getEventControl());
            ValidationBean validationBean = createValidationBean();
            if (control == null) {
                // A missing control is passed on as id -1 rather than skipping the event.
                validationBean.setControlId(-1);
            } else {
                validationBean.setControlId(control.getControlId());
            }
            ControlEventHandler handler = new ControlEventHandler();
            // The condition result is a string and counts only when it equals "true", ignoring
            // case.
            if (handler.checkEventCondition(validationBean, formContainer).equalsIgnoreCase("true")) {
                handler.executeEvent(formContainer, validationBean);
            }
            // Only the first "On_Dialog_Return" event is considered. The loop stops after it
            // whether or not its condition held.
            break;
        }
    }

    public ArrayList<String> getVerifyControlIds() {
        // An empty verifyControlIds yields a single empty entry. Trailing empty entries are
        // dropped by split.
        String[] ids = verifyControlIds.split(",");
        return new ArrayList<>(Arrays.asList(ids));
    }

    public void setSurveyFlag(boolean status) {
        isBusy = status;
    }

    @Override
    public void onFieldLengthChanged(int fieldSize, boolean topImageFlag, boolean bottomImageFlag) {
        fieldLength = fieldSize;
    }

    public LockableScrollView getScrollView() {
        return scrollView;
    }

    public final void updateHelpVisibility() {
        String helpText = currentForm.getHelpText();
        String helpVideo = currentForm.getHelpVideo();
        String helpUrl = currentForm.getHelpUrl();

        boolean hasHelpText = helpText != null && StringUtils.isNotEmpty(helpText.trim());
        boolean hasHelpVideo = helpVideo != null && StringUtils.isNotEmpty(helpVideo.trim());
        boolean hasHelpUrl = helpUrl != null && StringUtils.isNotEmpty(helpUrl.trim());

        // The help icon is shown if any one of text, video or URL has non-blank content.
        if (hasHelpText || hasHelpVideo || hasHelpUrl) {
            findViewById(com.fentalix.ATTENDANCE.R.id.helpImageView).setVisibility(View.VISIBLE);
        } else {
            findViewById(com.fentalix.ATTENDANCE.R.id.helpImageView).setVisibility(View.GONE);
        }
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public final void setupTabs(int viewFlag) {
        // Zero or one view produces no tabs and leaves tabLayout as it is. Otherwise tabs
        // 1..viewFlag take their captions from idToCaption, and a missing key gives a null
        // caption.
        if (viewFlag <= 1)
            return;
        tabLayout.setVisibility(View.VISIBLE);
        int i = 1;
        while (i <= viewFlag) {
            tabLayout.addTab(tabLayout.newTab().setText(idToCaption.get(i)));
            i++;
        }
        // The first child of the TabLayout is the strip that holds one view per tab. Touches on
        // each tab go to consumeTouch.
        ViewGroup tabStrip = (LinearLayout) tabLayout.getChildAt(0);
        for (int j = 0; j < tabStrip.getChildCount(); j++) {
            tabStrip.getChildAt(j).setOnTouchListener((v, event) -> consumeTouch(v, event));
        }
    }


    public ValidationBean createValidationBean() {
        ValidationBean validationBean = new ValidationBean();
        validationBean.setBeanEventArrayList(controlEvents);
        validationBean.setContext(this);
        validationBean.setFormId(currentForm.getFormId());
        return validationBean;
    }

    public VerneMqClient getDataStore() {
        return dataHelper;
    }

    public final void showAlertDialog(String str, DialogType dialogState) {
        switch (dialogState) {
            case ALERT_DIALOG_DISPLAY_FOR_ENABLE_GPS_SETTINGS: {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                // set title
                alertDialogBuilder.setTitle("Enable GPS Settings");

                // set dialog message
                alertDialogBuilder
                        .setMessage("GPS is not enabled. Do you want to go to settings menu?")
                        .setPositiveButton("Open Settings",
                                (dialog, id) -> openLocationSettings(dialog, id))
                        .setNegativeButton("Cancel",
                                (dialog, id) -> cancelDialog(dialog, id));
                // A failure in show() is swallowed, for example when the window can no longer be
                // attached, so it does not crash.
                try {
                    alertDialogBuilder.show();
                } catch (Exception e) {
                }

                break;
            }

            case ALERT_DIALOG_DISPLAY_FOR_FIND_GPS_CORDINATES: {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                // set title
                alertDialogBuilder.setTitle("GPS Not Available");
                alertDialogBuilder.setMessage("please wait For Gps cordinates");
                alertDialogBuilder.setPositiveButton("OK", (dialog, which) -> ignoreDialog(dialog, which));
                try {
                    alertDialogBuilder.show();
                } catch (Exception e) {
                }
                break;
            }

            case ALERT_DIALOG_DISPLAY_FOR_NEXT_SURVEY: {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                String[] strAdress = str.split("###");
                // Form 8434 always shows the fixed emergency message and ignores str.
                if (currentForm.getFormId() == 8434) {
                    alertDialogBuilder.setTitle("Alert");
                    alertDialogBuilder.setMessage("Emergency alert has been sent to Beat Officer.");
                } else {
                    alertDialogBuilder.setTitle("Save Data");
                    alertDialogBuilder.setMessage(strAdress[0]);
                }
                alertDialogBuilder.setCancelable(false);
                // "N" and "Y" close the screen. Every other value offers a new entry on the same
                // form.
                if (currentForm.getIsVerify().equals("N") || currentForm.getIsVerify().equals("Y")) {
                    alertDialogBuilder.setNegativeButton("Close",
                            (dialog, id) -> onExitConfirmed(dialog, id));
                } else {
                    alertDialogBuilder.setNegativeButton("New Entry",
                            (dialog, id) -> onNewEntryClicked(dialog, id));
                }

                if (isGpsActive) {
                    alertDialogBuilder.setPositiveButton("Print", (dialog, which) -> openPrintPreview(dialog, which));
                }
                // The positive slot holds one button, so when both apply, "PDF Report" replaces
                // "Print". A message such as "Saved###<url>" splits into two parts and enables it.
                // A plain "Saved" gives one part and does not.
                if (strAdress.length == 2) {
                    alertDialogBuilder.setPositiveButton("PDF Report",
                            (dialog, which) -> openUrlAndFinish(strAdress, dialog, which));
                }
                try {
                    alertDialogBuilder.show();
                } catch (Exception e) {
                }

                break;
            }
            case ALERT_DIALOG_DISPLAY_FOR_YOUR_SURVEY_HAS_BEEN_COMPLETED:
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Notificaion Dialog")
                        .setMessage(str)
                        .setPositiveButton("Close", (dialog, which) -> exitOnClick(dialog, which))
                        .show();

                break;
            case ALERT_DIALOG_DISPLAY_TO_CLOSE_ACTIVITY:
                try {
                    new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("Closing Activity")
                            .setMessage(str)
                            .setPositiveButton("Yes", (dialog, which) -> exitWithTransition(dialog, which))
                            .setNegativeButton("No", null)
                            .show();
                } catch (Exception e) {
                }
                break;
            case ALERT_DIALOG_DISPLAY_FOR_LOCATION_NOT_AVAILABLE:
                try {
                    new AlertDialog.Builder(this).setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("Location Not Available")
                            .setMessage(str)
                            .setPositiveButton("CLOSE", (dialog, which) -> exitOnCancel(dialog, which))
                            .setNegativeButton(currentForm.isGps_enabled() == 3 ? "Retry" : "OK",
                                    (dialog, which) -> startGpsTask(dialog, which))
                            .show();
                } catch (Exception e) {
                }
                break;
            case ALERT_DIALOG_DISPLAY_FOR_UNABLE_TO_DETECT_LOCATION:
                try {
                    new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("Not in jurisdiction")
                            .setMessage(str)
                            .setPositiveButton("CLOSE", (dialog, which) -> exitOnNeutral(dialog, which))
                            .setNegativeButton("OK", null)
                            .show();
                } catch (Exception e) {
                }
                break;
            case NETWORK_PROBLEM:
                try {
                    // Skipped while the activity is finishing, since a dialog cannot attach to a
                    // closing window.
                    if (!isFinishing()) {
                        new AlertDialog.Builder(this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle("Network Problem")
                                .setMessage(str)
                                .setPositiveButton("CLOSE", (dialog, which) -> exitOnDone(dialog, which))
                                .setNegativeButton("OK", null)
                                .show();
                    }
                } catch (Exception e) {
                }

                break;
            case STAY_ON_SAME_ACTIVITY: {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                String[] strAdress = str.split("###");
                alertDialogBuilder.setTitle("VALIDATION ERROR");
                // Only the text before "###" is shown.
                alertDialogBuilder.setMessage(strAdress[0]);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setNegativeButton("OK", (dialog, which) -> ignoreClick(dialog, which));
                try {
                    alertDialogBuilder.show();
                } catch (Exception e) {
                }

                break;
            }
            case MOCK_GPS_LOCATION_DETECTED:
                if (!isFinishing()) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("MOCK LOCATION DETECTED")
                            .setMessage(str).setCancelable(false)
                            .setPositiveButton("Close", (dialog, which) -> exitOnDismiss(dialog, which));
                    try {
                        alertDialogBuilder.show();
                    } catch (Exception e) {
                    }
                }
                break;
            default:
                break;
        }

    }

    public void fetchJurisdictionPolygons() {
        if (gpsReady) {
            Dialog dialog = loadingDialog;
            if (dialog != null) {
                dialog.isShowing();
            }

            Location location = locationService.getLastLocation();
            // The polygon lookup and the control fill below run only for form 375. Other forms
            // leave these fields unchanged.
            if (currentForm.getFormId() == 375) {
                if (NetworkUtil.isNetworkAvailable(this)) {
                    AsyncTask<String, Void, Polygons> locationTask =
                            new PolygonFetchTask();

                    // Stored as "lat:lon", e.g. "12.97:77.59", before the lookup runs, so it is
                    // set even if the lookup fails.
                    gpsCoordinates = location.getLatitude() + ":" + location.getLongitude();

                    try {
                        // get() blocks this thread until the background lookup finishes, so
                        // polygons is filled before the controls below are written. Arguments are
                        // positional: latitude, longitude, projectId, then the server user id.
                        Polygons polys = locationTask.execute("" + location.getLatitude(), "" + location.getLongitude(),
                                projectId, sessionHelper.getServerUserId()).get();
                        polygons = polys;
                        if (polys != null && polys.getStatus()) {
                            for (int i = 0; i < controlsById.size(); i++) {

                                ControlBean currentControl = controlsById.valueAt(i);
                                // The control with id 2708 receives the beat, 2709 the police
                                // station, and 2710 the beat officer. Each id must be a TextView
                                // in the layout.
                                if (currentControl.getControlId() == 2708) {
                                    ((TextView) findViewById(currentControl.getControlId())).setText(polygons.getBeat());
                                }
                                if (currentControl.getControlId() == 2709) {
                                    ((TextView) findViewById(currentControl.getControlId())).setText(polygons.getPoliceStation());
                                }
                                if (currentControl.getControlId() == 2710) {
                                    ((TextView) findViewById(currentControl.getControlId())).setText(polygons.getBeatOfficer());
                                }

                            }
                        } else {
                            // A reply with status false means the location lies outside every
                            // jurisdiction. A null reply means no polygon could be determined, and
                            // the user is offered a retry instead.
                            if (polygons != null && !polygons.getStatus()) {
                                showAlertDialog(getResources().getString(com.fentalix.ATTENDANCE.R.string.user_not_in_jurisdiction_area), DialogType.ALERT_DIALOG_DISPLAY_FOR_UNABLE_TO_DETECT_LOCATION);

                            } else {
                                showAlertDialog(getResources().getString(com.fentalix.ATTENDANCE.R.string.unable_to_detect_location), DialogType.ALERT_DIALOG_DISPLAY_FOR_LOCATION_NOT_AVAILABLE);

                            }

                        }
                    } catch (Exception e) {
                        // A failed lookup is only logged. No dialog is shown, and polygons keeps
                        // whatever was last assigned.
                        ErrorLogger.log(e);
                    }
                } else {
                    showAlertDialog(getResources().getString(com.fentalix.ATTENDANCE.R.string.network_problem), DialogType.NETWORK_PROBLEM);

                }
            }
        }
    }

    public void showVerificationDialog(String str, DialogType DialogActionType, int intValue, final SurveyDataBean surveyDataBean) {
        switch (DialogActionType) {
            case ALERT_DIALOG_DISPLAY_FOR_SHOWING_VARIFICATION_DIALOG:
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Verification Dialog")
                        .setMessage(str)
                        .setPositiveButton("Yes", (dialog, which) -> showDataReview(surveyDataBean, intValue, dialog, which))
                        .setNegativeButton("No", null)
                        .show();
                break;
            default:
                break;
        }
    }

    public final ArrayList<FormBean> filterFormsByRole(ArrayList<FormBean> formList, String roleName) {
        // Matches are appended to filteredForms, which is created once and never cleared here. The
        // returned list therefore also holds matches from earlier calls.
        if (filteredForms == null) {
            filteredForms = new ArrayList<>();
        }
        for (int i = 0; i < formList.size(); i++) {
            String roleId = formList.get(i).getRoleId();
            // A comma list adds the form at most once. A value without commas is compared whole.
            if (roleId.contains(",")) {
                StringTokenizer tokenizer = new StringTokenizer(roleId, ",");
                while (tokenizer.hasMoreElements()) {
                    String token = tokenizer.nextElement().toString();
                    if (roleName.trim().equalsIgnoreCase(token.trim())) {
                        filteredForms.add(formList.get(i));
                        break;
                    }
                }
            } else if (roleName.trim().equalsIgnoreCase(roleId.trim())) {
                filteredForms.add(formList.get(i));
            }
        }
        return filteredForms;
    }

    public final AlertDialog.Builder showEditIdDialog(EditText idText, CheckBox box) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Edit ID");
        EditText input = new EditText(this);
        String currentId = idText.getText().toString();
        // Strip the "-E<last char>" suffix before editing
        input.setText(currentId.replaceAll("-E" + currentId.charAt(currentId.length() - 1), ""));
        builder.setView(input);
        builder.setPositiveButton("Ok", (dialog, which) -> applyEditedId(input, idText, box, dialog, which));
        builder.setNegativeButton("Cancel", (dialog, which) -> uncheckBox(box, dialog, which));
        builder.show();
        return builder;
    }

    public boolean isResultPending() {
        return isBusy2;
    }

    public final void markEventExecuted(ControlBeanEvent event, View view) {
        // The set is stored on the view itself, so executed event controls are remembered per view
        // and survive repeated calls.
        Set executedTags = (HashSet) view.getTag(com.fentalix.ATTENDANCE.R.id.EXECUTE_TAGS);
        if (executedTags == null) {
            executedTags = new HashSet<>();
            view.setTag(com.fentalix.ATTENDANCE.R.id.EXECUTE_TAGS, executedTags);
        }
        executedTags.add(event.getEventControl());
        controlsById.get(event.getControlId()).getControlName();
        event.getEventValue();
        event.getEventParentId();
        controlsById.get(event.getEventControl()).getControlName();
    }

    public boolean isSurveyFlag() {
        return isBusy;
    }

    public final void showReportErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("PDF Report");
        builder.setMessage("Sorry, Report can't open. Something going wrong");
        builder.setPositiveButton("OK", (dialog, which) -> ignoreReportDialog(dialog, which));
        builder.show();
    }

    public final boolean checkMockLocation() {
        Location location = this.lastLocation;
        if (location != null) {
            boolean isMock = MockLocationDetector.isMockLocation(this, location);
            if (isMock) {
                showAlertDialog("Mock gps location provider detected. Please remove Mock location setting and use this page.",
                        DialogType.MOCK_GPS_LOCATION_DETECTED);
            }
            // Returns false when no location has been received yet. The mock-location dialog is
            // shown only for a detected mock.
            return isMock;
        }
        return false;
    }

    public void showBaseToast(String msg) {
        // Uses the base context, so the toast does not depend on the activity window.
        Context context = getBaseContext();

        int duration = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(context, msg, duration);
        toast.show();

    }

    // Files larger than 30 MB are rejected
    public boolean isFileSizeAllowed(Uri uri, View view) {
        boolean allowed = true;
        try {
            String path = FileTypeChecker.getPath(view.getContext(), uri);
            if (path != null) {
                File file = new File(path);
                file.getName();
                // 30 × 1024 × 1024 = 31,457,280 bytes. A file of exactly that size still passes.
                // An unresolved path or any exception also leaves the file allowed.
                if (file.length() > 31457280L) {
                    allowed = false;
                }
            }
        } catch (Exception e) {
        }
        return allowed;
    }

    public void verifyAndSave(int position, SurveyDataBean surveyDataBean) {
        String isVerify = currentForm.getIsVerify();
        // "Y" or "3" asks for confirmation first. "N" or "2" collects the verified answers and
        // submits at once. Any other value does nothing.
        if (!isVerify.equals("Y") && !isVerify.equals("3")) {
            if (isVerify.equals("N") || isVerify.equals("2")) {
                if (answerMap == null) {
                    // answerMap is created once and keeps entries across saves. idValueMap is
                    // rebuilt on every call.
                    answerMap = new LinkedHashMap<>();
                }
                idValueMap = new LinkedHashMap<>();
                for (int i = 0; i < controls.size(); i++) {
                    ControlBean control = controls.get(i);
                    // Ids are matched as strings against the comma list, so control 12 matches
                    // only an exact "12" entry.
                    if (getVerifyControlIds().contains("" + control.getControlId())) {
                        answerMap.put(control.getControlCaption(), controlValues.get(control.getControlId()));
                        idValueMap.put(String.valueOf(control.getControlId()), controlValues.get(control.getControlId()));
                    }
                }
                submitSurveyData(surveyDataBean, position);
            }
        } else {
            showVerificationDialog("Do you want to save this data.", DialogType.ALERT_DIALOG_DISPLAY_FOR_SHOWING_VARIFICATION_DIALOG, position, surveyDataBean);
        }
    }

    public void showValidationMessage(ViewGroup container, ControlBean control) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(control.getValidationMsg()).setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((EditText) container.findViewById(control.getControlId())).requestFocus();
                        // Validation messages are allowed again only after the user acknowledges
                        // this one. The control must be an EditText in the container.
                        MainActivity.canShowValidation = true;
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    public final void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

}
