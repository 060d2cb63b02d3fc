package com.fentalix.datadesignstudio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.fentalix.ATTENDANCE.R;
import com.fentalix.backgroundservice.LocationUpdateService;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.ControlBeanEvent;
import com.fentalix.java_beans.FileCounter;
import com.fentalix.java_beans.FormBean;
import com.fentalix.java_beans.Polygons;
import com.fentalix.java_beans.ProjectBean;
import com.fentalix.java_beans.ProjectLanguages;
import com.fentalix.java_beans.SurveyDataBean;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import org.ksoap2.transport.HttpResponseException;
import org.xmlpull.v1.XmlPullParserException;
import unnamed.PoleSurveyDbHelper;
import unnamed.ErrorLogger;
import unnamed.MapControl;
import unnamed.AppPreferenceStore;
import unnamed.FormRenderer;
import unnamed.SyncRepository;
import unnamed.AppSavyCallback;
import unnamed.AlertAction;
import unnamed.FormUploadService;
import unnamed.UiEventListener;
import unnamed.LocalSubscriber;
import unnamed.PermissionHelper;
import unnamed.PathUtils;
import unnamed.ControlEventHandler;
import unnamed.NetworkUtil;
import unnamed.VerneMqClient;
import unnamed.ResultListener;
import unnamed.BaseActivity;
import unnamed.SurveyXml;
import unnamed.FaceScanControl;
import unnamed.LoadingDialog;

/**
 * MainActivity: Central hub for the application's core dynamic form engine.
 */
public class MainActivity extends BaseActivity implements View.OnTouchListener, UiEventListener, AppSavyCallback, ResultListener, PermissionHelper.GrantedListener, PermissionHelper.DeniedListener {

    public static ProgressDialog progressDialog;
    public FormRenderer formRenderer;

    public static String lastFormName = "";
    public ArrayList<String> pendingFiles;
    public int resultCount;
    public static boolean dataOpen = false;
    public static AppPreferenceStore sessionHelper;
    public ArrayList<LinkedHashMap<String, String>> gridData;
    public static ProjectBean currentProject;
    public static String projectId = "";
    public FaceScanControl faceScanControl;
    public String lastSelectedValue;
    public Polygons polygons;
    public TextView locationTextView;
    public LocalSubscriber dataLoader;
    public VerneMqClient dataHelper;

    public String formTitle;
    public FileCounter fileCounterBean;
    public LockableScrollView scrollView;
    public ArrayList<ControlBean> controls;
    public int currentIndex = 0;
    public final SparseArray<ControlBean> controlsById = new SparseArray<>();
    public FormBean currentForm;
    public ProjectLanguages projectLanguages;
    public String lastInput = "";
    public PoleSurveyDbHelper activeTask = null;
    public String currentEventId = "";
    public boolean isBusy = false;
    public boolean eventsInitialized;
    public boolean hasPendingEvents;

    public String defaultValues = "";
    public String dialogAction = "";
    public boolean isDialogShown = false;
    public MapControl mapHandler = null;
    public int beanCount = 0;
    public String auditTrail = "";
    public ProgressDialog loadingDialog;
    public ArrayList<ControlBeanEvent> controlEvents;
    public LocationUpdateService locationService;

    public int errorCount = 0;

    public class LocationFetchTask extends AsyncTask<Void, Void, Void> {
        public final AlertDialog locationDialog = new LoadingDialog(MainActivity.this, R.style.Custom);

        @Override
        public Void doInBackground(Void... params) {
            // doInBackground runs off the UI thread, so the label is updated through
            // runOnUiThread.
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.getLocationTextView(MainActivity.this).setText("fetching location....");
                }
            });
            // Poll the location service up to 40 times, 500 ms apart.
            int count = 0;
            // The loop polls at most 40 times, 500 ms apart, so it waits about 20 seconds. It
            // stops early when a location is found or the ready flag is set.
            while (MainActivity.getCurrentLocation(MainActivity.this) == null && count < 40 && !MainActivity.isLocationReadyOf(MainActivity.this)) {
                if (MainActivity.getLocationService(MainActivity.this) != null) {
                    MainActivity.setCurrentLocation(MainActivity.this, MainActivity.getLocationService(MainActivity.this).getLastLocation());
                    if (MainActivity.getCurrentLocation(MainActivity.this) != null) MainActivity.setLocationReady(MainActivity.this, true);
                }
                try {
                    Thread.sleep(500);
                    count++;
                } catch (Exception e2) { ErrorLogger.log(e2); }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (MainActivity.getLocationService(MainActivity.this) != null) MainActivity.setCurrentLocation(MainActivity.this, MainActivity.getLocationService(MainActivity.this).getLastLocation());
            // The coordinates are copied into the static MapControl.currentLatLng for map use.
            if (MainActivity.getCurrentLocation(MainActivity.this) != null) MapControl.currentLatLng = new LatLng(MainActivity.getCurrentLocation(MainActivity.this).getLatitude(), MainActivity.getCurrentLocation(MainActivity.this).getLongitude());
            if (locationDialog.isShowing()) {
                try { locationDialog.dismiss(); } catch (Exception e3) {}
            }
            if (MainActivity.getCurrentLocation(MainActivity.this) == null) {
                MainActivity.getHelperOrNull(MainActivity.this);
                MainActivity.getLocationTextView(MainActivity.this).setText(getResources().getString(R.string.unable_to_detect_location));
                MainActivity.showAlertFor(MainActivity.this, getResources().getString(R.string.unable_to_detect_location), AlertAction.ALERT_DIALOG_DISPLAY_FOR_LOCATION_NOT_AVAILABLE);
            } else {
                MainActivity.setLocationReady(MainActivity.this, true);
                MainActivity.getLocationTextView(MainActivity.this).setText("Location: " + MainActivity.getCurrentLocation(MainActivity.this).getLatitude() + " : " + MainActivity.getCurrentLocation(MainActivity.this).getLongitude() + ",  Accuracy:" + MainActivity.getCurrentLocation(MainActivity.this).getAccuracy() + " Meters");
                MainActivity.this.fetchJurisdictionPolygons();
            }
            // Control events are pushed whether or not a location was obtained.
            MainActivity.pushControlEvents(MainActivity.this, MainActivity.this.controlEvents, true);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                locationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                locationDialog.show();
                // A last known location read here can let the polling loop end at once.
                if (MainActivity.getLocationService(MainActivity.this) != null) MainActivity.setCurrentLocation(MainActivity.this, MainActivity.getLocationService(MainActivity.this).getLastLocation());
            } catch (Exception e4) { ErrorLogger.log(e4); }
        }
    }

    public class DataFetchTask extends AsyncTask<String, Void, Boolean> {
        public final AlertDialog searchDialog;
        public String errorMessage;
        public String controlKey;
        public ControlEventHandler callback;
        public String eventName;
        public int controlId;
        public boolean isPageLoadEvent;
        public LinkedHashMap<Integer, LinkedHashMap<String, ArrayList<LinkedHashMap<String, ArrayList<String>>>>> resultMap;
        public String filterValue = "";

        public DataFetchTask() { this.searchDialog = new LoadingDialog(MainActivity.this, R.style.Custom); }
        public DataFetchTask(ControlEventHandler callback2) {
            this.searchDialog = new LoadingDialog(MainActivity.this, R.style.Custom);
            this.callback = callback2;
        }

        public static void resetSearchFlagOnClose(DialogInterface dialog, int which) { MainActivity.dataOpen = false; }
        public static void resetSearchFlagOnCloseHtml(DialogInterface dialog, int which) { MainActivity.dataOpen = false; }

        @Override
        public Boolean doInBackground(String... params) {
            try {
                // params hold the event id, control key, filter value and event name, in that
                // order. An empty control key selects the relational event path.
                this.controlKey = params[1];
                // An empty filter keeps the default "".
                if (!params[2].equalsIgnoreCase("")) this.filterValue = params[2];

                ArrayList<LinkedHashMap<String, String>> result;

                if (this.controlKey.isEmpty()) {
                    MainActivity.this.currentEventId = params[0];
                    // Page-load handling needs exactly four params with params[3] equal to
                    // "PageLoadEvent" (case-sensitive). Only then are grouped controls set from
                    // the result map.
                    if (!(params.length != 4 || !params[3].equals("PageLoadEvent"))) this.isPageLoadEvent = true;
                    // On this path params[3] is read whatever the length, so at least four entries
                    // are needed. With fewer, the index throws and the catch returns FALSE.
                    this.eventName = params[3];
                    this.resultMap = new SyncRepository(MainActivity.this, String.valueOf(MainActivity.this.currentForm.getFormId())).getRelationalDataJson(MainActivity.this.currentEventId);
                    if (this.isPageLoadEvent) MainActivity.setGroupedControls(MainActivity.this, this.resultMap);
                    return Boolean.TRUE;
                }

                MainActivity.this.currentEventId = params[0];
                String controls2 = params[1];
                // A non-empty control key must parse as an int and exist in controlsById.
                // Otherwise the exception is caught and FALSE is returned with errorMessage set.
                this.controlId = MainActivity.this.controlsById.get(Integer.parseInt(controls2)).getControlId();
                result = new SyncRepository(MainActivity.this, String.valueOf(MainActivity.this.currentForm.getFormId())).getRelationalData(MainActivity.this.currentEventId, MainActivity.this.controlsById.get(Integer.parseInt(controls2)).getControlType());
                // Grid and download-file controls also refresh gridData from the session store.
                if ((MainActivity.this.controlsById.get(Integer.parseInt(controls2)).getControlType().equalsIgnoreCase("GRID")) || (MainActivity.this.controlsById.get(Integer.parseInt(controls2)).getControlType().equalsIgnoreCase("DOWNLOAD_FILE"))) {
                    MainActivity.this.gridData = MainActivity.sessionHelper.getGridValues();
                }
                if (result != null) MainActivity.this.populateControlByIndex(result, Integer.parseInt(controls2));
                return Boolean.TRUE;
            } catch (Exception e) {
                ErrorLogger.log(e);
                this.errorMessage = "Response error! Try after some time.";
                return Boolean.FALSE;
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            if (this.controlKey.isEmpty()) {
                LinkedHashMap<Integer, LinkedHashMap<String, ArrayList<LinkedHashMap<String, ArrayList<String>>>>> hashMap = this.resultMap;
                if (hashMap != null) {
                    Set<Integer> iterator = hashMap.keySet();
                    for (Integer valueOf : iterator) {
                        LinkedHashMap<String, ArrayList<LinkedHashMap<String, ArrayList<String>>>> childKeys = this.resultMap.get(valueOf);
                        Set<String> childSet = childKeys.keySet();
                        StringBuilder sb1 = new StringBuilder();
                        StringBuilder sb2 = new StringBuilder();
                        for (String childControlId : childSet) {
                            ControlBean controlBean;
                            // A child key may carry a suffix after a dot. For "12.3", control 12
                            // is looked up and "3" is passed as the child part to
                            // applyControlData.
                            if (childControlId.contains(".")) controlBean = MainActivity.this.controlsById.get(Integer.parseInt(childControlId.split("\\.")[0]));
                            else controlBean = MainActivity.this.controlsById.get(Integer.parseInt(childControlId));
                            // Only children whose result list is empty add text, through
                            // appendControlText. Children with no matching control in controlsById
                            // are skipped here.
                            if (childKeys.get(childControlId).size() == 0 && controlBean != null) MainActivity.appendControlText(controlBean, sb1, sb2);
                        }
                        // If sb1 has text, the pair is saved. If only sb2 has text, it is shown as
                        // a toast. If both are empty, nothing is shown.
                        if (!sb1.toString().equalsIgnoreCase("")) {
                            MainActivity.saveTextPair(MainActivity.this, sb1.toString(), sb2.toString());
                        } else if (sb1.toString().equalsIgnoreCase("") && !sb2.toString().equalsIgnoreCase("")) {
                            MainActivity.showToastFor(MainActivity.this, sb2.toString());
                        }
                        // The second pass applies data to every child, including those with empty
                        // lists, after the messages of the first pass.
                        for (String childControlId : childSet) {
                            if (childControlId.contains(".")) MainActivity.this.applyControlData(childKeys.get(childControlId), Integer.parseInt(childControlId.split("\\.")[0]), this.filterValue, childControlId.split("\\.")[1], this.eventName);
                            else MainActivity.this.applyControlData(childKeys.get(childControlId), Integer.parseInt(childControlId), this.filterValue, "", this.eventName);
                        }
                    }
                }
                // The GETDATA flag is set only on the empty-key path and only when a callback was
                // passed.
                if (this.callback != null) this.callback.setActionFlag("GETDATA", true);
                if (this.searchDialog != null && this.searchDialog.isShowing()) { try { this.searchDialog.dismiss(); } catch (Exception e1) {} }
            } else {
                super.onPostExecute(result.booleanValue());
                // dataOpen is static and is cleared only by the Close buttons of the result
                // popups.
                if (MainActivity.dataOpen && !MainActivity.lastFormName.equals("")) {
                    AlertDialog.Builder popupBuilder = new AlertDialog.Builder(MainActivity.this);
                    popupBuilder.setTitle("Search Result:");
                    WebView wv = new WebView(MainActivity.this);
                    wv.getSettings().setBuiltInZoomControls(true);
                    wv.getSettings().setAllowFileAccess(false);
                    wv.getSettings().setAllowFileAccessFromFileURLs(false);
                    wv.getSettings().setAllowUniversalAccessFromFileURLs(false);
                    wv.loadData(MainActivity.lastFormName, "text/html", "UTF-8");
                    wv.loadDataWithBaseURL("file:///android_asset/", MainActivity.lastFormName, "text/html", "utf-8", null);
                    popupBuilder.setNegativeButton("Close", (dialog, which) -> resetSearchFlagOnClose(dialog, which));
                    Dialog alertDialog = popupBuilder.setView(wv).create();
                    alertDialog.show();
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(alertDialog.getWindow().getAttributes());
                    // -1 is WindowManager.LayoutParams.MATCH_PARENT, so the dialog fills the
                    // screen in both directions. The attributes are applied after show, once the
                    // window exists.
                    lp.width = -1;
                    lp.height = -1;
                    alertDialog.getWindow().setAttributes(lp);
                }
                if (MainActivity.this.lastInput.equalsIgnoreCase("HTML")) {
                    AlertDialog.Builder popupBuilder2 = new AlertDialog.Builder(MainActivity.this);
                    popupBuilder2.setTitle("Search Result:");
                    WebView wv2 = new WebView(MainActivity.this);
                    wv2.getSettings().setBuiltInZoomControls(true);
                    wv2.loadData(MainActivity.lastFormName, "text/html", "UTF-8");
                    popupBuilder2.setNegativeButton("Close", (dialog, which) -> resetSearchFlagOnCloseHtml(dialog, which));
                    popupBuilder2.setView(wv2).create().show();
                }
                if (MainActivity.this.lastInput.equalsIgnoreCase("PDF")) MainActivity.showMessageAt(MainActivity.this, MainActivity.lastFormName, this.controlId);
                if (this.searchDialog != null && this.searchDialog.isShowing()) { try { this.searchDialog.dismiss(); } catch (Exception e2) {} }
            }
            // Every control is notified to start after either path, even when doInBackground
            // returned FALSE.
            for (int i12 = 0; i12 < MainActivity.this.controlsById.size(); i12++) MainActivity.this.controlsById.valueAt(i12).notifyToStart();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Feature 1 is Window.FEATURE_NO_TITLE and must be requested before show.
            // BadTokenException is ignored so that a closed window does not stop the task.
            try { this.searchDialog.requestWindowFeature(1); this.searchDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); this.searchDialog.show(); } catch (WindowManager.BadTokenException e) {}
        }
    }

    public class PolygonFetchTask extends AsyncTask<String, Void, Polygons> {
        public PolygonFetchTask() {}

        @Override
        public Polygons doInBackground(String... params) {
            // params must hold polygon type, project id, latitude and longitude, in that order.
            String polygonsType = params[0];
            String polygonsProjectId = params[1];
            String latitude = params[2];
            String longitude = params[3];
            return new SyncRepository(MainActivity.this, String.valueOf(MainActivity.this.currentForm.getFormId())).getContainingPolygon(polygonsType, polygonsProjectId, latitude, longitude);
        }

        @Override
        public void onPostExecute(Polygons result) {}

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    public class SurveySubmitTask extends AsyncTask<SurveyDataBean, Void, String> {
        public Map<String, Object> responseParams;
        public String payloadString = null;
        public String errorMessage = null;
        public String eventControlId;
        public int fileCounter;
        public SurveyDataBean surveyData;

        @Override
        public String doInBackground(SurveyDataBean... params) {
            // The device file counter is stamped onto the survey before it is exported.
            this.fileCounter = MainActivity.sessionHelper.getTotalCount();
            this.surveyData = params[0];
            this.surveyData.setFileCounterOnDevice(this.fileCounter);
            String controlDefaultValue = MainActivity.this.controlsById.get(Integer.parseInt(this.surveyData.getEventControlID())).getControlDefaultValues();
            // The print flag is set for an exact case-insensitive "Print" or any value starting
            // with "Print" (case-sensitive). "print" and "PrintSlip" qualify, "printSlip" does
            // not.
            MainActivity.setGpsActive(MainActivity.this, controlDefaultValue.equalsIgnoreCase("Print") || controlDefaultValue.startsWith("Print"));
            if (MainActivity.isGpsActiveOf(MainActivity.this)) {
                MainActivity.setPrintData(MainActivity.this, controlDefaultValue);
                // The transaction id is added to the caption values only when printing is active.
                MainActivity.getCaptionValues(MainActivity.this).put("Txn.Id", this.surveyData.getUnique_id());
            }
            this.payloadString = SurveyXml.exportSurvey(this.surveyData, "string");
            String outcome = null;
            // Upload is attempted only with a network and a form not marked offline "Y". Otherwise
            // outcome stays null and onPostExecute treats the record as an offline save.
            if (NetworkUtil.isNetworkAvailable(MainActivity.this) && !MainActivity.this.currentForm.getIsFormOffline().equalsIgnoreCase("Y")) {
                this.eventControlId = this.surveyData.getEventControlID();
                try {
                    this.responseParams = FormUploadService.uploadSurveyData(this.payloadString, this.surveyData.getEventControlID(), this.surveyData.getUnique_id(), MainActivity.currentProject.getApplicationName(), this.surveyData.getUploadMapping(), false, String.valueOf(this.surveyData.getFormId()), MainActivity.sessionHelper.getServerUserId(), MainActivity.sessionHelper.getRegToken(), MainActivity.this, this.surveyData.getRoleId());
                    // An order response is recognised only when the map holds exactly four entries
                    // and includes both ORDERID and TOTALAMOUNT. If either value is empty, no
                    // order amount is saved.
                    if (this.responseParams.size() == 4 && this.responseParams.containsKey("ORDERID") && this.responseParams.containsKey("TOTALAMOUNT")) {
                        if (this.responseParams.get("ORDERID").toString().equalsIgnoreCase("") || this.responseParams.get("TOTALAMOUNT").toString().equalsIgnoreCase("")) {
                            outcome = "Orderid or amount received null from server";
                        } else {
                            MainActivity.sessionHelper.saveOrderAmount(MainActivity.projectId, this.responseParams.get("ORDERID").toString(), this.responseParams.get("TOTALAMOUNT").toString());
                            outcome = "MESSAGE: " + this.responseParams.remove("RESULTMESSAGE");
                        }
                    }
                    // Any response map that is still non-empty after the removals above ends with
                    // this RESULT/MESSAGE text. Keys already removed come back as null in the
                    // string.
                    if (this.responseParams.size() != 0) outcome = "RESULT: " + this.responseParams.remove("RESULT") + "\nMESSAGE: " + this.responseParams.remove("RESULTMESSAGE");
                } catch (HttpResponseException e) { ErrorLogger.log(e); this.errorMessage = "Desired response is not coming from server."; }
                catch (IOException e1) { ErrorLogger.log(e1); this.errorMessage = "Failed to connect with server. Network is unreachable"; }
                catch (XmlPullParserException e2) { ErrorLogger.log(e2); this.errorMessage = "Error occurred while parsing response."; }
                catch (NullPointerException e3) { ErrorLogger.log(e3); this.errorMessage = "Server could not process the request due to internal problem"; }
                catch (Exception e4) { ErrorLogger.log(e4); this.errorMessage = "Response error! Try after some time."; }
            }
            return outcome;
        }

        @Override
        public void onPostExecute(String outcomeString) {
            // Dialog id 1 is the same one shown in onPreExecute. Failures of either call are
            // ignored.
            try { MainActivity.this.dismissDialog(1); } catch (Exception e) {}
            if (this.errorMessage != null) {
                // A duration of 1 is Toast.LENGTH_LONG.
                Toast.makeText(MainActivity.this.getBaseContext(), this.errorMessage, 1).show();
            } else {
                MainActivity.getSelectedForm(MainActivity.this);
                if (outcomeString == null) {
                    // In online mode "Y", a null outcome saves nothing to the outbox and shows no
                    // message.
                    if (MainActivity.sessionHelper.getOnlineMode(MainActivity.this.currentForm.getFormId()).equalsIgnoreCase("Y")) return;
                    String storedFilePath = MainActivity.buildSurveyText(MainActivity.this, this.surveyData, PathUtils.StorageDir.outbox);
                    MainActivity.this.scheduleDataSync();
                    if (MainActivity.isGpsActiveOf(MainActivity.this)) MainActivity.setGpsActive(MainActivity.this, false);
                    if (storedFilePath != null) {
                        MainActivity.showAlertFor(MainActivity.this, MainActivity.this.getBaseContext().getString(R.string.alert_dialog_msg_save_data_offline), AlertAction.ALERT_DIALOG_DISPLAY_FOR_NEXT_SURVEY);
                        MainActivity.refreshPage(MainActivity.this, Integer.parseInt(this.surveyData.getEventControlID()));
                    } else {
                        Toast.makeText(MainActivity.this.getBaseContext(), "Error in Saving the file", 1).show();
                    }
                } else {
                    // After a KYC form is submitted online, the form is marked filled and the
                    // project version is stored as "-1".
                    if (MainActivity.this.currentForm.getFormName().equalsIgnoreCase("KYC")) {
                        MainActivity.sessionHelper.saveFormKyc("Filled", projectId);
                        MainActivity.sessionHelper.saveProjectVersion(projectId, "-1");
                    }
                    // RESULTREPORT takes precedence, and REPORTDATA is used only when it is
                    // absent. responseParams is non-null here because a non-null outcome is only
                    // set after the upload returned.
                    Object extra = this.responseParams.remove("RESULTREPORT");
                    if (extra == null) extra = this.responseParams.remove("REPORTDATA");
                    // The report and the event control id are joined with "###" separators, e.g.
                    // "RESULT: 1\nMESSAGE: ok###<report>###17".
                    if (extra != null) outcomeString = outcomeString + "###" + extra + "###" + this.eventControlId;
                    if (outcomeString.contains("RESULT: 1")) {
                        MainActivity.showAlertFor(MainActivity.this, outcomeString, AlertAction.ALERT_DIALOG_DISPLAY_FOR_NEXT_SURVEY);
                        MainActivity.refreshPage(MainActivity.this, Integer.parseInt(this.surveyData.getEventControlID()));
                    } else {
                        MainActivity.showAlertFor(MainActivity.this, outcomeString, AlertAction.STAY_ON_SAME_ACTIVITY);
                    }
                }
            }
        }

        @Override
        public void onPreExecute() {
            try { MainActivity.this.showDialog(1); } catch (Exception e) {}
        }
    }

    public class EventLoadTask extends AsyncTask<ControlBeanEvent, Void, ArrayList<LinkedHashMap<String, ArrayList<String>>>> {
        public ProgressDialog waitDialog;
        public ControlBeanEvent currentEvent;
        public ArrayList<ControlBeanEvent> events;
        public ControlEventHandler callback;

        public EventLoadTask(ControlEventHandler callback2, ArrayList<ControlBeanEvent> events) {
            this.callback = callback2;
            this.events = events;
        }

        @Override
        public ArrayList<LinkedHashMap<String, ArrayList<String>>> doInBackground(ControlBeanEvent... params) {
            // With a parameter, a single event is loaded and its result is applied in
            // onPostExecute on the UI thread. Without one, the events list of the current form is
            // processed here.
            if (params.length != 0) {
                this.currentEvent = params[0];
                return MainActivity.getPagerAdapter(MainActivity.this).loadEventData(this.currentEvent.getQueryId() + "", this.currentEvent.getEventParentId(), MainActivity.this.controlsById, this.currentEvent);
            }

            // The batch mode needs both a callback and a non-empty event list. Otherwise it
            // returns null and nothing is applied.
            if (this.callback == null || this.events == null || this.events.size() <= 0) return null;
            for (final ControlBeanEvent triggerEvent : this.events) {
                // Events from other forms are skipped.
                if (triggerEvent.getFormId() == MainActivity.this.currentForm.getFormId()) {
                    final ArrayList<LinkedHashMap<String, ArrayList<String>>> adapterResult = MainActivity.getPagerAdapter(MainActivity.this).loadEventData(triggerEvent.getQueryId() + "", triggerEvent.getEventParentId(), MainActivity.this.controlsById, triggerEvent);
                    if (adapterResult != null && adapterResult.size() > 0) {
                        // Results are applied on the UI thread while the loop continues in the
                        // background, so each event is applied as soon as it loads.
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.this.applyControlData(adapterResult, triggerEvent.getControlId(), triggerEvent.getEventControl() + "", triggerEvent.getChild_control() + "", "-1");
                            }
                        });
                    }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(ArrayList<LinkedHashMap<String, ArrayList<String>>> result) {
            super.onPostExecute(result);
            if (result != null && result.size() > 0) MainActivity.this.applyControlData(result, this.currentEvent.getControlId(), this.currentEvent.getEventControl() + "", "", "-1");
            // waitDialog is always created in onPreExecute before this runs. If its show failed,
            // isShowing is false and the dismiss is skipped.
            if (this.waitDialog.isShowing()) { try { this.waitDialog.dismiss(); } catch (Exception e) {} }
            // The GETOFFLINEDATA flag is set only in batch mode, once the loop has finished.
            if (this.callback != null && this.events != null && this.events.size() > 0) {
                this.callback.setActionFlag("GETOFFLINEDATA", true);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            this.waitDialog = new ProgressDialog(MainActivity.this);
            this.waitDialog.setCancelable(false);
            this.waitDialog.setMessage("Please Wait.");
            try { this.waitDialog.show(); } catch (Exception e) {}
        }
    }
}
