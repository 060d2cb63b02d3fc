package com.fentalix.datadesignstudio;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.fentalix.ATTENDANCE.R;
import com.fentalix.backgroundservice.LocationUpdateService;
import com.fentalix.java_beans.ChieldControlBean;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.ControlBeanEvent;
import com.fentalix.java_beans.FileCounter;
import com.fentalix.java_beans.FormBean;
import com.fentalix.java_beans.FormControlForValidation;
import com.fentalix.java_beans.FormulaBean;
import com.fentalix.java_beans.Polygons;
import com.fentalix.java_beans.ProjectBean;
import com.fentalix.java_beans.ProjectLanguages;
import com.fentalix.java_beans.SurveyDataBean;
import com.fentalix.java_beans.UploadMapping;
import com.fentalix.java_beans.ValidationBean;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.ActionBarHost;
import unnamed.ActivityCallback;
import unnamed.AddButtonControl;
import unnamed.AppPreferenceStore;
import unnamed.BaseActivity;
import unnamed.ChangeListener;
import unnamed.ConnectionState;
import unnamed.DropdownControl;
import unnamed.EventRuleEngine;
import unnamed.FileDownloadControl;
import unnamed.FormEventListener;
import unnamed.FormRenderer;
import unnamed.FormulaEngine;
import unnamed.GlobalState;
import unnamed.LayoutHelper;
import unnamed.MapControl;
import unnamed.NetworkUtil;
import unnamed.OfflineFormsDbManager;
import unnamed.PermissionHelper;
import unnamed.PoleSurveyDbHelper;
import unnamed.ReportIntentFactory;
import unnamed.SessionStore;
import unnamed.SurveyUploader;
import unnamed.SyncClient;
import unnamed.ThemeColors;
import unnamed.XmlFormParser;

public class MainActivity extends BaseActivity implements View.OnTouchListener, ActivityCallback, ChangeListener,
        FormEventListener, PermissionHelper.ResultCallback, PermissionHelper.StatusCallback {
    public static ProgressDialog loadingDialog;
    public static HashMap<Integer, String> controlTextMap;
    public static AppPreferenceStore sessionHelper;
    public static Thread workerThread;
    public static SessionStore sessionStore;
    public static ProjectBean currentProject;
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US);
    public static String currentValue = "";
    public static boolean isSaving = false;
    public static String selectedItem = "";
    public static String selectedLabel = "";
    public static boolean textFocusPending = false;
    public static String inputType = "TEXT";
    public static Integer permissionRequestCode = 125;
    public static Stack<Pair<FormBean, String>> formHistory = new Stack<>();
    public static boolean skipGridFocus = false;
    public static boolean focusEnabled = true;
    public ArrayList<FormulaBean> formulas;
    public AddButtonControl addButtonControl;
    public ArrayList<FormBean> forms;
    public ArrayList<FormBean> childForms;
    public ArrayList<ControlBeanEvent> controlEvents;
    public SparseArray<FormControlForValidation> validationControls;
    public FormRenderer formRenderer;
    public SparseArray<ImageView> imageViews;
    public Button primaryButton;
    public SparseArray<String> controlValues;
    public Button secondaryButton;
    public TabLayout tabLayout;
    public FormBean currentForm;
    public String formTitle;
    public ViewGroup container;
    public FileCounter fileCounter;
    public boolean isLoading;
    public boolean isSubmitting;
    public boolean isFormLocked;
    public ProjectLanguages projectLanguages;
    public int rowCount;
    public LockableScrollView scrollView;
    public int columnCount;
    public OfflineFormsDbManager offlineFormsDb;
    public Spinner spinner;
    public boolean isGpsActive;
    public Polygons polygons;
    public SyncClient syncClient;
    public LayoutHelper layoutHelper;
    public TextView locationTextView;
    public ThemeColors themeColors;
    public ArrayList<LinkedHashMap<String, String>> gridData;
    public String mediaPath;
    public SharedPreferences preferences;
    public String mediaName;
    public LinkedHashMap<String, String> currentRow;
    public ArrayList<ChieldControlBean> childControls;
    public Location lastLocation;
    public boolean eventsInitialized;
    public boolean serviceBound;
    public LocationUpdateService locationService;
    public ProgressDialog progressDialog;
    public boolean isPaused;
    public ConnectionState connectionState;
    public ArrayList<String> selectedValues;
    public ArrayList<String> selectedLabels;
    public ArrayList<Integer> selectedIds;
    public boolean hasPendingEvents;
    public boolean updateInProgress;
    public Map<String, String> answerMap;
    public Map<String, String> idValueMap;
    public String printData;
    public ArrayList<ControlBean> controls;
    public int currentIndex = 0;
    public final SparseArray<ControlBean> controlsById = new SparseArray<>();
    public String lastInput = "";
    public boolean isDirty = false;
    public PoleSurveyDbHelper activeTask = null;
    public String formCacheKey = null;
    public String deviceId = null;
    public int selectedPosition = 0;
    public String currentEventId = "";
    public final HashMap<Integer, ArrayList<HashMap<String, String>>> childRowsByGroup = new HashMap<>();
    public String gpsCoordinates = "";
    public String pendingText = "";
    public int retryCount = 0;
    public boolean dataOpen = false;
    public String dialogAction = "";
    public boolean addToCartPending = false;
    public boolean isEditMode = false;
    public final LinkedHashMap<Integer, String> controlCaptions = new LinkedHashMap<>();
    public final Set<UploadMapping> uploadMappings = new HashSet<>();
    public int uploadCount = 0;
    public int fieldLength = 10;
    public String currentTag = "";
    public boolean isBusy = false;
    public LinkedHashMap<Integer, LinkedHashMap<String, ArrayList<LinkedHashMap<String, ArrayList<String>>>>> groupedControls = null;
    public String defaultValues = "";
    public String requestXml = "";
    public boolean isRefreshing = false;
    public MapControl mapHandler = null;
    public boolean isDialogShown = false;
    public int currentPage = 0;
    public String inputXml = "";
    /**
     * On focus loss, reruns the GRID_COL_CHANGE formulas of the current form for the grid cell
     * that was left. View tags take the form "<control>grid<position>", so a tag of "12grid3"
     * yields control "12" and position "3".
     */
    public View.OnFocusChangeListener gridFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                String viewTag = view.getTag().toString();
                // The row container sits five parents above the cell, so a change to the cell
                // layout nesting must change this chain too.
                ViewGroup rowContainer = (ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) view.getParent()).getParent()
                        .getParent()).getParent()).getParent();
                // Adding 4 skips the letters of "grid". Every tag seen here must contain "grid".
                String toastGridPosition = viewTag.substring(viewTag.indexOf("grid") + 4);
                // skipGridFocus suppresses exactly one focus change, loss or gain, and is reset
                // either way.
                if (MainActivity.skipGridFocus) {
                    MainActivity.skipGridFocus = false;
                    return;
                }
                for (int j = 0; j < controlEvents.size(); j++) {
                    if (controlEvents.get(j).getFormId() == currentForm.getFormId()
                            && controlEvents.get(j).getEventTag().equals("GRID_COL_CHANGE")) {
                        ArrayList<String> formulas = controlEvents.get(j).getFormula();
                        String b = String.valueOf(controlEvents.get(j).getEventControlString());
                        String getControlGrid = viewTag.substring(0, viewTag.indexOf("grid"));
                        // The event control string must contain a dot. Its second segment is
                        // compared, ignoring case, to the control part of the tag.
                        if (b.split("\\.")[1].equalsIgnoreCase(getControlGrid)) {
                            ValidationBean validationBean = createValidationBean();
                            validationBean.setPosition(b);
                            validationBean.setGridPositionClick(toastGridPosition);
                            FormulaEngine engine = new FormulaEngine();
                            // Formulas run in list order and share one ValidationBean whose
                            // control id is the formula index.
                            for (int i = 0; i < formulas.size(); i++) {
                                validationBean.setControlId(i);
                                String check = engine.evaluateFormulas(formulas.get(i), toastGridPosition, rowContainer,
                                        currentForm.getFormId(), formulas, validationBean);
                                if (check.equalsIgnoreCase("false")) {
                                    setSurveyFlag(true);
                                }
                                // This check comes before the "true" check, so the last formula,
                                // or one returning "break", can set the flag but never clears it.
                                if (check.equalsIgnoreCase("break") || i == formulas.size() - 1) {
                                    break;
                                }
                                if (check.equalsIgnoreCase("true")) {
                                    setSurveyFlag(false);
                                }
                            }
                        }
                    }
                }
            } else if (MainActivity.skipGridFocus) {
                MainActivity.skipGridFocus = false;
            }
        }
    };
    /**
     * On focus loss, hides the keyboard and rechecks every validated text box against its pattern.
     */
    public View.OnFocusChangeListener textFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                for (ControlBean e : controls) {
                    if (e.getControlType().equalsIgnoreCase("TEXTBOX")) {
                        // Each TEXTBOX control must also be registered in controlsById, or this
                        // lookup returns null.
                        ControlBean control = controlsById.get(e.getControlId());
                        // Checks run only while focusEnabled is true. The first mismatch turns it
                        // off and shows that control's error, so later boxes in the pass are not
                        // checked.
                        if (control.getValidate().equalsIgnoreCase("Y") && MainActivity.focusEnabled) {
                            EditText et = (EditText) container.findViewById(control.getControlId());
                            // Empty boxes are not checked.
                            if (!TextUtils.isEmpty(et.getText().toString())) {
                                // String.matches requires the whole text to match the expression,
                                // not just a part of it.
                                if (et.getText().toString().matches(control.getValidateExp())) {
                                    MainActivity.focusEnabled = true;
                                    continue;
                                } else {
                                    MainActivity.focusEnabled = false;
                                    showValidationError(container, control);
                                    continue;
                                }
                            }
                        }
                    }
                }
            }
        }
    };
    public int selectedPage = 0;
    public final ServiceConnection locationConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast holds only for the binder of LocationUpdateService in this process.
            LocationUpdateService.LocalBinder binder = (LocationUpdateService.LocalBinder) iBinder;
            locationService = binder.getService();
            if (locationService != null) {
                lastLocation = locationService.getLastLocation();
                // The label is left unchanged when the service has no fix yet.
                if (lastLocation != null) {
                    locationTextView.setText("Location: " + lastLocation.getLatitude() + " : "
                            + lastLocation.getLongitude() + ", Accuracy:" + lastLocation.getAccuracy() + " Meters");
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    // Collects the "not required" popup and toast messages from a control's extra settings.
    public static void collectNotificationMessages(ControlBean control, StringBuilder popupMessages,
            StringBuilder toastMessages) {
        if (control != null) {
            String extraSetting = control.getExtraSetting();
            if (extraSetting != null && !extraSetting.equalsIgnoreCase("")) {
                try {
                    JSONObject object = new JSONObject(extraSetting);
                    // NRFPOP wins over NRFTOAST, so a control adds at most one message, and each
                    // message ends in a newline.
                    if (object.has("NRFPOP")) {
                        popupMessages.append(object.getString("NRFPOP"));
                        popupMessages.append("\n");
                    } else if (object.has("NRFTOAST")) {
                        toastMessages.append(object.getString("NRFTOAST"));
                        toastMessages.append("\n");
                    }
                } catch (JSONException e) {
                    // Malformed JSON is logged, and the control adds no message.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows and returns the caption view for a control layout. Every orientation except "Next
     * Line" uses the vertical caption view, and matching ignores case.
     */
    public static TextView showCaptionView(LinearLayout layout, String orientation) {
        TextView view;
        if (orientation.equalsIgnoreCase("HORIZONTAL")) {
            view = (TextView) layout.findViewById(R.id.textView1_vertical);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        } else if (orientation.equalsIgnoreCase("VERTICAL")) {
            view = (TextView) layout.findViewById(R.id.textView1_vertical);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        } else if (orientation.equalsIgnoreCase("Next Line")) {
            view = (TextView) layout.findViewById(R.id.textView1_horizontal);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        } else if (orientation.equalsIgnoreCase("Same Line")) {
            view = (TextView) layout.findViewById(R.id.textView1_vertical);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            view = (TextView) layout.findViewById(R.id.textView1_vertical);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
        // The chosen caption view must exist in the layout, or a null reaches this line.
        view.setTextSize(15.0F);
        return view;
    }

    public static String getDeviceId(MainActivity activity) {
        return activity.deviceId;
    }

    /**
     * Always returns null.
     */
    public static ActionBarHost getActionBarHost(MainActivity activity) {
        return null;
    }

    public static TextView getLocationTextView(MainActivity activity) {
        return activity.locationTextView;
    }

    public static String getFormCacheKey(MainActivity activity) {
        return activity.formCacheKey;
    }

    /**
     * Enables the text box only when the check box is checked, the control mode is 17, 18 or 22,
     * and the spinner's first item is not two spaces. All other cases disable it.
     */
    private void updateTextBoxState(CheckBox checkBox, Spinner spinner, EditText e, View v) {
        if (checkBox.isChecked()) {
            // controlMode must be a decimal integer string, or parseInt throws
            // NumberFormatException.
            switch (Integer.parseInt(GlobalState.controlMode)) {
                case 17:
                    if (spinner.getItemAtPosition(0).toString().equals("  ")) {
                        e.setClickable(false);
                        e.setEnabled(false);
                    } else {
                        e.setClickable(true);
                        e.setEnabled(true);
                    }
                    // Modes 17 and 22 open the edit dialog even when the box was just disabled.
                    // Mode 18 opens it only when enabled.
                    showEditIdDialog(e, checkBox);
                    break;
                case 18:
                    if (spinner.getItemAtPosition(0).toString().equals("  ")) {
                        e.setClickable(false);
                        e.setEnabled(false);
                    } else {
                        e.setClickable(true);
                        e.setEnabled(true);
                        showEditIdDialog(e, checkBox);
                    }
                    break;
                case 22:
                    if (spinner.getItemAtPosition(0).toString().equals("  ")) {
                        e.setClickable(false);
                        e.setEnabled(false);
                    } else {
                        e.setClickable(true);
                        e.setEnabled(true);
                    }
                    showEditIdDialog(e, checkBox);
                    break;
                default:
                    e.setClickable(false);
                    e.setEnabled(false);
            }
        } else {
            e.setClickable(false);
            e.setEnabled(false);
        }
    }

    public static boolean isServiceBound(MainActivity activity) {
        return activity.serviceBound;
    }

    /**
     * Returns false so the touch is not consumed. Any exception while clearing focus is ignored.
     */
    private boolean clearFocusOnTouch(View v, MotionEvent event) {
        try {
            v.performClick();
            View focusedChild = container.getFocusedChild();
            if (focusedChild != null) {
                focusedChild.clearFocus();
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static boolean isUpdateInProgress(MainActivity activity) {
        return activity.updateInProgress;
    }

    /**
     * Both data and gridData must have a non-empty first row, and only the first entry of each is
     * used. The first value becomes the download link tag. The second becomes the selected file
     * tag and is copied into the EditText stored under SECONDARY_VIEW.
     */
    private void bindDownloadFileTags(ArrayList data, int position, FileDownloadControl cc) {
        Iterator iterator = ((LinkedHashMap) data.get(0)).entrySet().iterator();
        if (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            findViewById(position).setTag(R.id.DOWNLOAD_FILE_LINK, entry.getValue());
            cc.getControlLayout();
            Map.Entry<String, String> entry1 = gridData.get(0).entrySet().iterator().next();
            findViewById(position).setTag(R.id.SELECTED_FILE, entry1.getValue());

            ((EditText) findViewById(position).getTag(R.id.SECONDARY_VIEW)).setText(entry1.getValue());
        }
    }

    public static LocationUpdateService getLocationService(MainActivity activity) {
        return activity.locationService;
    }

    private void handleCheckChange(CompoundButton button, boolean isChecked) {
        ValidationBean validationBean = createValidationBean();
        validationBean.setControlId(button.getId());
        validationBean.setCheck(isChecked);
        validationBean.setButton(button);
        EventRuleEngine engine = new EventRuleEngine();
        // Events fire only when the formulas return "true", compared ignoring case.
        if (engine.evaluateFormulas(validationBean, container).equalsIgnoreCase("true")) {
            engine.handleEvents(container, validationBean);
        }
    }

    public static Location getLastLocation(MainActivity activity) {
        return activity.lastLocation;
    }

    /**
     * Runs rule events when the text box tied to event c loses focus. Gaining focus only clears
     * textFocusPending.
     */
    private void onTextFocusChanged(ControlBeanEvent c, EditText et, View view, boolean hasFocus) {
        if (!hasFocus) {
            int eventId = c.getEventControl();
            ControlBean control = controlsById.get(eventId);
            if (control.getValidate().equalsIgnoreCase("Y")) {
                if (!TextUtils.isEmpty(et.getText().toString())) {
                    if (et.getText().toString().matches(control.getValidateExp())) {

                        // The flag is set before evaluation, so any result other than "true" or
                        // "false" leaves it set.
                        setSurveyFlag(true);
                        ValidationBean validationBean = createValidationBean();
                        validationBean.setControlId(view.getId());
                        validationBean.setCheck(hasFocus);
                        EventRuleEngine engine = new EventRuleEngine();
                        String check = engine.evaluateFormulas(validationBean, container);
                        if (check.equalsIgnoreCase("true")) {
                            engine.handleEvents(container, validationBean);
                            setSurveyFlag(false);
                        } else if (check.equalsIgnoreCase("false")) {
                            setSurveyFlag(true);
                        }

                    } else {
                        // A value that fails the pattern shows the error and changes no flag.
                        showValidationError(container, control);
                    }

                } else {
                    // An empty validated box gets a toast, and the flag is cleared without running
                    // any rules.
                    Toast.makeText(this, "Enter Value first", Toast.LENGTH_SHORT).show();
                    setSurveyFlag(false);
                }
            } else {

                setSurveyFlag(true);
                ValidationBean validationBean = createValidationBean();
                validationBean.setControlId(view.getId());
                validationBean.setCheck(hasFocus);
                EventRuleEngine engine = new EventRuleEngine();
                String check = engine.evaluateFormulas(validationBean, container);
                if (check.equalsIgnoreCase("true")) {
                    engine.handleEvents(container, validationBean);
                    setSurveyFlag(false);
                } else if (check.equalsIgnoreCase("false")) {
                    setSurveyFlag(true);
                }

            }
        } else {
            textFocusPending = false;
        }
    }

    public static FormRenderer getFormRenderer(MainActivity activity) {
        return activity.formRenderer;
    }

    /**
     * Consumes every touch, so views given this listener never get their own touch handling.
     */
    public static boolean consumeTouch(View view, MotionEvent event) {
        return true;
    }

    public static Map getAnswerMap(MainActivity activity) {
        return activity.answerMap;
    }

    private void openPrintPreview(DialogInterface dialogInterface, int i) {
        // uniqueId is cleared before leaving for the print screen, and on the reload path it is
        // cleared again after reloadForm.
        XmlFormParser.uniqueId = null;
        Intent intent = new Intent(getBaseContext(), com.fentalix.aesPrinter.tempproject.MainActivity.class);
        Gson gson = new Gson();
        // Both maps go to the print activity as JSON: values by caption under "list" and by
        // control id under "listID".
        String str = gson.toJson(answerMap);
        String str1 = gson.toJson(idValueMap);
        intent.putExtra("list", str);
        intent.putExtra("listID", str1);
        intent.putExtra("print", printData);
        startActivity(intent);
        // Forms marked "Y" or "N" close this screen. Any other value keeps it open and reloads the
        // form.
        if (currentForm.getIsVerify().equals("N") || currentForm.getIsVerify().equals("Y")) {
            finish();
        } else {
            reloadForm();
            XmlFormParser.uniqueId = null;
        }
    }

    public static void setFormCacheKey(MainActivity activity, String formCacheKey) {
        activity.formCacheKey = formCacheKey;
    }

    private void openUrlAndFinish(String[] message, DialogInterface dialogInterface, int which) {
        // message must hold at least two elements, and the second is opened as a URL.
        startActivity(ReportIntentFactory.createUrlIntent(message[1]));
        finish();
    }

    public static void setServiceBound(MainActivity activity, boolean serviceBound) {
        activity.serviceBound = serviceBound;
    }

    private void exitOnClick(DialogInterface dialogInterface, int i) {
        finish();
    }

    public static void setUpdateInProgress(MainActivity activity, boolean updateInProgress) {
        activity.updateInProgress = updateInProgress;
    }

    private void exitWithTransition(DialogInterface dialogInterface, int i) {
        finish();
        overridePendingTransition(R.anim.from_middle, R.anim.to_middle);
    }

    public static void setLocationService(MainActivity activity, LocationUpdateService locationService) {
        activity.locationService = locationService;
    }

    private void exitOnNeutral(DialogInterface dialogInterface, int i) {
        finish();
    }

    public static void setLastLocation(MainActivity activity, Location lastLocation) {
        activity.lastLocation = lastLocation;
    }

    private void startGpsTask(DialogInterface dialogInterface, int which) {
        // A fix is fetched only when gps_enabled is 3.
        if (currentForm.isGps_enabled() == 3) {
            new LocationFetchTask().execute(new Void[0]);
        }
    }

    public static void setGroupedControls(MainActivity activity, LinkedHashMap map) {
        activity.groupedControls = map;
    }

    private void exitOnCancel(DialogInterface dialogInterface, int i) {
        finish();
    }

    public static void setPrintData(MainActivity activity, String printData) {
        activity.printData = printData;
    }

    private void exitOnDone(DialogInterface dialogInterface, int i) {
        finish();
    }

    public static void dispatchIntent(MainActivity activity, Intent intent) {
        activity.handleIntent(intent);
    }

    public static void ignoreClick(DialogInterface dialogInterface, int i) {
    }

    public static void dispatchMessageDialog(MainActivity activity, String message, String topMessage) {
        activity.showMessageDialog(message, topMessage);
    }

    private void exitOnDismiss(DialogInterface dialogInterface, int i) {
        finish();
    }

    public static void dispatchPageChange(MainActivity activity, int position) {
        activity.handlePageChange(position);
    }

    private void saveAfterReview(SurveyDataBean conBean, int val, DialogInterface dialogInterface, int i) {
        // Saving is refused when the device is offline and the form's online mode is "Y", compared
        // ignoring case.
        if (!NetworkUtil.isConnected(this)
                && sessionHelper.getOnlineMode(currentForm.getFormId()).equalsIgnoreCase("Y")) {
            Toast.makeText(this, "Data cannot be save offline." +
                    "Please open internet connection.", Toast.LENGTH_SHORT).show();
        } else {
            Location currentLocationVerne = lastLocation;
            // Coordinates are attached only if a fix was recorded earlier. When the service is
            // bound, its latest fix takes the place of that one.
            if (currentLocationVerne != null) {
                if (locationService != null) {
                    currentLocationVerne = locationService.getLastLocation();
                }
                // Coordinates are stored as decimal strings.
                conBean.setLatitude("" + currentLocationVerne.getLatitude());
                conBean.setLongitude("" + currentLocationVerne.getLongitude());
            }
            submitSurveyData(conBean, val);
        }
    }

    public static String dispatchBuildPayload(MainActivity activity, SurveyDataBean bean,
            SurveyUploader.Callback callback) {
        return activity.buildSurveyPayload(bean, callback);
    }

    /**
     * Builds a text summary of the entered values and asks the user to save or go back and edit. A
     * null bean shows nothing.
     */
    private void showDataReview(SurveyDataBean conBean, int val, DialogInterface dialogInterface, int i) {
        if (conBean == null) {
            return;
        }
        controlValues = new SparseArray<>();
        // The bean's id-to-value map replaces controlValues.
        controlValues = conBean.getControlIdAndValues();
        String Location;
        // eventsInitialized decides whether location is reported at all. When it is and a fix
        // exists, the fix is read from the service, which must then be bound.
        if (eventsInitialized) {
            if (lastLocation != null) {
                Location currentLocation = locationService.getLastLocation();
                Location = "Location : Lat-" + currentLocation.getLatitude() + ", Lon-"
                        + currentLocation.getLongitude() + "\n";
            } else {
                Location = "Location : " + "Not Available" + "\n";
            }
        } else {
            Location = "Location : " + "Not Required" + "\n";
        }

        for (int i1 = 0; i1 < controls.size(); i1++) {
            ControlBean control = controls.get(i1);
            View view1 = container.findViewWithTag("layout" + controls.get(i1).getControlId());
            // Skipped are controls not saved, and controls hidden by default whose layout exists
            // and is not visible. A hidden control whose layout is not found is still listed.
            if (control.getToBeSaved().equalsIgnoreCase("N") ||
                    (control.getVisibility().equalsIgnoreCase("N") && view1 != null
                            && view1.getVisibility() != View.VISIBLE)) {
                continue;
            } else if (control.getControlType().equalsIgnoreCase("SAVEBUTTON")) {
                // Save and update buttons add nothing to the summary.
                Location = Location + "";
            } else if (control.getControlType().equalsIgnoreCase("UPDATEBUTTON")) {
                Location = Location + "";
            } else if (control.getControlType().equalsIgnoreCase("IMAGE")) {
                String imageId = controlValues.get(control.getControlId());
            } else if (control instanceof DropdownControl) {
                // Dropdowns show their selected text rather than the stored value.
                Location = Location + control.getControlCaption() + " :-  "
                        + ((DropdownControl) control).getSelectedText() + "\n";
            } else {
                // answerMap is kept across calls and only created when null, so captions from an
                // earlier review stay in it.
                if (answerMap == null)
                    answerMap = new LinkedHashMap<String, String>();
                idValueMap = new LinkedHashMap<String, String>();
                // Only controls whose id appears in the selected roles go into the print maps. All
                // of them are listed in the summary.
                if (getSelectedRoles().contains(control.getControlId() + "")) {
                    answerMap.put(control.getControlCaption(), controlValues.get(control.getControlId()));
                    idValueMap.put(String.valueOf(control.getControlId()), controlValues.get(control.getControlId()));
                }
                Location = Location + control.getControlCaption() + " :-  " + controlValues.get(control.getControlId())
                        + "\n";
            }
        }

        // Save passes the same bean and val on to saveAfterReview.
        new AlertDialog.Builder(this)
                .setTitle("Data Review")
                .setMessage(Location)
                .setPositiveButton("Save", (dialog1, which) -> saveAfterReview(conBean, val, dialog1, which))
                // A null listener allows the button to dismiss the dialog and take no further action.
                .setNegativeButton("Edit", null)
                .show();
    }

    public static void dispatchOpenReport(MainActivity activity, String s, int position) {
        activity.openReportPdf(s, position);
    }
}
