/*
 * Shows one data-entry form, fills its controls from server or local queries, and saves what is
 * entered. onCreate reads the form from the intent and asks for runtime permissions;
 * initializeData then loads any missing controls, events and formulas from the preference store,
 * and buildForm creates each control's views and registers it in controlsById. bindControlEvents
 * attaches listeners that run formulas through ControlEventHandler, straight from buildForm when
 * GPS is off and otherwise after LocationFetchTask. Request XML built from parent control values
 * goes to DataFetchTask or EventLoadTask, and applyControlData routes their results by control
 * type. buildSurveyData validates and collects values, which SurveySubmitTask uploads or writes to
 * the outbox for background sync.
 */
package com.fentalix.datadesignstudio;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Pair;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.fentalix.ATTENDANCE.R;
import com.fentalix.backgroundservice.BackgroundDataSenderService;
import com.fentalix.backgroundservice.LocationUpdateService;
import com.fentalix.backgroundservice.UploadWorker;
import com.fentalix.backgroundservice.tracking.TrackingScheduler;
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
import com.fentalix.menu.PendingFileList;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.transport.HttpResponseException;
import org.xmlpull.v1.XmlPullParserException;
import androidx.appcompat.app.ActionBar;
import unnamed.ActionBarStyler;
import unnamed.AddButtonBean;
import unnamed.AppLogger;
import unnamed.AppPreferenceStore;
import unnamed.AppSavyCallback;
import androidx.work.BackoffPolicy;
import unnamed.BarcodeControl;
import unnamed.BaseActivity;
import unnamed.ButtonControl;
import unnamed.CheckoutBean;
import unnamed.CallButtonBean;
import unnamed.CallButtonControl;
import unnamed.ChartBean;
import unnamed.CheckBoxControl;
import androidx.work.Constraints;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import unnamed.ControlDataParser;
import unnamed.ControlEventHandler;
import unnamed.CrossTabGridBean;
import unnamed.DateSelectorControl;
import unnamed.DeviceIdHelper;
import unnamed.DialogType;
import unnamed.DocumentPicker;
import unnamed.DropDownBean;
import unnamed.ErrorLogger;
import org.greenrobot.eventbus.Subscribe;
import androidx.work.ExistingWorkPolicy;
import unnamed.ExtraSettingParser;
import unnamed.FaceScanBean;
import unnamed.FileDownloadControl;
import unnamed.FileNameFactory;
import unnamed.FileTypeChecker;
import unnamed.FileUploadControl;
import unnamed.DocumentUploadControl;
import unnamed.FormDataLoadTask;
import unnamed.FormGridAdapter;
import unnamed.FormRenderer;
import unnamed.FormUploadService;
import unnamed.FormulaEngine;
import unnamed.GalleryControl;
import unnamed.GlobalState;
import unnamed.GridControl;
import unnamed.GridTextControl;
import unnamed.HeadingControl;
import unnamed.HtmlViewControl;
import unnamed.HyperlinkControl;
import unnamed.LabelControl;
import dmax.dialog.SpotsDialog;
import unnamed.LocalSubscriber;
import unnamed.LocalSubscriberFactory;
import unnamed.LocationMapControl;
import unnamed.MapControl;
import unnamed.MapLocationControl;
import unnamed.MenuIconControl;
import unnamed.MockLocationDetector;
import unnamed.MqttListener;
import unnamed.MqttMessage;
import unnamed.MultiSelectControl;
import androidx.work.NetworkType;
import unnamed.NetworkUtil;
import unnamed.OfflineFormsDbManager;
import androidx.work.OneTimeWorkRequest;
import unnamed.OtpTextControl;
import unnamed.PanelControl;
import unnamed.PathUtils;
import unnamed.PermissionChecker;
import unnamed.PermissionHelper;
import pub.devrel.easypermissions.AppSettingsDialog;
import unnamed.PoleSurveyDbHelper;
import unnamed.ProjectDataLoader;
import unnamed.ProjectXmlParser;
import unnamed.RadioGroupControl;
import unnamed.RatingControl;
import unnamed.ReportFormatControl;
import unnamed.ReportIntentFactory;
import unnamed.RfidControl;
import unnamed.SmileyControl;
import unnamed.HDropDownBean;
import unnamed.StringUtils;
import unnamed.SurveyXml;
import unnamed.SyncRepository;
import unnamed.ThemeColors;
import unnamed.TimerControl;
import unnamed.UpdateButtonBean;
import unnamed.VerneMqClient;
import unnamed.ViewStyler;
import androidx.work.WorkManager;
import unnamed.XmlFormParser;
import unnamed.XmlWriter;
import org.greenrobot.eventbus.EventBus;

/**
 * The activity also serves as the touch listener for the outer container, the AppSavy form
 * callback, the scroll callback that hides the action bar, the MQTT listener and the permission
 * callback target; several of these callbacks have empty bodies.
 */
@SuppressWarnings({"deprecation", "unchecked", "ConstantConditions"})
public class MainActivity extends BaseActivity implements View.OnTouchListener, AppSavyCallback,
        ObservableScrollViewCallbacks, MqttListener, PermissionHelper.PermissionCallbacks, PermissionHelper.RationaleCallbacks {
    public ProgressDialog loadingDialog;
    public static HashMap<Integer, String> controlTextMap;
    // Created anew in each onCreate from the base context. Because it is static, the inner tasks
    // and static helpers read the most recently created instance, which supplies user, role,
    // company and the stored form definitions.
    public static AppPreferenceStore sessionHelper;
    public static Thread workerThread;
    // Loaded in onCreate under project id "241". When it is null, onCreate falls back to the
    // default colours in appSettings and sets projectId to "241" itself, and the colour code in
    // buildEditableCheckboxRow checks it for null.
    public static ProjectBean currentProject;
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US);
    public static String currentValue = "";
    public static boolean isSaving = false;
    public static String selectedItem = "";
    public static String selectedLabel = "";
    // Cleared when a text box bound through onTextFocusChanged gains focus.
    public static boolean textFocusPending = false;
    public static String inputType = "TEXT";
    /**
     * Boxed, but onPermissionsGranted compares it with an int, so Java unboxes it and compares the value
     * rather than the reference.
     */
    public static Integer permissionRequestCode = 125;
    /**
     * Each entry pairs a form with the parameter string it was opened with.
     * Each entry pairs a form with the title it had, pushed when leaving a form whose BACK_MODE is
     * "1".
     */
    public static Stack<Pair<FormBean, String>> formHistory = new Stack<>();
    // When set, the next focus change reported to gridFocusListener only clears it, so that one
    // focus loss runs no GRID_COL_CHANGE formulas.
    public static boolean skipGridFocus = false;
    // textFocusListener runs its pattern checks only while this is true; the listener clears it on
    // a mismatch and sets it on a match.
    public static boolean focusEnabled = true;
    public ArrayList<FormulaBean> formulas;
    public AddButtonBean addButtonControl;
    public ArrayList<FormBean> forms;
    public ArrayList<FormBean> childForms;
    public ArrayList<ControlBeanEvent> controlEvents;
    // Both sparse arrays are replaced with empty ones at the start of each buildForm.
    public SparseArray<FormControlForValidation> validationControls;
    public FormRenderer formRenderer;
    public SparseArray<ImageView> imageViews;
    public Button primaryButton;
    // Control id to saved string value. buildSurveyData creates it only when it is null and then
    // appends to it, so values from panels checked earlier stay in it; showDataReview replaces it
    // with the bean's own array.
    public SparseArray<String> controlValues;
    public Button secondaryButton;
    public TabLayout tabLayout;
    // Set from the SELECTED_FROM extra. onCreate finishes the activity when the extra is missing,
    // so later code reads it without null checks.
    public FormBean currentForm;
    // Holds the PARAMETERS_FOR_FORM extra, a comma-separated list of controlId:value pairs.
    // initializeData hands it to applyDefaultValues, and OPENPAGE stores it with the form on
    // formHistory so going back restores the same defaults.
    public String formTitle;
    public ViewGroup container;
    public FileCounter fileCounter;
    // True when the intent carries SAVED_FROM_DATA_CONTROL_BEAN, that is, a saved record is being
    // reopened; getOverrideText returns saved texts only while it is true.
    public boolean isLoading;
    // When true, buildSurveyData copies the employee and outgoing-count label texts into
    // GlobalState and limits the outgoing count.
    public boolean isSubmitting;
    public boolean isFormLocked;
    public ProjectLanguages projectLanguages;
    public int rowCount;
    public LockableScrollView scrollView;
    public int columnCount;
    public OfflineFormsDbManager offlineFormsDb;
    public Spinner spinner;
    public boolean printEnabled;
    // Result of the jurisdiction lookup. The map menu item and the call and map buttons read it;
    // null means no lookup result is available.
    public Polygons polygons;
    public TextView locationTextView;
    public ThemeColors themeColors;
    // Grid values read from the preference store before GRID and DOWNLOAD_FILE controls are
    // populated; bindDownloadFileTags takes the selected file name from its first row.
    public ArrayList<LinkedHashMap<String, String>> gridData;
    public String mediaPath;
    public SharedPreferences preferences;
    public String mediaName;
    public LinkedHashMap<String, String> currentRow;
    public ArrayList<ChieldControlBean> childControls;
    // Most recent fix, updated by the EventBus location callback, the service connection and
    // LocationFetchTask. Null means no location has been seen yet.
    public Location lastLocation;
    // True unless the form's GPS mode is 2. It decides whether initializeData starts the location
    // service and whether buildForm binds events itself or leaves that to LocationFetchTask.
    public boolean eventsInitialized;
    public boolean serviceBound;
    // Set when locationConnection connects. It stays null until then, and when GPS is off the
    // service is never bound.
    public LocationUpdateService locationService;
    public static ProgressDialog progressDialog;
    public boolean isPaused;
    public ProjectDataLoader projectDataLoader;
    public ArrayList<String> selectedValues;
    public ArrayList<String> selectedLabels;
    public ArrayList<Integer> selectedIds;
    // From the onDialogReturn extra. When true, bindControlEvents finishes by running the form's
    // On_Dialog_Return event.
    public boolean hasPendingEvents;
    public boolean updateInProgress;
    // Caption to value for the controls listed in verifyControlIds, created lazily.
    // openPrintPreview sends it as JSON, and SurveySubmitTask adds the transaction id under
    // "Txn.Id" when printing is on.
    public Map<String, String> answerMap;
    // Control id as a string mapped to value, for the same verify controls; sent alongside
    // answerMap to the print screen.
    public Map<String, String> idValueMap;
    // The saving button's default-value string when it starts with "Print"; passed to the print
    // screen.
    public String printData;
    // Control definitions in display order. buildForm relies on this order to decide which
    // controls share a horizontal row.
    public ArrayList<ControlBean> controls;
    public int currentIndex = 0;
    /**
     * Keyed by control id. Every dispatch below looks up its target here and casts it by its
     * control type string, so the stored object must match that type.
     * Holds the current form's controls keyed by control id. Event mappings and parent ids are
     * resolved against it.
     * This maps control id to control. Both event targets and parents are resolved through it, so
     * ids missing here are skipped or logged.
     * Keyed by control id. Crosstab, grid and radio values are read from the control found here
     * rather than from the iterated bean.
     */
    public final SparseArray<ControlBean> controlsById = new SparseArray<>();
    public String lastInput = "";
    public boolean isDirty = false;
    // Database helper that hands out the next pole or entry id for the edit-id checkbox row.
    public PoleSurveyDbHelper activeTask = null;
    // Survey initiate id looked up with the form id followed by the user id. Pole ids for survey
    // types 17, 18 and 22 use it as a prefix, and it is set to "SCHEDULE NOT AVAILABLE" when the
    // lookup gave null.
    public String formCacheKey = null;
    // Set in buildForm from DeviceIdHelper; saved records use it as their unique id and grid text
    // bindings receive it.
    public String deviceId = null;
    public int selectedPosition = 0;
    // The first DataFetchTask parameter, kept as the request handed to SyncRepository.
    public String currentEventId = "";
    public final HashMap<Integer, ArrayList<HashMap<String, String>>> childRowsByGroup = new HashMap<>();
    // Latitude and longitude joined by a colon, for example "12.97:77.59". It fills the LOCATION
    // attribute of request XML and stays empty until a fix is recorded.
    public String gpsCoordinates = "";
    public String pendingText = "";
    public int retryCount = 0;
    // When dataOpen is true and lastFormName is not empty, DataFetchTask shows lastFormName as
    // HTML in a full-screen popup, and closing the popup clears dataOpen.
    public static boolean dataOpen = false,autoFetchEnabled = false;
    // The fromWhere extra; "OPENDIALOG" makes the activity show as a dialog and return a result on
    // exit.
    public String dialogAction = "";
    // Set when the form has an "Add To Cart" event.
    public boolean addToCartPending = false;
    public boolean isOffline, isCancelled;
    public int editableControlId;
    // Passed to GridTextControl.bindRows whenever grid text rows are bound.
    public boolean isEditMode = false;
    public final LinkedHashMap<Integer, String> controlCaptions = new LinkedHashMap<>();
    // Files chosen in document and file upload controls. buildSurveyData clears and refills it on
    // every pass and attaches it to the saved record so the files go up with it.
    public final Set<UploadMapping> uploadMappings = new HashSet<>();
    public int uploadCount = 0;
    /**
     * Replaced whenever onScrollChanged reports a new size. The image flags are not kept.
     */
    public int fieldLength = 10;
    public String currentTag = "";
    public boolean surveyFlag = false;
    // Per-group control results from the page-load fetch. reloadForm replays them after rebuilding
    // the views, so a new entry starts with the same loaded data.
    public LinkedHashMap<Integer, LinkedHashMap<String, ArrayList<LinkedHashMap<String, ArrayList<String>>>>> groupedControls = null;
    // Holds the user's role for the project. initializeData sets it and filters childForms with
    // it, which limits the forms OPENPAGE may open.
    public String defaultValues = "";
    // REQUEST header plus selected grid parents, written as a side effect of buildEventRequestXml.
    public String requestXml = "";
    public boolean isRefreshing = false;
    // The last MAP control built. onDataReceived hands it messages that carry no RESULT block, and
    // any message whose parsing fails.
    public MapControl mapHandler = null;
    // buildForm builds and registers at most one LOCATION or LOCATION_AREA control per activity,
    // because the first one sets this flag and nothing in the activity resets it, reloadForm
    // included.
    public boolean locationControlBuilt = false;
    public int currentPage = 0;
    public String inputXml = "";
    // Runs GRID_COL_CHANGE formulas when a grid cell loses focus. Cell tags have the form
    // "<gridControlId>grid<row>", so tag "512grid3" gives grid id "512" and row "3"; an event
    // matches when the part after the dot in its event control string equals that grid id.
    // Formulas run in order: "false" sets surveyFlag, "true" clears it, and the loop stops on
    // "break" or after the last formula. The stop comes before the "true" check, so the last
    // formula can set the flag but not clear it.
    public View.OnFocusChangeListener gridFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                String viewTag = view.getTag().toString();
                // The view five parents above the cell is taken as the row container the formulas
                // read from, so this depends on how deeply the cell is nested in its row layout.
                ViewGroup rowContainer = (ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) view.getParent()).getParent()
                        .getParent()).getParent()).getParent();
                String gridPosition = viewTag.substring(viewTag.indexOf("grid") + 4);
                // The skip request is consumed only after the tag and row were read, and it
                // cancels this whole focus loss.
                if (MainActivity.skipGridFocus) {
                    MainActivity.skipGridFocus = false;
                    return;
                }
                for (int j = 0; j < controlEvents.size(); j++) {
                    if (controlEvents.get(j).getFormId() == currentForm.getFormId()
                            && controlEvents.get(j).getEventTag().equals("GRID_COL_CHANGE")) {
                        ArrayList<String> formulas = controlEvents.get(j).getFormula();
                        String eventControl = String.valueOf(controlEvents.get(j).getEventControlString());
                        String gridControlId = viewTag.substring(0, viewTag.indexOf("grid"));
                        // The event control string must contain a dot, or taking element [1] of
                        // the split throws.
                        if (eventControl.split("\\.")[1].equalsIgnoreCase(gridControlId)) {
                            ValidationBean validationBean = createValidationBean();
                            validationBean.setPosition(eventControl);
                            validationBean.setGridPositionClick(gridPosition);
                            FormulaEngine engine = new FormulaEngine();
                            for (int i = 0; i < formulas.size(); i++) {
                                validationBean.setControlId(i);
                                // setControlId received the formula index, and every call gets the
                                // full formula list, the clicked row and the row container.
                                String check = engine.evaluateFormulas(formulas.get(i), gridPosition, rowContainer,
                                        currentForm.getFormId(), formulas, validationBean);
                                if (check.equalsIgnoreCase("false")) {
                                    setSurveyFlag(true);
                                }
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
    // Checks every TEXTBOX with Validate set to Y when a view using this listener loses focus,
    // after hiding the keyboard. String.matches tests the whole text, so an expression "[0-9]{6}"
    // accepts "560001" but not "5600012". Empty boxes are skipped. A mismatch shows the control's
    // message and clears focusEnabled, which stops the checks for the remaining boxes in the same
    // pass, so at most one dialog appears.
    public View.OnFocusChangeListener textFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                for (ControlBean bean : controls) {
                    if (bean.getControlType().equalsIgnoreCase("TEXTBOX")) {
                        // The bean is looked up again by id, so every TEXTBOX id must be
                        // registered in controlsById.
                        ControlBean control = controlsById.get(bean.getControlId());
                        if (control.getValidate().equalsIgnoreCase("Y") && MainActivity.focusEnabled) {
                            EditText et = (EditText) container.findViewById(control.getControlId());
                            if (!TextUtils.isEmpty(et.getText().toString())) {
                                if (et.getText().toString().matches(control.getValidateExp())) {
                                    MainActivity.focusEnabled = true;
                                    continue;
                                } else {
                                    MainActivity.focusEnabled = false;
                                    showValidationMessage(container, control);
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
    // On binding, the service's last known fix is shown at once, before any EventBus location
    // update arrives.
    public final ServiceConnection locationConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            LocationUpdateService.LocalBinder binder = (LocationUpdateService.LocalBinder) iBinder;
            locationService = binder.getService();
            if (locationService != null) {
                lastLocation = locationService.getLastLocation();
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
    public static boolean isProcessing = false;
    // Project id of the current project, or "241" when no project is stored. Being static, it is
    // read by static helpers such as isEventAllowedForRole.
    public static String projectId = "";
    public static String controlType = "TEXT";
    public static boolean canShowValidation = true;
    // Title and subtitle of this action bar show the form caption and the application name;
    // onUpOrCancelMotionEvent hides it.
    public ActionBar actionBarHelper;
    // Created on first use and kept; each filterFormsByRole call appends its matches to it.
    public ArrayList<FormBean> filteredForms;
    public ViewGroup formContainer;
    public int pendingRequest;
    // IoT client used when the form requires IoT and the project's client setting selects
    // VerneMqClient; otherwise dataLoader is used. onDataReceived reads the last subscribed event
    // from whichever one exists.
    public VerneMqClient dataHelper;
    public String pendingValue;
    // Becomes true once a location is available. fetchJurisdictionPolygons and buildRequestXml
    // read the location only while it is true, and LocationFetchTask stops polling once it is set.
    public boolean gpsReady;
    // Panel number to panel name, filled by buildForm from every bean; setupTabs uses it for tab
    // captions.
    public final LinkedHashMap<Integer, String> idToCaption = new LinkedHashMap<>();
    // Comma-separated control ids collected by parsePrintData; getVerifyControlIds splits it for
    // the print and review maps.
    public String verifyControlIds = "";
    // True when the activity was opened with fromWhere OPENDIALOG; onExitConfirmed then sets
    // result code 313 before finishing.
    public boolean resultPending = false;
    public int requestCounter = 0;
    // Default theme colours created in onCreate, used wherever currentProject is null.
    public static ThemeColors appSettings;
    public static HashMap<Integer , String> controlNames;
    // Result text that DataFetchTask shows after a control fetch: as HTML in a popup when dataOpen
    // is set or lastInput is HTML, or decoded as a PDF when lastInput is PDF.
    public static String lastFormName = "";
    // Set when the form has a "Page Load" event; the page-load validation then runs once all events are bound.
    public boolean hasPageLoadEvent;
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US);
    public static Thread backgroundThread = null;
    // Offline forms database: runs the post-process queries for save buttons and the queries whose
    // rows EventLoadTask applies.
    public OfflineFormsDbManager formHelper;
    public SharedPreferences mapGridPrefs;
    // Subscriber used when the IoT client setting does not select VerneMqClient; onDataReceived
    // subscribes through it before reading its last event.
    public LocalSubscriber dataLoader;
    // The FACE_SCAN control built by buildForm, kept so onDestroy can stop its camera.
    public FaceScanBean faceScanControl;
    public static String pendingMessage = "";
    public int outgoingCountControlId;
    // A LOCATION control whose data type equals this value ("TEXT") is read from its typed
    // latitude and longitude fields; any other type is read from its location text.
    public static  String defaultControlType = "TEXT";
    public Button nextButton;
    public Button prevButton;
    // Counts every element buildForm iterates, including null beans and beans of other forms,
    // across all calls.
    public int beanCount = 0;
    public int formPosition;
    public static boolean isBusy3 = false;
    public String lastSelectedValue;
    public int employeeControlId;
    // buildSurveyData appends "{caption = value}" lines and does not reset it, so it grows with
    // each validation pass.
    public String auditTrail = "";
    public int panelCount;
    public ArrayList<String> pendingFiles;
    public int resultCount;
    public FileCounter fileCounterBean;
    public int errorCount = 0;

    // Collects the "not required" popup and toast messages from a control's extra settings.
    public static void collectNotificationMessages(ControlBean control, StringBuilder popupMessages,
            StringBuilder toastMessages) {
        // Reads the JSON keys NRFPOP and NRFTOAST. When NRFPOP is present its text goes to
        // popupMessages and NRFTOAST is ignored. For example {"NRFTOAST":"No records"} appends "No
        // records" and a newline to toastMessages. Invalid JSON is printed and ignored; a null
        // control or empty setting adds nothing.
        if (control != null) {
            String extraSetting = control.getExtraSetting();
            if (extraSetting != null && !extraSetting.equalsIgnoreCase("")) {
                try {
                    JSONObject object = new JSONObject(extraSetting);
                    if (object.has("NRFPOP")) {
                        popupMessages.append(object.getString("NRFPOP"));
                        popupMessages.append("\n");
                    } else if (object.has("NRFTOAST")) {
                        toastMessages.append(object.getString("NRFTOAST"));
                        toastMessages.append("\n");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Makes the caption view visible and sets its text size to 15 sp. Only "Next Line" picks
    // textView1_horizontal; HORIZONTAL, VERTICAL, Same Line and any other value use
    // textView1_vertical. The layout must contain the chosen view, because the text size is set
    // without a null check.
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
        view.setTextSize(15.0F);
        return view;
    }

    // Static accessors and setters such as this one let the inner task classes and static handlers
    // reach activity fields through an explicit MainActivity reference.
    public static String getDeviceId(MainActivity activity) {
        return activity.deviceId;
    }

    // Returns null for any activity; LocationFetchTask calls it and ignores the result.
    public static ActionBar getActionBarHost(MainActivity activity) {
        return null;
    }

    public static TextView getLocationTextView(MainActivity activity) {
        return activity.locationTextView;
    }

    public static String getFormCacheKey(MainActivity activity) {
        return activity.formCacheKey;
    }

    // Enables or disables the pole-id field for the "Edit pole-id" checkbox.
    // GlobalState.controlMode must parse as an int. For modes 17, 18 and 22 the field is enabled
    // only when the spinner's first item is not the two-space placeholder; modes 17 and 22 show
    // the edit dialog either way, mode 18 only when the field was enabled. Any other mode, or an
    // unchecked box, disables the field.
    private void updateTextBoxState(CheckBox checkBox, Spinner spinner, EditText idText, View v) {
        if (checkBox.isChecked()) {
            switch (Integer.parseInt(GlobalState.controlMode)) {
                case 17:
                    if (spinner.getItemAtPosition(0).toString().equals("  ")) {
                        idText.setClickable(false);
                        idText.setEnabled(false);
                    } else {
                        idText.setClickable(true);
                        idText.setEnabled(true);
                    }
                    showEditIdDialog(idText, checkBox);
                    break;
                case 18:
                    if (spinner.getItemAtPosition(0).toString().equals("  ")) {
                        idText.setClickable(false);
                        idText.setEnabled(false);
                    } else {
                        idText.setClickable(true);
                        idText.setEnabled(true);
                        showEditIdDialog(idText, checkBox);
                    }
                    break;
                case 22:
                    if (spinner.getItemAtPosition(0).toString().equals("  ")) {
                        idText.setClickable(false);
                        idText.setEnabled(false);
                    } else {
                        idText.setClickable(true);
                        idText.setEnabled(true);
                    }
                    showEditIdDialog(idText, checkBox);
                    break;
                default:
                    idText.setClickable(false);
                    idText.setEnabled(false);
            }
        } else {
            idText.setClickable(false);
            idText.setEnabled(false);
        }
    }

    public static boolean isServiceBound(MainActivity activity) {
        return activity.serviceBound;
    }

    // Clears focus from the container child that holds it, so an open field gets its focus-loss
    // handling when the background is touched. Returning false lets the touch continue to normal
    // handling; any exception is ignored.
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

    // Sets the DOWNLOAD_FILE view's link to the first value of the first result row, and its
    // selected file to the first value of gridData's first row, which is also shown in the
    // TextView kept in its SECONDARY_VIEW tag. Both lists must have a first row. It runs on the UI
    // thread because populateControlByIndex is called from a background task.
    private void bindDownloadFileTags(ArrayList data, int viewId, FileDownloadControl downloadControl) {
        Iterator iterator = ((LinkedHashMap) data.get(0)).entrySet().iterator();
        if (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            findViewById(viewId).setTag(R.id.DOWNLOAD_FILE_LINK, entry.getValue());
            downloadControl.getControlLayout();
            Map.Entry<String, String> gridEntry = gridData.get(0).entrySet().iterator().next();
            findViewById(viewId).setTag(R.id.SELECTED_FILE, gridEntry.getValue());

            ((TextView) findViewById(viewId).getTag(R.id.SECONDARY_VIEW)).setText(gridEntry.getValue());
        }
    }

    public static LocationUpdateService getLocationService(MainActivity activity) {
        return activity.locationService;
    }

    // Runs the events of a checkbox bound by a CHECKCHANGE event, but only when its formulas
    // evaluate to "true".
    private void handleCheckChange(CompoundButton button, boolean isChecked) {
        ValidationBean validationBean = createValidationBean();
        validationBean.setControlId(button.getId());
        validationBean.setCheck(isChecked);
        validationBean.setButton(button);
        ControlEventHandler engine = new ControlEventHandler();
        if (engine.evaluateFormulas(validationBean, container).equalsIgnoreCase("true")) {
            engine.handleEvents(container, validationBean);
        }
    }

    public static Location getLastLocation(MainActivity activity) {
        return activity.lastLocation;
    }

    /**
     * Runs rule events when the text box tied to the event loses focus. Gaining focus only clears
     * textFocusPending.
     */
    private void onTextFocusChanged(ControlBeanEvent event, EditText et, View view, boolean hasFocus) {
        // With Validate Y, an empty box only shows a toast and clears surveyFlag, and a mismatch
        // shows the validation dialog without running formulas. Otherwise surveyFlag is set before
        // evaluation, so a result other than "true" or "false" leaves it set.
        if (!hasFocus) {
            int eventId = event.getEventControl();
            ControlBean control = controlsById.get(eventId);
            if (control.getValidate().equalsIgnoreCase("Y")) {
                if (!TextUtils.isEmpty(et.getText().toString())) {
                    if (et.getText().toString().matches(control.getValidateExp())) {

                        setSurveyFlag(true);
                        ValidationBean validationBean = createValidationBean();
                        validationBean.setControlId(view.getId());
                        validationBean.setCheck(hasFocus);
                        ControlEventHandler engine = new ControlEventHandler();
                        String check = engine.evaluateFormulas(validationBean, container);
                        if (check.equalsIgnoreCase("true")) {
                            engine.handleEvents(container, validationBean);
                            setSurveyFlag(false);
                        } else if (check.equalsIgnoreCase("false")) {
                            setSurveyFlag(true);
                        }

                    } else {
                        showValidationMessage(container, control);
                    }

                } else {
                    Toast.makeText(this, "Enter Value first", Toast.LENGTH_SHORT).show();
                    setSurveyFlag(false);
                }
            } else {

                setSurveyFlag(true);
                ValidationBean validationBean = createValidationBean();
                validationBean.setControlId(view.getId());
                validationBean.setCheck(hasFocus);
                ControlEventHandler engine = new ControlEventHandler();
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

    // Returns true so touches on tab headers are consumed; panels change only through the previous
    // and next buttons.
    public static boolean consumeTouch(View view, MotionEvent event) {
        return true;
    }

    public static Map getAnswerMap(MainActivity activity) {
        return activity.answerMap;
    }

    // Sends answerMap and idValueMap as JSON, plus printData, to PrinterActivity. Forms whose
    // IsVerify is N or Y then close; any other value reloads the form for a new entry.
    // XmlFormParser.uniqueId is cleared before starting, and again after a reload.
    private void openPrintPreview(DialogInterface dialogInterface, int i) {
        XmlFormParser.uniqueId = null;
        Intent intent = new Intent(getBaseContext(), PrinterActivity.class);
        Gson gson = new Gson();
        String answersJson = gson.toJson(answerMap);
        String idValuesJson = gson.toJson(idValueMap);
        intent.putExtra("list", answersJson);
        intent.putExtra("listID", idValuesJson);
        intent.putExtra("print", printData);
        startActivity(intent);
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

    // message[1] is the report link that the save result carries between its first and second
    // "###".
    private void openUrlAndFinish(String[] message, DialogInterface dialogInterface, int which) {
        startActivity(ReportIntentFactory.createUrlIntent(message[1]));
        finish();
    }

    public static void setServiceBound(MainActivity activity, boolean serviceBound) {
        activity.serviceBound = serviceBound;
    }

    // Dialog button handlers such as this one take the DialogInterface.OnClickListener parameters
    // so they can be wired through lambdas; each one closes the activity.
    private void exitOnClick(DialogInterface dialogInterface, int i) {
        finish();
    }

    public static void setUpdateInProgress(MainActivity activity, boolean updateInProgress) {
        activity.updateInProgress = updateInProgress;
    }

    // The transition is applied right after finish, so the closing activity uses the middle-out
    // animation.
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

    // Retries the location fetch only when GPS is mandatory (mode 3); in other modes the button
    // just closes the dialog.
    private void startGpsTask(DialogInterface dialogInterface, int which) {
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
        activity.startCallIntent(intent);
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
        activity.handleButtonEvents(position);
    }

    // Refuses to save without a network when the form's online mode is Y, with a toast. Otherwise,
    // when any fix exists, the newest one from the service replaces the bean's latitude and
    // longitude before submitting; with no fix the bean keeps the values buildSurveyData gave it.
    private void saveAfterReview(SurveyDataBean conBean, int val, DialogInterface dialogInterface, int i) {
        if (!NetworkUtil.isConnected(this)
                && sessionHelper.getOnlineMode(currentForm.getFormId()).equalsIgnoreCase("Y")) {
            Toast.makeText(this, "Data cannot be save offline." +
                    "Please open internet connection.", Toast.LENGTH_SHORT).show();
        } else {
            Location currentLocationVerne = lastLocation;
            if (currentLocationVerne != null) {
                if (locationService != null) {
                    currentLocationVerne = locationService.getLastLocation();
                }
                conBean.setLatitude("" + currentLocationVerne.getLatitude());
                conBean.setLongitude("" + currentLocationVerne.getLongitude());
            }
            submitSurveyData(conBean, val);
        }
    }

    public static String dispatchBuildPayload(MainActivity activity, SurveyDataBean bean,
            PathUtils.StorageDir callback) {
        return activity.saveSurveyXml(bean, callback);
    }

    // Builds the review text from the collected values. The first line gives the location:
    // coordinates from the service when GPS is on and a fix exists, Not Available without a fix,
    // Not Required when GPS is off. Controls not to be saved, or hidden with visibility N, are
    // left out; save and update buttons add nothing and image values are not listed. Dropdowns
    // show their selected text and other controls their saved value, for example "Village :-
    // North" on its own line.
    private void showDataReview(SurveyDataBean conBean, int val, DialogInterface dialogInterface, int i) {
        if (conBean == null) {
            return;
        }
        controlValues = new SparseArray<>();
        controlValues = conBean.getControlIdAndValues();
        idValueMap = new LinkedHashMap<String, String>();
        String summary;
        if (eventsInitialized) {
            if (lastLocation != null) {
                // This branch reads from locationService, so it needs the service bound whenever
                // lastLocation is set.
                Location currentLocation = locationService.getLastLocation();
                summary = "Location : Lat-" + currentLocation.getLatitude() + ", Lon-"
                        + currentLocation.getLongitude() + "\n";
            } else {
                summary = "Location : " + "Not Available" + "\n";
            }
        } else {
            summary = "Location : " + "Not Required" + "\n";
        }

        for (int controlIndex = 0; controlIndex < controls.size(); controlIndex++) {
            ControlBean control = controls.get(controlIndex);
            View layout = container.findViewWithTag("layout" + controls.get(controlIndex).getControlId());
            if (control.getToBeSaved().equalsIgnoreCase("N") ||
                    (control.getVisibility().equalsIgnoreCase("N") && layout != null
                            && layout.getVisibility() != View.VISIBLE)) {
                continue;
            } else if (control.getControlType().equalsIgnoreCase("SAVEBUTTON")) {
                summary = summary + "";
            } else if (control.getControlType().equalsIgnoreCase("UPDATEBUTTON")) {
                summary = summary + "";
            } else if (control.getControlType().equalsIgnoreCase("IMAGE")) {
                String imageId = controlValues.get(control.getControlId());
            } else if (control instanceof DropDownBean) {
                summary = summary + control.getControlCaption() + " :-  "
                        + ((DropDownBean) control).getSelectedText() + "\n";
            } else {
                // answerMap is created lazily here too, and only controls listed in
                // verifyControlIds enter the print maps.
                if (answerMap == null)
                    answerMap = new LinkedHashMap<String, String>();
                if (getVerifyControlIds().contains(control.getControlId() + "")) {
                    answerMap.put(control.getControlCaption(), controlValues.get(control.getControlId()));
                    idValueMap.put(String.valueOf(control.getControlId()), controlValues.get(control.getControlId()));
                }
                summary = summary + control.getControlCaption() + " :-  " + controlValues.get(control.getControlId())
                        + "\n";
            }
        }

        // Save runs saveAfterReview with the same bean and position; Edit only closes the review.
        new AlertDialog.Builder(this)
                .setTitle("Data Review")
                .setMessage(summary)
                .setPositiveButton("Save", (dialog1, which) -> saveAfterReview(conBean, val, dialog1, which))
                // A null listener allows the button to dismiss the dialog and take no further action.
                .setNegativeButton("Edit", null)
                .show();
    }

    public static void dispatchOpenReport(MainActivity activity, String pdfInBase64, int position) {
        activity.openReportPdf(pdfInBase64, position);
    }

    // Looks up the jurisdiction polygon containing a point. fetchJurisdictionPolygons passes
    // latitude, longitude, the project id and the server user id as the four strings and waits on
    // get(), so onPostExecute has nothing to do.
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

    // Opens the system location settings screen with the slide transition.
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

    public static void showAlertDialogOf(MainActivity activity, String message, DialogType dialogState) {
        activity.showAlertDialog(message, dialogState);
    }

    public static void ignoreDialog(DialogInterface dialog, int which) {
    }

    public static void showToastOf(MainActivity activity, String msg) {
        activity.showToast(msg);
    }

    // Leaving the KYC form also opens LoginActivity. A dialog-mode activity sets result code 313
    // with an empty intent before finishing; XmlFormParser's stored values are cleared in every
    // case.
    private void onExitConfirmed(DialogInterface dialog, int id) {
        XmlFormParser.clearValues();
        if (currentForm.getFormName().equalsIgnoreCase("KYC")) {
            startActivity(new Intent(this, LoginActivity.class));
        }
        if (resultPending) {
            setResult(313, new Intent());
            finish();
        } else {
            finish();
        }
    }

    public static void buildControlTextOf(ControlBean controlBean, StringBuilder popupMessages, StringBuilder toastMessages) {
        collectNotificationMessages(controlBean, popupMessages, toastMessages);
    }

    // Starts a new entry on the same form: the views are rebuilt and XmlFormParser's stored values
    // cleared.
    private void onNewEntryClicked(DialogInterface dialog, int id) {
        reloadForm();
        XmlFormParser.clearValues();
    }

    // Asks the database for a suffix for the entered id; when one comes back the field becomes the
    // entered id plus that suffix. The checkbox is unchecked in both cases.
    private void applyEditedId(EditText input, EditText idText, CheckBox box, DialogInterface dialog, int which) {
        String enteredId = input.getText().toString();
        String suffix = activeTask.nextEntryId(sessionHelper.getUserId(projectId), enteredId);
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
        // Empty role lists, lists containing "anyType", and "0" mean no restriction. Otherwise the
        // tokens are trimmed and compared case-insensitively with the user's role, so "3, 7"
        // allows role "7".
        String roleIds = event.getRoleID().trim();
        if (roleIds == null) {
            return true;
        }
        if (!roleIds.isEmpty() && !roleIds.contains("anyType") && !roleIds.equalsIgnoreCase("0")) {
            StringTokenizer tokenizer = new StringTokenizer(roleIds, ",");
            while (tokenizer.hasMoreElements()) {
                if (tokenizer.nextElement().toString().trim().equalsIgnoreCase(sessionHelper.getRole(projectId))) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState action) {

        if (actionBarHelper == null) {
            return;
        }
        actionBarHelper.hide();
    }

    // Runs only the first On_Dialog_Return event in the list and then stops, once its formulas
    // evaluate to "true". An event whose control is not registered runs with control id -1.
    // Evaluation uses formContainer rather than container.
    public void handleDialogReturnEvents(ArrayList<ControlBeanEvent> eventList) {
        for (ControlBeanEvent event : eventList) {
            if (!event.getEventTag().equalsIgnoreCase("On_Dialog_Return")) {
                continue;
            }
            ControlBean control = controlsById.get(event.getEventControl());
            ValidationBean validationBean = createValidationBean();
            if (control == null) {
                validationBean.setControlId(-1);
            } else {
                validationBean.setControlId(control.getControlId());
            }
            ControlEventHandler handler = new ControlEventHandler();
            if (handler.evaluateFormulas(validationBean, formContainer).equalsIgnoreCase("true")) {
                handler.handleEvents(formContainer, validationBean);
            }
            break;
        }
    }

    // Splits verifyControlIds on commas; an empty string gives a list with one empty entry.
    // Callers test exact entries, so with "4,9" control 4 matches but control 49 does not.
    public ArrayList<String> getVerifyControlIds() {
        String[] ids = verifyControlIds.split(",");
        return new ArrayList<>(Arrays.asList(ids));
    }

    // Formula evaluations set this true on a "false" result and clear it after events run;
    // isSurveyFlag exposes it.
    public void setSurveyFlag(boolean status) {
        surveyFlag = status;
    }

    @Override
    public void onScrollChanged(int fieldSize, boolean topImageFlag, boolean bottomImageFlag) {
        fieldLength = fieldSize;
    }

    public LockableScrollView getScrollView() {
        return scrollView;
    }

    // Shows the help icon when the form has any non-blank help text, video or URL, and hides it
    // otherwise.
    public final void updateHelpVisibility() {
        String helpText = currentForm.getHelpText();
        String helpVideo = currentForm.getHelpVideo();
        String helpUrl = currentForm.getHelpUrl();

        boolean hasHelpText = helpText != null && StringUtils.isNotEmpty(helpText.trim());
        boolean hasHelpVideo = helpVideo != null && StringUtils.isNotEmpty(helpVideo.trim());
        boolean hasHelpUrl = helpUrl != null && StringUtils.isNotEmpty(helpUrl.trim());

        if (hasHelpText || hasHelpVideo || hasHelpUrl) {
            findViewById(com.fentalix.ATTENDANCE.R.id.helpImageView).setVisibility(View.VISIBLE);
        } else {
            findViewById(com.fentalix.ATTENDANCE.R.id.helpImageView).setVisibility(View.GONE);
        }
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    // Adds one tab per panel numbered 1 to viewFlag, captioned from idToCaption; a number missing
    // from the map gives a tab with no text. One panel or fewer leaves the tab layout untouched.
    public final void setupTabs(int viewFlag) {
        if (viewFlag <= 1)
            return;
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.removeAllTabs();
        int i = 1;
        while (i <= viewFlag) {
            tabLayout.addTab(tabLayout.newTab().setText(idToCaption.get(i)));
            i++;
        }
        // The TabLayout's first child is the strip that holds one view per tab; each gets
        // consumeTouch so tabs cannot be tapped.
        ViewGroup tabStrip = (LinearLayout) tabLayout.getChildAt(0);
        for (int j = 0; j < tabStrip.getChildCount(); j++) {
            tabStrip.getChildAt(j).setOnTouchListener((v, event) -> consumeTouch(v, event));
        }
    }

    // Every event evaluation starts from this bean: it carries all control events, this activity
    // and the current form id, so currentForm must be set.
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

    // Shows the dialog for one DialogType. Most cases wrap show in a try and ignore failures, so a
    // dialog may not appear. Close buttons finish the activity; OK, No and Cancel only dismiss.
    public final void showAlertDialog(String message, DialogType dialogState) {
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
                // The save result may carry extra parts after "###": "RESULT: 1\nMESSAGE:
                // Saved###<link>###<id>" splits into the message, the report link and the event
                // control id.
                String[] strAdress = message.split("###");
                // Form 8434 always shows the fixed emergency message and ignores message.
                if (currentForm.getFormId() == 8434) {
                    alertDialogBuilder.setTitle("Alert");
                    alertDialogBuilder.setMessage("Emergency alert has been sent to Beat Officer.");
                } else {
                    alertDialogBuilder.setTitle("Save Data");
                    alertDialogBuilder.setMessage(strAdress[0]);
                }
                alertDialogBuilder.setCancelable(false);
                // Forms with IsVerify N or Y close from here; any other value offers a fresh entry
                // of the same form.
                if (currentForm.getIsVerify().equals("N") || currentForm.getIsVerify().equals("Y")) {
                    alertDialogBuilder.setNegativeButton("Close",
                            (dialog, id) -> onExitConfirmed(dialog, id));
                } else {
                    alertDialogBuilder.setNegativeButton("New Entry",
                            (dialog, id) -> onNewEntryClicked(dialog, id));
                }

                // When printing is on and a report link exists, the later PDF Report button
                // replaces Print, since a builder keeps one positive button.
                if (printEnabled) {
                    alertDialogBuilder.setPositiveButton("Print", (dialog, which) -> openPrintPreview(dialog, which));
                }
                if (strAdress.length >= 2) {
                    alertDialogBuilder.setPositiveButton("PDF Report",
                            (dialog, which) -> openUrlAndFinish(strAdress, dialog, which));
                }
                try {
                    alertDialogBuilder.show();
                } catch (Exception e) {
                }

                break;
            }
            // Completion notice; Close finishes the activity.
            case ALERT_DIALOG_DISPLAY_FOR_YOUR_SURVEY_HAS_BEEN_COMPLETED:
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Notificaion Dialog")
                        .setMessage(message)
                        .setPositiveButton("Close", (dialog, which) -> exitOnClick(dialog, which))
                        .show();

                break;
            // Asks before leaving: Yes finishes with the middle-out transition, No only dismisses.
            case ALERT_DIALOG_DISPLAY_TO_CLOSE_ACTIVITY:
                try {
                    new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("Closing Activity")
                            .setMessage(message)
                            .setPositiveButton("Yes", (dialog, which) -> exitWithTransition(dialog, which))
                            .setNegativeButton("No", null)
                            .show();
                } catch (Exception e) {
                }
                break;
            // Cannot be cancelled; CLOSE finishes the activity.
            case ALERT_DIALOG_DISPLAY_FOR_LOCATION_NOT_AVAILABLE:
                try {
                    new AlertDialog.Builder(this).setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("Location Not Available")
                            .setMessage(message)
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
                            .setMessage(message)
                            .setPositiveButton("CLOSE", (dialog, which) -> exitOnNeutral(dialog, which))
                            .setNegativeButton("OK", null)
                            .show();
                } catch (Exception e) {
                }
                break;
            // Shown only while the activity is not finishing; CLOSE finishes, OK dismisses.
            case NETWORK_PROBLEM:
                try {
                    if (!isFinishing()) {
                        new AlertDialog.Builder(this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle("Network Problem")
                                .setMessage(message)
                                .setPositiveButton("CLOSE", (dialog, which) -> exitOnDone(dialog, which))
                                .setNegativeButton("OK", null)
                                .show();
                    }
                } catch (Exception e) {
                }

                break;
            // Validation errors show only the text before the first "###" and keep the form open.
            case STAY_ON_SAME_ACTIVITY: {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                String[] strAdress = message.split("###");
                alertDialogBuilder.setTitle("VALIDATION ERROR");
                alertDialogBuilder.setMessage(strAdress[0]);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setNegativeButton("OK", (dialog, which) -> ignoreClick(dialog, which));
                try {
                    alertDialogBuilder.show();
                } catch (Exception e) {
                }

                break;
            }
            // Cannot be cancelled, and Close finishes the activity, so a mock location ends the
            // form.
            case MOCK_GPS_LOCATION_DETECTED:
                if (!isFinishing()) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("MOCK LOCATION DETECTED")
                            .setMessage(message).setCancelable(false)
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

    // Looks up the jurisdiction for the current fix, only on form 375 and only once gpsReady is
    // true. With a network it runs PolygonFetchTask and waits for the result. A result with status
    // true fills the controls with ids 2708, 2709 and 2710 with beat, police station and beat
    // officer; status false shows the not-in-jurisdiction dialog, and no result shows the
    // location-unavailable dialog. Without a network the network dialog appears; exceptions are
    // logged.
    public void fetchJurisdictionPolygons() {
        if (gpsReady) {
            Dialog dialog = loadingDialog;
            if (dialog != null) {
                dialog.isShowing();
            }

            // The service's fix is preferred; lastLocation is used only while the service is not
            // bound.
            Location location = locationService != null ? locationService.getLastLocation() : lastLocation;
            if (currentForm.getFormId() == 375) {
                if (NetworkUtil.isNetworkAvailable(this)) {
                    AsyncTask<String, Void, Polygons> locationTask =
                            new PolygonFetchTask();

                    gpsCoordinates = location.getLatitude() + ":" + location.getLongitude();

                    try {
                        Polygons polys = locationTask.execute("" + location.getLatitude(), "" + location.getLongitude(),
                                projectId, sessionHelper.getServerUserId()).get();
                        polygons = polys;
                        if (polys != null && polys.getStatus()) {
                            for (int i = 0; i < controlsById.size(); i++) {

                                ControlBean currentControl = controlsById.valueAt(i);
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
                            if (polygons != null && !polygons.getStatus()) {
                                showAlertDialog(getResources().getString(com.fentalix.ATTENDANCE.R.string.user_not_in_jurisdiction_area), DialogType.ALERT_DIALOG_DISPLAY_FOR_UNABLE_TO_DETECT_LOCATION);

                            } else {
                                showAlertDialog(getResources().getString(com.fentalix.ATTENDANCE.R.string.unable_to_detect_location), DialogType.ALERT_DIALOG_DISPLAY_FOR_LOCATION_NOT_AVAILABLE);

                            }

                        }
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                } else {
                    showAlertDialog(getResources().getString(com.fentalix.ATTENDANCE.R.string.network_problem), DialogType.NETWORK_PROBLEM);

                }
            }
        }
    }

    // Only the verification type shows a dialog; Yes opens the data review for the bean and
    // position.
    public void showVerificationDialog(String message, DialogType dialogType, int position, final SurveyDataBean surveyDataBean) {
        switch (dialogType) {
            case ALERT_DIALOG_DISPLAY_FOR_SHOWING_VARIFICATION_DIALOG:
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Verification Dialog")
                        .setMessage(message)
                        .setPositiveButton("Yes", (dialog, which) -> showDataReview(surveyDataBean, position, dialog, which))
                        .setNegativeButton("No", null)
                        .show();
                break;
            default:
                break;
        }
    }

    // Appends every form whose role id matches roleName. A role id with commas matches when any
    // trimmed token equals roleName ignoring case, so "2, 5" matches role "5"; a single role id is
    // compared the same way. Forms keep their input order.
    public final ArrayList<FormBean> filterFormsByRole(ArrayList<FormBean> formList, String roleName) {
        if (filteredForms == null) {
            filteredForms = new ArrayList<>();
        }
        for (int i = 0; i < formList.size(); i++) {
            String roleId = formList.get(i).getRoleId();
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

    // Prefills the dialog with the current id minus "-E" followed by its last character, so
    // "P12-E3" becomes "P12". The id must not be empty, since its last character is read. Ok
    // applies the edited id; Cancel unchecks the box.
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
        return resultPending;
    }

    // Adds the event's control id to a HashSet kept in the view's EXECUTE_TAGS tag, creating the
    // set on first use. Both the event's control and its event control must be registered, since
    // their names are read.
    public final void markEventExecuted(ControlBeanEvent event, View view) {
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
        return surveyFlag;
    }

    public final void showReportErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("PDF Report");
        builder.setMessage("Sorry, Report can't open. Something going wrong");
        builder.setPositiveButton("OK", (dialog, which) -> ignoreReportDialog(dialog, which));
        builder.show();
    }

    // Returns true, after showing the mock-location dialog, when the last fix comes from a mock
    // provider; bindControlEvents then binds nothing. Without a fix it returns false.
    public final boolean checkMockLocation() {
        Location location = this.lastLocation;
        if (location != null) {
            boolean isMock = MockLocationDetector.isMockLocation(this, location);
            if (isMock) {
                showAlertDialog("Mock gps location provider detected. Please remove Mock location setting and use this page.",
                        DialogType.MOCK_GPS_LOCATION_DETECTED);
            }
            return isMock;
        }
        return false;
    }

    // Long toast on the base context, used for validation problems in buildSurveyData.
    public void showBaseToast(String msg) {
        Context context = getBaseContext();

        int duration = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(context, msg, duration);
        toast.show();

    }

    // Files larger than 30 MB are rejected
    public boolean isFileSizeAllowed(Uri uri, View view) {
        // 31457280 bytes is 30 × 1024 × 1024. When the path cannot be resolved, or anything
        // throws, the file is allowed.
        boolean allowed = true;
        try {
            String path = FileTypeChecker.getPath(view.getContext(), uri);
            if (path != null) {
                File file = new File(path);
                file.getName();
                if (file.length() > 31457280L) {
                    allowed = false;
                }
            }
        } catch (Exception e) {
        }
        return allowed;
    }

    // IsVerify Y or 3 asks for confirmation first, which leads to the data review and then
    // submitSurveyData. N or 2 fills the print maps from the verify controls and submits at once.
    // Any other value submits nothing.
    public void verifyAndSave(int position, SurveyDataBean surveyDataBean) {
        String isVerify = currentForm.getIsVerify();
        if (!isVerify.equals("Y") && !isVerify.equals("3")) {
            if (isVerify.equals("N") || isVerify.equals("2")) {
                if (answerMap == null) {
                    answerMap = new LinkedHashMap<>();
                }
                idValueMap = new LinkedHashMap<>();
                for (int i = 0; i < controls.size(); i++) {
                    ControlBean control = controls.get(i);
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

    // Shows the control's validation message; OK refocuses the EditText whose view id is the
    // control id and sets canShowValidation.
    public void showValidationMessage(ViewGroup container, ControlBean control) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(control.getValidationMsg()).setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((EditText) container.findViewById(control.getControlId())).requestFocus();
                        MainActivity.canShowValidation = true;
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    public final void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    // Queues one upload run that needs a connected network, starts after 2 seconds and retries
    // with exponential backoff from 60 seconds. The unique name with APPEND chains a new run after
    // any pending one instead of replacing it.
    public void scheduleDataSync() {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        OneTimeWorkRequest mWorkRequest = new OneTimeWorkRequest.Builder(UploadWorker.class)
                .setInitialDelay(2L, TimeUnit.SECONDS)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 60000L, TimeUnit.MILLISECONDS)
                .setConstraints(constraints)
                .build();
        WorkManager.getInstance(getApplicationContext()).enqueueUniqueWork("SYNC_DATA_WORK_NAME", ExistingWorkPolicy.APPEND, mWorkRequest);
        // While the app is in front, the sender service tries at once (DataUploadTimer's first tick).
        startService(new Intent(this, BackgroundDataSenderService.class));
    }

    // Returns the saved text for the control while a saved record is loading and the control
    // belongs to XmlFormParser.formId; otherwise null, and the control keeps its normal value.
    public String getOverrideText(ControlBean controlBean) {
        if (this.isLoading && controlBean.getFormId() == XmlFormParser.formId) {
            String overrideText = controlNames.get(controlBean.getControlId());
            if (overrideText != null) {
                return overrideText;
            }
        }
        return null;
    }

    // Fixes the font scale at 1.0 before the base context is attached, so the system font-size
    // setting does not change the form's layout.
    @Override
    public void attachBaseContext(Context newBase) {
        Configuration config = new Configuration(newBase.getResources().getConfiguration());
        config.fontScale = 1.0f;
        applyOverrideConfiguration(config);
        super.attachBaseContext(newBase);
    }

    // Opens HelpActivity with the form's help text, video and URL, replacing null parts with empty
    // strings; with all three blank it only shows a toast.
    public void helpAction(View view) {
        String textData;
        String helpText = this.currentForm.getHelpText();
        String helpVideo = this.currentForm.getHelpVideo();
        String helpUrl = this.currentForm.getHelpUrl();
        if ((helpText == null || !StringUtils.hasText(helpText.trim())) && ((helpVideo == null || !StringUtils.hasText(helpVideo.trim())) && (helpUrl == null || !StringUtils.hasText(helpUrl.trim())))) {
            Toast.makeText(this, "Sorry! No data found.", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, HelpActivity.class);
        if (helpText == null) {
            textData = "";
        } else {
            textData = helpText;
        }
        intent.putExtra("textData", textData);
        if (helpVideo == null) {
            helpVideo = "";
        }
        intent.putExtra("videoData", helpVideo);
        if (helpUrl == null) {
            helpUrl = "";
        }
        intent.putExtra("webData", helpUrl);
        intent.putExtra("fromWhere", "");
        intent.putExtra("directory", "");
        startActivity(intent);
    }

    @Override
    public void onStatusChanged(int i) {
    }

    @Override
    public void onResponse(String tag, String body) {
    }

    // Appends formCacheKey to the completion message.
    public void showSurveyCompletedDialog() {
        showAlertDialog(getBaseContext().getString(R.string.alert_dialog_msg_survey_completed) + this.formCacheKey, DialogType.ALERT_DIALOG_DISPLAY_FOR_YOUR_SURVEY_HAS_BEEN_COMPLETED);
    }

    // Builds the "Edit pole-id" checkbox row and fills the pole id field whenever the spinner selection changes.
    public View buildEditableCheckboxRow(final EditText polesIdField, final Spinner sectionSpinner) {
        LinearLayout checkboxControl = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_checkbox, null);
        View separator = checkboxControl.findViewById(R.id.horizontal_line_view);
        TextView labelView = showCaptionView(checkboxControl, this.currentForm.getTextViewLabelOrientation());
        labelView.setText("");
        if (currentProject != null) {
            checkboxControl.setBackgroundColor(currentProject.getCntlBgColor());
            separator.setBackgroundColor(currentProject.getCntlBgStrokeColor());
        } else {
            checkboxControl.setBackgroundColor(appSettings.getControlBackgroundColor());
            separator.setBackgroundColor(appSettings.getControlStrokeColor());
        }
        ViewStyler.applyTextViewColor(getApplicationContext(), currentProject, labelView);
        if (currentProject != null) {
            checkboxControl.setBackgroundColor(currentProject.getCntlBgColor());
            separator.setBackgroundColor(currentProject.getCntlBgStrokeColor());
        } else {
            checkboxControl.setBackgroundColor(appSettings.getControlBackgroundColor());
            separator.setBackgroundColor(appSettings.getControlStrokeColor());
        }
        ViewStyler.applyTextViewColor(getApplicationContext(), currentProject, labelView);
        LinearLayout container = checkboxControl.findViewById(R.id.linear_layoutid_checkbox);
        View widgetView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_checkbox_control, null);
        final CheckBox actionCheckbox = widgetView.findViewById(R.id.checkBox1);
        actionCheckbox.setTag("editable_checkbox");
        actionCheckbox.setText("Edit pole-id");
        if (currentProject != null) {
            actionCheckbox.setTextColor(currentProject.getLabelTextColor());
        } else {
            actionCheckbox.setTextColor(appSettings.getLabelTextColor());
        }
        container.addView(widgetView);
        // A two-space first item marks a section spinner with nothing to choose, so the field
        // starts disabled.
        if (sectionSpinner.getItemAtPosition(0).toString().equals("  ")) {
            polesIdField.setClickable(false);
            polesIdField.setEnabled(false);
        }
        actionCheckbox.setOnClickListener(view -> updateTextBoxState(actionCheckbox, sectionSpinner, polesIdField, view));
        sectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (adapterView != null) {
                    TextView spinnerText = (TextView) view;
                    try {
                        ViewStyler.applyTextViewColor(MainActivity.this.getApplicationContext(), MainActivity.currentProject, spinnerText);
                    } catch (NullPointerException e) {
                        ErrorLogger.log(e);
                    } catch (Exception ignored) {

                    }
                }
                // A missing survey initiate id is replaced by fixed text before it is used as the
                // pole-id prefix.
                if (MainActivity.getFormCacheKey(MainActivity.this) == null) {
                    MainActivity.setFormCacheKey(MainActivity.this, "SCHEDULE NOT AVAILABLE");
                }
                // GlobalState.surveyType must parse as an int. Types 17 and 18 show formCacheKey
                // followed by the next pole id; 19 to 21 ask for the next id within the selected
                // section item; 22 shows the next id alone, or formCacheKey when that id is empty.
                // Other types leave the field unchanged.
                switch (Integer.parseInt(GlobalState.surveyType)) {
                    case 17: {
                        String nextPoleId = MainActivity.this.activeTask.nextPoleId(MainActivity.sessionHelper.getUserId(MainActivity.projectId), GlobalState.surveyType, null);
                        polesIdField.setText("" + MainActivity.getFormCacheKey(MainActivity.this) + nextPoleId);
                        break;
                    }
                    case 18: {
                        String nextPoleId = MainActivity.this.activeTask.nextPoleId(MainActivity.sessionHelper.getUserId(MainActivity.projectId), GlobalState.surveyType, null);
                        polesIdField.setText("" + MainActivity.getFormCacheKey(MainActivity.this) + nextPoleId);
                        break;
                    }
                    case 19:
                        polesIdField.setText(MainActivity.this.activeTask.nextPoleId(MainActivity.sessionHelper.getUserId(MainActivity.projectId), GlobalState.surveyType, adapterView.getItemAtPosition(position).toString()));
                        break;
                    case 20:
                        polesIdField.setText(MainActivity.this.activeTask.nextPoleId(MainActivity.sessionHelper.getUserId(MainActivity.projectId), GlobalState.surveyType, adapterView.getItemAtPosition(position).toString()));
                        break;
                    case 21:
                        polesIdField.setText(MainActivity.this.activeTask.nextPoleId(MainActivity.sessionHelper.getUserId(MainActivity.projectId), GlobalState.surveyType, adapterView.getItemAtPosition(position).toString()));
                        break;
                    case 22: {
                        String nextPoleId = MainActivity.this.activeTask.nextPoleId(MainActivity.sessionHelper.getUserId(MainActivity.projectId), GlobalState.surveyType, null);
                        if (nextPoleId.equalsIgnoreCase("")) {
                            polesIdField.setText("" + MainActivity.getFormCacheKey(MainActivity.this) + nextPoleId);
                            return;
                        }
                        polesIdField.setText(nextPoleId);
                        return;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        return checkboxControl;
    }

    @Override
    public void onError(String exception, Throwable error) {
    }

    // Creates a horizontal row tagged with the control's tag name plus "relParent", with a 5-pixel
    // right margin and top gravity, and adds it to viewGroup; buildForm puts horizontally oriented
    // controls into it.
    public final LinearLayout addRelativeLayout(Context context, ViewGroup viewGroup, ControlBean controlBean) {
        LinearLayout relativeLayout = new LinearLayout(context);
        relativeLayout.setTag(controlBean.getControlTagName() + "relParent");
        relativeLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 5, 0);
        relativeLayout.setLayoutParams(layoutParams);
        relativeLayout.setGravity(Gravity.TOP);
        viewGroup.addView(relativeLayout);
        return relativeLayout;
    }

    @Override
    public void onPermissionsDenied(final int requestCode, final List<String> permissions) {
        if (PermissionHelper.somePermissionPermanentlyDenied(this, permissions)) {
            finish();
            new AppSettingsDialog.Builder(this).build().show();
        } else if (requestCode == permissionRequestCode.intValue()) {
            showToast(getResources().getString(R.string.permission_denied));
            finish();
        }
    }

    // Goes back through formHistory by starting a fresh MainActivity with the popped form, its
    // parameter string and childForms, then finishing this one. With an empty history the activity
    // just finishes.
    public final void openPreviousForm() {
        if (formHistory.isEmpty()) {
            finish();
            return;
        }
        Intent intent = new Intent(this, MainActivity.class);
        Pair<FormBean, String> pair = formHistory.pop();
        intent.putExtra("SELECTED_FROM", (Serializable) pair.first);
        intent.putExtra("PARAMETERS_FOR_FORM", pair.second);
        intent.putExtra("FORMS_BEAN_ARRAYLIST", childForms);
        startActivity(intent);
        finish();
    }

    public void applySlideTransition() {
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
    }

    public final void startCallIntent(Intent intent) {
        // Runtime permission checks exist only from API 23. A result other than PERMISSION_GRANTED
        // shows a toast and places no call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionChecker.checkSelfPermission(this, "android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), "Sorry, Permission not guranteed for make a call", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        startActivity(intent);
    }

    // Completes setup once permissions are held. With GPS in use it starts and binds the location
    // service and starts LocationFetchTask. Controls, events and forms missing from the intent
    // come from the preference store, while formulas and the role are reloaded every time. The
    // form is built only when no saved state was passed, after the parameter string sets default
    // values. Online forms of project "68" then start a project data load when a network exists.
    public final void initializeData(Bundle bundle) {
        if (this.eventsInitialized) {
            this.locationTextView.setVisibility(View.VISIBLE);
            Intent intent = new Intent(this, LocationUpdateService.class);
            startService(intent);
            bindService(intent, this.locationConnection, Context.BIND_AUTO_CREATE);
            new LocationFetchTask().execute(new Void[0]);
        }
        if (this.controls == null || this.controls.size() == 0) {
            this.controls = sessionHelper.getControlBeans(this.currentForm.getFormId());
        }
        if (this.controlEvents == null || this.controlEvents.size() == 0) {
            this.controlEvents = sessionHelper.getControlBeanEvents(projectId, this.currentForm.getFormId());
        }
        if (this.forms == null || this.forms.size() == 0) {
            this.forms = sessionHelper.getFormBeans(projectId);
        }
        this.formulas = sessionHelper.getFormulasForForm(projectId, this.currentForm.getFormId());
        defaultValues = sessionHelper.getRole(projectId);
        // childForms are the forms the user's role may open; OPENPAGE and openPreviousForm take
        // their targets from them.
        this.childForms = filterFormsByRole(this.forms, this.defaultValues);
        if (bundle == null) {
            if (!(this.formTitle == null || this.formTitle.isEmpty())) {
                applyDefaultValues(this.formTitle);
            }
            buildForm(this.controls);
        }
        if (!sessionHelper.isOfflineFor(this.currentForm.getFormId()) && projectId.equalsIgnoreCase("68")) {
            if (NetworkUtil.isNetworkAvailable(this)) {
                this.projectDataLoader = new ProjectDataLoader(this, "", null, null, null);
                this.projectDataLoader.new LoadTask(this).execute(new Void[0]);
            } else {
                Toast.makeText(getApplicationContext(), "Network Problem!! Check connection and try again.", Toast.LENGTH_SHORT).show();
            }
        }
        sessionHelper.updateLastAccessTime(new Date().getTime());
        this.fileCounter = FileCounter.getFileCounterObject(this);
        updateHelpVisibility();
    }

    @Override
    public void onDownMotionEvent() {
    }

    // Returns true, and starts FormDataLoadTask, when controls, role-filtered forms or events are
    // missing. buildForm then finishes this activity, so a form is built only when all three are
    // present.
    public final boolean ensureDataLoaded() {
        boolean needsBuild = false;
        if (this.controls == null || this.controls.size() == 0) {
            needsBuild = true;
        }
        if (this.childForms == null || this.childForms.size() == 0) {
            needsBuild = true;
        }
        if (this.controlEvents == null) {
            needsBuild = true;
        }
        if (needsBuild) {
            new FormDataLoadTask(this).execute(new Void[0]);
        }
        return needsBuild;
    }

    // The dialog cannot be cancelled by back or an outside touch, so the follow-up toast runs only
    // after OK.
    public final void showMessageDialog(String message, final String toastMessage) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Massage");
        builder.setMessage(message);
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // toastMessage must not be null. An empty string skips the follow-up toast.
                if (!toastMessage.equalsIgnoreCase("")) {
                    MainActivity.showToastOf(MainActivity.this, toastMessage);
                }
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    // Handles results in a fixed order: request 1001 cancelled closes the activity; any other
    // cancellation is ignored; request 313, a form opened as a dialog, has three result shapes;
    // after that the request code is mapped to a control, and when none is found it is used as a
    // view id.
    @SuppressWarnings({"StringOperationCanBeSimplified", "RedundantCast"})
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.log("In On Activity Result : ");
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == RESULT_CANCELED) {
            finish();
            return;
        }
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        // Result 315 carries no data; only the dialog-return event runs.
        if (requestCode == 313 && resultCode == 315) {
            handleDialogReturnEvents(controlEvents);
            return;
        }

        // A dialog closed through CLOSEDIALOG returns controlMapData, a JSON map of target control
        // id to value; each value is written into that control's view.
        if (requestCode == 313 && resultCode != 314 && data != null) {
            String controlData = data.getStringExtra("controlMapData");
            Map<Integer, String> map = ControlDataParser.parse(controlData);
            if (map != null && map.size() > 0) {
                for (Integer key : map.keySet()) {
                    ControlBean control = controlsById.get(key);
                    String value = map.get(key) != null ? map.get(key) : "";
                    View child = container.findViewById(key);
                    // EditText is a TextView, so editable fields take this branch too; only views
                    // that are not TextViews fall back to the OtpTextControl's display text.
                    if (child instanceof TextView) {
                        ((TextView) child).setText(value);
                    } else if (control instanceof OtpTextControl) {
                        ((OtpTextControl) control).setDisplayText(value);
                    }
                }
                // handleDialogReturnEvents runs whether the map was empty or not, so the dialog events
                // fire exactly once per return.
                handleDialogReturnEvents(controlEvents);
            } else {
                handleDialogReturnEvents(controlEvents);
            }
            return;
        }

        // Result 314 carries "text" as comma-separated id:value pairs: "12:abc,15:7" sets view 12
        // to "abc" and view 15 to "7". Each id must be numeric and each pair must contain a colon.
        if (requestCode == 313 && resultCode == 314 && data != null) {
            String value = data.getStringExtra("text");
            if (value != null) {
                if (StringUtils.isNotEmpty(value)) {
                    StringTokenizer tokenizer = new StringTokenizer(value, ",");
                    while (tokenizer.hasMoreTokens()) {
                        String pair = tokenizer.nextToken();
                        String[] values = pair.split(":");

                        int controlId = Integer.parseInt(values[0]);
                        ControlBean otpTextbox = controlsById.get(controlId);

                        View targetView = container.findViewById(controlId);
                        String formatedText = values[1];
                        if (targetView instanceof TextView) {
                            ((TextView) targetView).setText("" + formatedText);
                        } else if (targetView instanceof EditText) {
                            ((EditText) targetView).setText("" + formatedText);
                        }
                    }
                    handleDialogReturnEvents(controlEvents);
                } else {
                    handleDialogReturnEvents(controlEvents);
                    return;
                }
            } else {
                handleDialogReturnEvents(controlEvents);
            }
            return;
        }

        // ControlBean.getControlIdByRequestKey maps the request code back to the id of the control
        // that started the request.
        ControlBean control = controlsById
                .get(ControlBean.getControlIdByRequestKey(requestCode));

        // Without a control the request code is treated as the id of a view in the container: an
        // ImageView reloads its thumbnail, and a Button or EditText shows the chosen file's name
        // and keeps its path and URI in tags. Each then runs its get-location events.
        if (control == null) {
            if (container != null && requestCode > 0) {
                View child = container.findViewById(requestCode);

                if (child instanceof ImageView) {
                    // Without result data the thumbnail is reloaded from what the view already
                    // holds; with data, the returned URI is first stored in its
                    // SERVER_CONTROL_TAG_NAME tag.
                    if (data == null) {
                        FileUploadControl
                                .loadFileThumbnail(child,
                                        MainActivity.this, sessionHelper.getServerUserId());
                        onGetLocationClick(child);
                    } else {
                        try {
                            child.setTag(R.id.SERVER_CONTROL_TAG_NAME,
                                    data.getData());
                            FileUploadControl
                                    .loadFileThumbnail(child,
                                            MainActivity.this, sessionHelper.getServerUserId());
                            onGetLocationClick(child);
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }
                }
                // The Button and EditText branches read data.getData(), so they need result data.
                if (child instanceof Button) {
                    Button result = (Button) child;
                    Uri imageUri = data.getData();
                    String fileUrl = FileTypeChecker.getFilePath(getApplicationContext(), imageUri);
                    try {
                        File file = new File(fileUrl);
                        result.setText(file.getName());
                        result.setTag(R.id.SELECTED_FILE, file.getAbsolutePath());
                        result.setTag(R.id.SELECTED_FILE_URI, imageUri);

                        onGetLocationClick(child);
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                } else if (child instanceof EditText) {
                    EditText result = (EditText) child;
                    Uri imageUri = data.getData();
                    String fileUrl = FileTypeChecker.getFilePath(getApplicationContext(), imageUri);
                    try {
                        File file = new File(fileUrl);
                        ((EditText) child).setText(file.getName());

                        child.setTag(R.id.SELECTED_FILE, file.getAbsolutePath());
                        child.setTag(R.id.SELECTED_FILE_URI, imageUri);

                        onGetLocationClick(child);
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                }
                return;
            }
        }

        // Typed controls: OTP text shows the returned text, document and file uploads take the
        // selected file, barcode takes SCAN_RESULT, and each then runs the control's events
        // through performControlAction.
        if (control instanceof OtpTextControl && data != null) {
            String textValue = data.getStringExtra("data");
            ((OtpTextControl) control).setDisplayText(textValue);
        } else if (control instanceof DocumentUploadControl && data != null) {
            data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            DocumentUploadControl documentUpload = (DocumentUploadControl) control;
            Uri imageUri = data.getData();
            if (imageUri != null) {
                documentUpload.handleFileSelected(imageUri, this);
                performControlAction(control, 0, "-1");
            }
        } else if (control instanceof BarcodeControl && data != null) {
            ((BarcodeControl) control).setScanResult(data
                    .getStringExtra("SCAN_RESULT"));
            performControlAction(control, 0, "-1");
        } else if (control instanceof FileUploadControl) {
            FileUploadControl fileUpload = (FileUploadControl) control;
            if (data != null) {
                fileUpload.onFileSelected(data.getData(),
                        data.getStringExtra("filePath"));
            }
            performControlAction(control, 0, "-1");
        } else if (control instanceof MapControl) {
            // RESULT_CANCELED has already returned above, so this else only sees other non-OK codes.
            if (resultCode == RESULT_OK) {
                MapControl dm = (MapControl) control;
                String polygonId = data.getStringExtra("polygonId");
                String markerId = data.getStringExtra("markerId");
                // A polygon id wins over a marker id, and the selection type records which one
                // came back.
                String testValue = polygonId != null ? polygonId : markerId;
                dm.setSelectionType(
                        polygonId != null ? "polygon" : "marker",
                        testValue);
                ValidationBean validationBean = createValidationBean();
                validationBean.setControlId(control.getControlId());
                validationBean.setButtonText("MapControl");
                new ControlEventHandler()
                        .handleEvents(container, validationBean);
            } else {
                Toast.makeText(this, "Action Aborted",
                        Toast.LENGTH_SHORT).show();
            }
        } else if (control instanceof GridTextControl) {
            // For GridTextControl, the result applies to the cell the adapter currently holds
            // (getCurrentView and getCurrentPosition).
            int mediaControlId = 0;
            int val = 0;
            GridTextControl gridTextControl = (GridTextControl) control;

            final FormGridAdapter formGridAdapter = (FormGridAdapter) gridTextControl.getRecyclerView().getAdapter();

            View child = formGridAdapter.getCurrentView();
            formGridAdapter.getPageData();
            Uri imageUri = null;
            ArrayList<ChieldControlBean> chieldControlBeanArrayList = control
                    .getChildControl();

            // Finds the grid's media column. A FILEUPLOAD child ends the search with val left at
            // 0; an IMAGE child sets val when the current cell's tag prefix equals its id, so tag
            // "731grid2" matches child 731. mediaControlId keeps the last media child seen.
            for (int i = 0; i < chieldControlBeanArrayList.size(); i++) {
                ChieldControlBean chieldControlBean = chieldControlBeanArrayList
                        .get(i);
                if (chieldControlBean.getControlType().equalsIgnoreCase(
                        "FILEUPLOAD")) {
                    mediaControlId = chieldControlBean.getControlId();
                    break;
                } else if (chieldControlBean.getControlType()
                        .equalsIgnoreCase("IMAGE")) {
                    mediaControlId = chieldControlBean.getControlId();
                    String idname = child.getTag().toString().split("grid")[0];
                    if (idname.equalsIgnoreCase(String.valueOf(mediaControlId))) {
                        val = i;
                    }
                }
            }
            // The file URI comes from the result data, then from a "result" extra, and, when there
            // is no data at all, from the adapter's output URI.
            if (data != null) {
                imageUri = data.getData();
                if (imageUri == null && data.hasExtra("result")) {
                    imageUri = (Uri) data.getExtras().get("result");
                }
            } else {
                imageUri = formGridAdapter.getOutputUri();
            }

            String fileUrl = DocumentPicker.getPath(getApplicationContext(), imageUri);
            // Unsupported types show a toast, and files over 30 MB stop here before any view or
            // row changes.
            if (FileTypeChecker.isSupported(fileUrl)) {

                boolean sizevalidated = isFileSizeAllowed(imageUri, child);
                if (!sizevalidated) {
                    Toast.makeText(this, "Files More than 30 MB not Supported",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    fileUrl = DocumentPicker.getPath(getApplicationContext(), imageUri);
                    if (fileUrl != null) {
                        File file = new File(fileUrl);
                        if (child instanceof Button) {
                            ((Button) child).setText(file.getName());
                        } else if (child instanceof ImageView) {
                            String name = file.getName();
                            ImageView imageView = (ImageView) child;
                            // The icon is chosen from substrings of the lowercased name:
                            // "clip.mp4" gets the play icon, "note.m4a" the audio icon,
                            // "photo.jpeg" a bitmap preview, anything else the file icon.
                            if (name.toLowerCase().contains("mp4")) {
                                imageView.setImageResource(R.drawable.play_arrow);
                            } else if (name.toLowerCase().contains("mp3") || name.toLowerCase().contains("m4a")) {
                                imageView.setImageResource(R.drawable.audio);
                            } else if (name.toLowerCase().contains("jpg") || name.toLowerCase().contains("png") || name.toLowerCase().contains("jpeg")) {
                                Bitmap bitmap;
                                try (InputStream imageStream = child.getContext().getContentResolver().openInputStream(imageUri)) {
                                    bitmap = BitmapFactory.decodeStream(imageStream);
                                }
                                if (bitmap != null) {
                                    // The preview is scaled to the view's current size; before
                                    // layout that size is zero, createScaledBitmap throws and the
                                    // outer catch logs it.
                                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, child.getWidth(), child.getHeight(), true);
                                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    imageView.setImageBitmap(scaledBitmap);
                                }

                            } else {
                                imageView.setImageResource(R.drawable.file);
                            }
                        }
                        child.setTag(R.id.SELECTED_FILE,
                                file.getAbsolutePath());
                    }

                    // Store the file URI in the view's tag
                    child.setTag(R.id.SELECTED_FILE_URI, imageUri);

                    // Records the file for the current row in four places: the grid's URI map
                    // keyed by the cell tag, the row map under the child control name as a
                    // one-item list, rowValues keyed "<childId>grid<row>" and dependentValues
                    // keyed "<childId>_<row>", for example "731grid2" and "731_2".
                    if (imageUri != null
                            && !fileUrl.toString().equalsIgnoreCase("")) {
                        gridTextControl.putFileUri(child.getTag().toString(), imageUri);
                        String gridmediaid = child.getTag().toString();
                        String myStringId = gridmediaid.split("grid")[0];
                        int IdAfterSplit = Integer.parseInt(myStringId);

                        ArrayList<String> fileslist = new ArrayList<String>();
                        fileslist.add(imageUri.toString());
                        child.setTag(R.id.SERVER_CONTROL_TAG_NAME, imageUri);

                        ((LinkedHashMap) gridTextControl.getRows().get((int) formGridAdapter.getCurrentPosition())).put(chieldControlBeanArrayList
                                .get(val).getControlName(), fileslist);

                        gridTextControl.getRowValues().put(chieldControlBeanArrayList
                                        .get(val).getControlId() + "grid" + (int) formGridAdapter.getCurrentPosition()
                                , imageUri);
                        gridTextControl.getDependentValues().put(chieldControlBeanArrayList
                                        .get(val).getControlId() + "_" + (int) formGridAdapter.getCurrentPosition()
                                , imageUri.toString());

                        // Events run with the media control id and the row position, so grid
                        // formulas act on the changed row.
                        performControlAction(control, mediaControlId,
                                String.valueOf(formGridAdapter.getCurrentPosition()));
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            } else {
                Toast.makeText(this, "Files not Supported " + fileUrl,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    // The KYC form, forms with the close dialog enabled and project "253" ask before leaving;
    // other forms go back through formHistory.
    @Override
    public void onBackPressed() {
        if (currentForm.getFormName().equalsIgnoreCase("KYC")) {
            showAlertDialog("Do you want to exit?",
                    DialogType.ALERT_DIALOG_DISPLAY_TO_CLOSE_ACTIVITY);
        } else if (currentForm.isCloseDialogEnabled() || currentProject.getProjectId().equalsIgnoreCase("253")) {
            showAlertDialog("Do you want to exit?",
                    DialogType.ALERT_DIALOG_DISPLAY_TO_CLOSE_ACTIVITY);
        } else {
            openPreviousForm();
        }
    }

    // Sets up theme, toolbar, project colours, the IoT client and intent data, then either stops
    // after requesting permissions or goes on into initializeData; when a request was made,
    // onPermissionsGranted calls initializeData later with no saved state.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Logs the time since LoginActivity recorded its start time.
        long endTime = System.currentTimeMillis();
        long timeTaken = (long) (endTime - LoginActivity.startTime);
        AppLogger.log("Time taken From Login screen to Main Activity is(in milliseconds) : " + timeTaken);

        dialogAction = getIntent().getStringExtra("fromWhere");

        // The dialog theme and resultPending are set before super.onCreate and setContentView, so
        // the window is created with the dialog style.
        if (dialogAction != null && dialogAction.equalsIgnoreCase("OPENDIALOG")) {
            onApplyThemeResource(getTheme(), R.style.AppTheme_Dialog, false);
            resultPending = true;
        }
        // Check if it is the initial activity and clear formHistory
        if (getIntent().getBooleanExtra("INITIAL_ACTIVITY", false)) {
            formHistory.clear();
        }

        // Call super to ensure the Activity is fully initialized
        super.onCreate(savedInstanceState);

        // Set the content view
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_main);

        // Initialize views
        Toolbar toolbar = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.tab_layout);
        // Set up the toolbar
        setSupportActionBar(toolbar);

        // Retrieve other intent extras
        hasPendingEvents = getIntent().getBooleanExtra("onDialogReturn", false);

        // Initialize preferences
        mapGridPrefs = getApplicationContext().getSharedPreferences("mapGrid_pref", MODE_PRIVATE);

        // Initialize session and app settings
        sessionHelper = new AppPreferenceStore(getBaseContext());
        appSettings = new ThemeColors(getBaseContext());

        // Retrieve current form from intent
        currentForm = (FormBean) getIntent().getSerializableExtra("SELECTED_FROM");
        // Without a form there is nothing to show, so the activity closes at once.
        if (currentForm == null) {
            finish();
            return;
        } else {
            AppLogger.info("Form ID: " + currentForm.getFormId() + " caption:" + currentForm.getFormCaption());
        }

        // The parameter string for default values; it may be null.
        formTitle = (String) getIntent().getSerializableExtra("PARAMETERS_FOR_FORM");

        // Initialize project and UI components
        currentProject = sessionHelper.getProject("241");
        scrollView = findViewById(R.id.activity_main_scrollview_layout_id);
        scrollView.setPadding(0, 16, 0, 0);

        actionBarHelper = getActionBarHost();
        Drawable backArrow = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_arrow_back, null);
        getActionBarHost().setHomeAsUpIndicator(backArrow);

        if (!currentForm.getFormName().equalsIgnoreCase("KYC")) {
            getActionBarHost().setDisplayHomeAsUpEnabled(true);
        }

        formHelper = new OfflineFormsDbManager(this);

        if (currentProject != null) {
            locationTextView = findViewById(R.id.gpsInfo);
            projectId = currentProject.getProjectId();
            projectLanguages = sessionHelper
                    .getProjectLanguages(currentProject.getProjectId());

            if (projectLanguages == null) {
                projectLanguages = new ProjectLanguages();
            }

            // The project's languages are handed to ControlBean statically, and the form takes its
            // selected language id from them.
            ControlBean.setpLang(projectLanguages);
            currentForm.setSelectedLanguageId(projectLanguages
                    .getSelectedLanguageId());

            actionBarHelper.setTitle(currentForm.getFormCaption());
            actionBarHelper.setSubtitle(currentProject.getApplicationNameMultilingual());

            // Project "139" draws the title and subtitle in blue.
            if (currentProject.getProjectId().equalsIgnoreCase("139")) {
                SpannableString fTitle = new SpannableString(
                        actionBarHelper.getTitle());
                fTitle.setSpan(new ForegroundColorSpan(Color.BLUE), 0, fTitle
                        .length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                actionBarHelper.setTitle(fTitle);

                SpannableString subtitle = new SpannableString(
                        currentProject.getApplicationNameMultilingual());
                subtitle.setSpan(new ForegroundColorSpan(Color.BLUE), 0, subtitle
                        .length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                actionBarHelper.setSubtitle(subtitle);
            }

            if (currentProject.getProjectId().equalsIgnoreCase("139")) {
                SpannableString fTitle = new SpannableString(
                        actionBarHelper.getTitle());
                fTitle.setSpan(new ForegroundColorSpan(Color.BLUE), 0, fTitle
                        .length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                actionBarHelper.setTitle(fTitle);
            }

            try {
                getActionBarHost().setBackgroundDrawable(new ColorDrawable(
                        currentProject.getActBarBgColor()));
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            scrollView.setBackgroundColor(currentProject.getAppBgColor());

            // In dialog mode the main container fills the window with 16-pixel padding and a white
            // background, the subtitle is cleared, and touches outside do not close the activity.
            if (dialogAction != null && dialogAction.equalsIgnoreCase("OPENDIALOG")) {

                actionBarHelper.setSubtitle("");
                ViewGroup layout = findViewById(R.id.mainContainer);
                ViewGroup.LayoutParams paramsForLayout = layout.getLayoutParams();
                paramsForLayout.width = ViewGroup.LayoutParams.MATCH_PARENT;
                paramsForLayout.height = ViewGroup.LayoutParams.MATCH_PARENT;
                layout.requestLayout();
                layout.setPadding(16, 16, 16, 16);

                layout.setBackgroundColor(Color.parseColor("#ffffff"));
                setFinishOnTouchOutside(false);
            }
        } else {
            locationTextView = findViewById(R.id.gpsInfo);
            projectLanguages = new ProjectLanguages();
            projectId = "241";
            String appName = getResources().getString(R.string.app_name);
            sessionHelper.saveSelectedProjectName(appName);
            getActionBarHost().setTitle(appName);
            getActionBarHost()
                    .setBackgroundDrawable(new ColorDrawable(appSettings.getActionBarColor()));
            scrollView.setBackgroundColor(appSettings.getBackgroundColor());
        }
        ActionBarStyler.apply(getBaseContext(),
                getActionBarHost());

        LinearLayout llcontainer = findViewById(R.id.container);
        llcontainer.setOnTouchListener(this);
        childRowsByGroup.clear();
        // Initialize the database helper
        activeTask = new PoleSurveyDbHelper(this);
        // These intent lists may be null; initializeData loads missing ones from the preference
        // store.
        controls = (ArrayList<ControlBean>) getIntent().getSerializableExtra(
                "CONTROL_BEAN_ARRAYLIST");
        controlEvents = (ArrayList<ControlBeanEvent>) getIntent()
                .getSerializableExtra("CONTROL_BEAN_EVENT_ARRAYLIST");
        forms = (ArrayList<FormBean>) getIntent().getSerializableExtra(
                "FORMS_BEAN_ARRAYLIST");
        // A saved file opened for editing (PendingFileList) fills the controls with its values.
        controlNames = (HashMap<Integer, String>) getIntent().getSerializableExtra("SAVED_FROM_DATA_CONTROL_BEAN");
        isLoading = controlNames != null;

        formRenderer = new FormRenderer(this, currentProject, currentForm);

        // Initialize the IoT client when the form requires it
        if (currentForm.getIotRequired().equalsIgnoreCase("Y")) {
            try {
                // A connected client is reused and only a disconnected one connects. Any failure
                // is ignored, which can leave both clients null.
                if (currentProject.getIotClient().equalsIgnoreCase("VERNEMQ")) {
                    dataHelper = VerneMqClient.getInstance(this);
                    dataHelper.addListener(this);
                    if (!dataHelper.isConnected()) {
                        dataHelper.connect();
                    }
                } else {
                    dataLoader = LocalSubscriberFactory.getInstance(getApplicationContext());
                }
            } catch (Exception ex) { /* Ignore exception */ }
        }

        // GPS is in use unless the form disables it
        eventsInitialized = currentForm.isGps_enabled() != 2;

        // Only forms of type R may rotate; all others are locked to portrait.
        if (!currentForm.getFormType().equalsIgnoreCase("R")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // When permissions still have to be granted, setup stops here; onPermissionsGranted calls
        // initializeData(null) afterwards, so the form is then built even when state was saved.
        if (requestPermissions()) {
            return;
        }

        initializeData(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            // Id 0 is an indeterminate horizontal bar and id 1 is a spinner.
            // Both overwrite the static progressDialog, so it always refers to the most recently
            // created one.
            case 0:

                progressDialog = new ProgressDialog(this);
                progressDialog
                        .setMessage("Downloading files please wait...");
                progressDialog.setIndeterminate(true);
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(true);
                progressDialog.show();
                return progressDialog;
            case 1:
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Uploading file. Please wait...");
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(true);
                progressDialog.show();
                return progressDialog;
            default:
                return null;
        }
    }

    // The map item stays only for project "17"; dialog mode also hides the privacy policy and
    // offline data items.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        if (!projectId.equals("17")) {
            menu.removeItem(R.id.map);
        }

        if (dialogAction != null && dialogAction.equalsIgnoreCase("OPENDIALOG")) {
            menu.findItem(R.id.privacy_policy).setVisible(false);
            menu.findItem(R.id.offline_data).setVisible(false);
        }

        return true;
    }

    // Releases what controls hold: RFID readers, timers, static map items, the chart orientation
    // listener, the face-scan camera and location updates.
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (controls != null) {
            for (ControlBean control : controls) {
                if (control instanceof RfidControl) {
                    ((RfidControl) control).release();
                }
                if (control instanceof TimerControl) {
                    ((TimerControl) control).resetTimer();
                }
            }
        }
        MapControl.clearStaticItems();

        if (ChartBean.orientationListener != null) {
            ChartBean.orientationListener.disable();
        }
        if (faceScanControl != null) {
            faceScanControl.stopCamera();
        }
        if (locationService != null) {
            locationService.stopLocationUpdates();
        }
    }

    // EventBus delivers location updates on the main thread between onStart and onStop, while this
    // activity is registered.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Location location) {
        lastLocation = location;
        locationTextView.setText("Location: " + location.getLatitude() + " : " + location.getLongitude() + ", Accuracy:" + location.getAccuracy() + " Meters");
    }

    // Home goes back through formHistory with the middle-out transition; offline data opens the
    // pending file list for this form and project; the map item opens UserLocation only when a
    // network exists and the jurisdiction lookup succeeded.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                openPreviousForm();
                overridePendingTransition(com.fentalix.ATTENDANCE.R.anim.from_middle, com.fentalix.ATTENDANCE.R.anim.to_middle);
                if (dialogAction != null) {
                    if (dialogAction.equalsIgnoreCase("OPENDIALOG")) {

                    }
                }
                return true;

            case com.fentalix.ATTENDANCE.R.id.privacy_policy:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/privacy-policy.html")));
                return true;

            case com.fentalix.ATTENDANCE.R.id.offline_data:
                Toast.makeText(getApplicationContext(), "OFFLINE VIEW Files", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(this, PendingFileList.class);
                intent.putExtra("FormName", currentForm.getFormName());
                intent.putExtra("projectBean", currentProject);
                intent.putExtra("formBean", currentForm);
                startActivity(intent);
                return true;

            case com.fentalix.ATTENDANCE.R.id.lang:
                break;

            case com.fentalix.ATTENDANCE.R.id.map:
                if (!NetworkUtil.isNetworkAvailable(MainActivity.this)) {

                    showAlertDialog(getResources().getString(com.fentalix.ATTENDANCE.R.string.network_problem), DialogType.NETWORK_PROBLEM);

                } else if (polygons == null) {
                    showAlertDialog(getResources().getString(com.fentalix.ATTENDANCE.R.string.unable_to_detect_location), DialogType.ALERT_DIALOG_DISPLAY_FOR_LOCATION_NOT_AVAILABLE);
                } else if (polygons != null && polygons.getStatus()) {
                    // Reads the fix from locationService, so the service must be bound whenever
                    // polygons has a successful result.
                    Location location = locationService.getLastLocation();
                    Intent mapIntent = new Intent(getBaseContext(), UserLocation.class);
                    mapIntent.putExtra("lati", location.getLatitude());
                    mapIntent.putExtra("longi", location.getLongitude());
                    mapIntent.putExtra("polygon", true);
                    mapIntent.putExtra("poly", polygons);
                    startActivity(mapIntent);

                } else {
                    showAlertDialog(getResources().getString(com.fentalix.ATTENDANCE.R.string.user_not_in_jurisdiction_area), DialogType.ALERT_DIALOG_DISPLAY_FOR_UNABLE_TO_DETECT_LOCATION);
                }
                break;
            default:

                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    // FormRenderer adds its own items; a submenu it returns is also passed through the base class.
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        SubMenu set = formRenderer.prepareMenu(menu);
        if (set != null) {
            super.onPrepareOptionsMenu(set);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result goes to the base class first and then to PermissionHelper with this activity
        // as its listener.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionHelper receives the results with this activity as the listener. A grant leads
        // on to onPermissionsGranted.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        // Registration here is paired with unregister in onStop.
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // unbindService throws IllegalArgumentException when the connection is not bound, as when
        // GPS is off, so the failure is ignored. The last-access time is stored on every stop.
        try {
            unbindService(locationConnection);
        } catch (Exception ignore) {

        }
        EventBus.getDefault().unregister(this);
        sessionHelper.updateLastAccessTime(new Date().getTime());
    }

    // Consumes every touch delivered to the outer container registered in onCreate.
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        event.getAction();
        return true;
    }

    // Routes one control's fetched rows to its populateControl by control type. It is called from
    // DataFetchTask's background thread; DOWNLOAD_FILE posts its view work to the UI thread, CHART
    // ignores empty results, and unknown types do nothing. The id must be registered in
    // controlsById.
    public void populateControlByIndex(ArrayList<LinkedHashMap<String, String>> allRows, int ctrlID) {
        String controlType = controlsById.get(ctrlID).getControlType();
        switch (controlType) {
            case "GRIDTEXT":
                ((GridTextControl) controlsById.get(ctrlID)).populateControl(container, ctrlID, allRows, MainActivity.this);
                break;
            case "GRID":
                GridControl gridControl = (GridControl) controlsById.get(ctrlID);
                gridControl.setDialogActivity(MainActivity.this);
                gridControl.populateControl(container, ctrlID, allRows, MainActivity.this);

                break;
            case "IMAGE":
                ((FileUploadControl) controlsById.get(ctrlID)).populateControl(container, ctrlID, allRows, MainActivity.this);
                break;

            case "PHOTOGALLERY":
                ((GalleryControl) controlsById.get(ctrlID)).populateControl(container, ctrlID, allRows, MainActivity.this);
                break;

            case "DROPDOWNLIST":
                ((DropDownBean) controlsById.get(ctrlID)).populateControl(container, ctrlID, allRows, MainActivity.this);
                break;

            case "MAP":
                ((MapControl) controlsById.get(ctrlID)).populateControl(container, ctrlID, allRows, MainActivity.this);
                break;
            case "LABEL":
                ((LabelControl) controlsById.get(ctrlID)).populateControl(container, ctrlID, allRows, MainActivity.this);
                break;
            case "HEADINGLABEL":
                ((HeadingControl) controlsById.get(ctrlID)).populateControl(container, ctrlID, allRows, MainActivity.this);
                break;
            case "CHART":
                if (allRows.size() == 0) {
                    return;
                }
                ((ChartBean) controlsById.get(ctrlID)).populateControl(container, ctrlID, allRows, MainActivity.this);
                break;

            case "HTMLVIEW":
                ((HtmlViewControl) controlsById.get(ctrlID)).populateControl(container, ctrlID, allRows, MainActivity.this);
                break;
            case "TEXTBOX":
                ((OtpTextControl) controlsById.get(ctrlID)).populateControl(container, ctrlID, allRows, MainActivity.this);
                break;
            case "DOWNLOAD_FILE":
                FileDownloadControl downloadControl = (FileDownloadControl) controlsById.get(ctrlID);
                runOnUiThread(() -> bindDownloadFileTags(allRows, ctrlID, downloadControl));

                break;
            case "CHECKBOX":
                ((CheckBoxControl) controlsById.get(ctrlID)).populateControl(container, ctrlID, allRows, MainActivity.this);
                break;
            case "REPORT":
                ((ReportFormatControl) controlsById.get(ctrlID)).populateControl(container, ctrlID, allRows, MainActivity.this);
                break;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> grantedPermissions) {
        // Only this activity's own request continues setup, and initializeData then builds the
        // form as if no state were saved.
        if (requestCode == permissionRequestCode) {
            initializeData(null);
        }
    }

    // Rebuilds the form for a new entry: keeps the container's first child, removes the rest,
    // builds all controls again, binds their events again and replays the page-load results in
    // groupedControls.
    public final void reloadForm() {
        View headerView = container.getChildAt(0);
        container.removeAllViews();
        container.addView(headerView);

        buildForm(controls);
        bindControlEvents(controlEvents, false);

        if (groupedControls != null) {
            for (Integer key : groupedControls.keySet()) {
                LinkedHashMap<String, ArrayList<LinkedHashMap<String, ArrayList<String>>>> controlMap = groupedControls.get(key);
                for (String controlId : controlMap.keySet()) {
                    // Replays with flag "0", an empty filter and row position "-1". A control id key that
                    // is not numeric throws NumberFormatException.
                    applyControlData(controlMap.get(controlId), Integer.parseInt(controlId), "0", "", "-1");
                }
            }
        }
    }

    // Hands fetched rows to the control they target, by control type; flag, filter and rowPosition
    // go only to the types that take them. An unregistered id or an unknown type does nothing.
    public void applyControlData(ArrayList<LinkedHashMap<String, ArrayList<String>>> allRows, int ctrlID, String flag, String filter, String rowPosition) {
        String controlType = controlsById.get(ctrlID) != null ? controlsById.get(ctrlID).getControlType() : null;
        if (controlType == null) return;

        switch (controlType) {
            case "LOCATION_AREA":
                ((LocationMapControl) controlsById.get(ctrlID)).setData(allRows, flag);
                break;
            case "GRIDTEXT":
                ((GridTextControl) controlsById.get(ctrlID)).bindRows(allRows, isEditMode, flag, filter, ctrlID, deviceId, rowPosition);
                break;
            case "GRID":
                ((GridControl) controlsById.get(ctrlID)).setGridData(allRows, flag);
                break;
            case "HTMLVIEW":
                ((HtmlViewControl) controlsById.get(ctrlID)).loadHtml(allRows);
                break;
            case "TEXTBOX":
                ((OtpTextControl) controlsById.get(ctrlID)).setInitialValue(allRows);
                break;
            case "MULTILINE TEXTBOX":
                ((OtpTextControl) controlsById.get(ctrlID)).setInitialValue(allRows);
                break;
            case "LABEL":
                LabelControl label = (LabelControl) controlsById.get(ctrlID);
                label.setFormattedValue(allRows);
                // On form 4732 the "Balance" label also fills the balance view and clears the dependent inputs
                if (label.getFormId() == 4732 && label.getControlCaption().equalsIgnoreCase("Balance") && allRows.size() != 0) {
                    LinkedHashMap<String, ArrayList<String>> firstRow = allRows.get(0);
                    for (Map.Entry<String, ArrayList<String>> column : firstRow.entrySet()) {
                        if (column.getKey().equalsIgnoreCase("Balance")) {
                            String valueBalance = column.getValue().get(0);
                            ((TextView) this.container.findViewWithTag("balance")).setText(valueBalance);
                            ((EditText) this.container.findViewWithTag("ctrl_42737")).setText("");
                            ((EditText) this.container.findViewWithTag("ctrl_42738")).setText("");
                            ((EditText) this.container.findViewWithTag("noofdays")).setText("");
                        }
                    }
                }
                break;
            case "PHOTOGALLERY":
                ((GalleryControl) controlsById.get(ctrlID)).setAdapterData(allRows);
                break;
            case "LOCATION":
                ((MapLocationControl) controlsById.get(ctrlID)).loadData(allRows, flag);
                break;
            case "CHART":
                ((ChartBean) controlsById.get(ctrlID)).renderChart(allRows);
                break;
            case "DROPDOWNLIST":
                ((DropDownBean) controlsById.get(ctrlID)).updateData(allRows, flag);
                break;
            case "MAP":
                ((MapControl) controlsById.get(ctrlID)).bindRows(allRows, filter);
                break;
            case "HEADINGLABEL":
                ((HeadingControl) controlsById.get(ctrlID)).updateText(allRows);
                break;
            case "CHECKBOXDROPDOWN":
                ((MultiSelectControl) controlsById.get(ctrlID)).populateItems(allRows);
                break;
            case "DOWNLOAD_FILE":
                ((FileDownloadControl) controlsById.get(ctrlID)).bindFileLinks(allRows);
                break;
            case "CHECKBOX":
                ((CheckBoxControl) controlsById.get(ctrlID)).setCheckedFromValues(allRows);
                break;
            case "REPORT":
                ((ReportFormatControl) controlsById.get(ctrlID)).loadReportData(allRows);
                break;
            case "RADIOBUTTON":
                ((RadioGroupControl) controlsById.get(ctrlID)).applyOptions(allRows, flag);
                break;
            case "CROSSTABGRID":
                CrossTabGridBean crossTabGrid = (CrossTabGridBean) controlsById.get(ctrlID);
                crossTabGrid.setupScrollLayout(allRows);
                crossTabGrid.recalculateAll();
                break;
        }
    }

    // Creates views for every control of the current form, in list order, and registers them for
    // later lookup. Controls of other forms only add panel names. After the loop it sets up panel
    // tabs and paging buttons when there is more than one panel, and binds events itself when GPS
    // is off.
    public final void buildForm(ArrayList<ControlBean> list) {
        // When form data is still loading, the activity closes instead of building a partial form.
        if (ensureDataLoaded()) {
            finish();
            return;
        }
        if (currentProject != null) {
            // The control stroke colour is set to a fixed light grey on every build.
            currentProject.setCntlBgStrokeColor("#FFC2C2C2");
        }
        imageViews = new SparseArray<>();
        validationControls = new SparseArray<>();
        deviceId = DeviceIdHelper.getDeviceId(getApplicationContext());
        // Touching the form background hides the keyboard; returning false lets the touch
        // continue.
        findViewById(com.fentalix.ATTENDANCE.R.id.mainContainer).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                view.performClick();
                ((InputMethodManager) MainActivity.this.getSystemService("input_method"))
                        .hideSoftInputFromWindow(view.getWindowToken(), 0);
                return false;
            }
        });
        (container = (ViewGroup) findViewById(com.fentalix.ATTENDANCE.R.id.container)).setTag(com.fentalix.ATTENDANCE.R.id.forms, currentForm);
        container.setTag(com.fentalix.ATTENDANCE.R.id.pb, currentProject);
        container.setTag(com.fentalix.ATTENDANCE.R.id.SP_COLOR, appSettings);
        MainActivity activity = this;
        container.setOnTouchListener((touchedView, event) -> activity.clearFocusOnTouch(touchedView, event));
        Iterator<ControlBean> iterator = list.iterator();
        GlobalState.currentFormId = String.valueOf(currentForm.getFormId());
        // The survey initiate id for this form and user, recomputed on every build.
        formCacheKey = sessionHelper.getSurveyInitiateId(GlobalState.currentFormId + sessionHelper.getUserId(projectId));
        ViewGroup group = container;
        int maxPanelNo = 0;
        int controlIndex = 0;
        while (iterator.hasNext()) {
            ControlBean bean = iterator.next();
            if (bean != null) {
                bean.setSelectedLanguageId(projectLanguages.getSelectedLanguageId());
                ViewStyler.applyExtraSettings(bean, currentProject, currentForm, "CAPTION-FONT-STYLE", "CAPTION-FONT-FACE", "CAPTION-FONT-SIZE", "CAPTION-FONT-COLOR",
                        "CAPTION-BACKGROUND-COLOR");
                ViewStyler.applyExtraSettings(bean, currentProject, currentForm, "VALUE-FONT-STYLE", "VALUE-FONT-FACE", "VALUE-FONT-SIZE", "VALUE-FONT-COLOR",
                        "VALUE-BACKGROUND-COLOR");
                // Panel names and the highest panel number come from every bean, including beans
                // of other forms.
                idToCaption.put(bean.getPanelNo(), bean.getPanelName());
                if (bean.getPanelNo() > maxPanelNo) {
                    maxPanelNo = bean.getPanelNo();
                }
                if (bean.getFormId() == currentForm.getFormId()) {
                    ViewGroup containerView = container;
                    boolean isGridTextControl = bean instanceof GridTextControl;
                    ViewGroup savedGroup;
                    // Horizontally oriented controls are placed together in a shared row layout
                    if (!isGridTextControl && !(bean instanceof GridControl) && !(bean instanceof PanelControl) && !(bean instanceof RadioGroupControl)) {
                        int size = list.size();
                        int nextIndex = controlIndex + 1;
                        if (size == nextIndex) {
                            if (!bean.getGridOrientation().equalsIgnoreCase("HORIZONTAL")) {
                                containerView = container;
                                savedGroup = group;
                                group = containerView;
                            } else {
                                savedGroup = group;
                            }
                        } else {
                            ControlBean nextBean = list.get(nextIndex);
                            if (!bean.getGridOrientation().equalsIgnoreCase("HORIZONTAL")) {
                                if (!nextBean.getGridOrientation().equalsIgnoreCase("HORIZONTAL") || nextBean instanceof GridTextControl
                                        || nextBean instanceof GridControl || nextBean instanceof RadioGroupControl) {
                                    containerView = container;
                                    savedGroup = group;
                                    group = containerView;
                                } else {
                                    group = addRelativeLayout(getApplicationContext(), container, bean);
                                    savedGroup = group;
                                }
                            } else {
                                savedGroup = group;
                            }
                        }
                    } else {
                        savedGroup = group;
                        group = containerView;
                    }
                    // controlIndex is counted before building, so createControls receives
                    // positions starting at 1.
                    controlIndex++;
                    // TEXTBOX and MULTILINE TEXTBOX beans are built as OtpTextControl; every other
                    // type goes through the first dispatch below.
                    if (!bean.getControlType().equalsIgnoreCase("TEXTBOX")
                            && !bean.getControlType().equalsIgnoreCase("MULTILINE TEXTBOX")) {
                        if (bean.getControlType().equalsIgnoreCase("LOCATION")) {
                            if (!locationControlBuilt) {
                                MapLocationControl locationControl = (MapLocationControl) bean;
                                locationControl.createControls(this, bean, group, controlIndex);
                                controlsById.append(locationControl.getControlId(), bean);
                                locationControlBuilt = true;
                            }
                        } else if (bean.getControlType().equalsIgnoreCase("LOCATION_AREA")) {
                            if (!locationControlBuilt) {
                                LocationMapControl areaControl = (LocationMapControl) bean;
                                areaControl.createControls(this, bean, group, controlIndex);
                                controlsById.append(areaControl.getControlId(), bean);
                                locationControlBuilt = true;
                            }
                        } else if (bean.getControlType().equalsIgnoreCase("FACE_SCAN")) {
                            (faceScanControl = (FaceScanBean) bean).createControls(this, bean, group, controlIndex);
                            controlsById.append(faceScanControl.getControlId(), bean);
                        } else if (bean instanceof FileUploadControl) {
                            FileUploadControl fileUpload = (FileUploadControl) bean;
                            // Branches that build through addControl, buildView or inflateControl
                            // register the returned view id here; the plain createControls
                            // branches do not register in this method.
                            controlsById.append(fileUpload.addControl(this, group), bean);
                        } else if (bean instanceof RfidControl) {
                            RfidControl rfid = (RfidControl) bean;
                            controlsById.append(rfid.addControl(this, group), bean);
                        } else if (bean instanceof BarcodeControl) {
                            BarcodeControl barcode = (BarcodeControl) bean;
                            controlsById.append(barcode.addControl(this, group), bean);
                        } else if (bean instanceof CrossTabGridBean) {
                            ((CrossTabGridBean) bean).createControls(this, bean, group, controlIndex);
                        } else if (bean instanceof DropDownBean) {
                            ((DropDownBean) bean).createControls(this, bean, group, controlIndex);
                        } else if (bean instanceof HDropDownBean) {
                            ((HDropDownBean) bean).createControls(this, bean, group, controlIndex);
                        } else if (bean instanceof HyperlinkControl) {
                            ((HyperlinkControl) bean).createControls(this, bean, group, controlIndex);
                        } else if (bean instanceof CheckBoxControl) {
                            ((CheckBoxControl) bean).createControls(this, bean, group, controlIndex);
                        } else if (bean instanceof RadioGroupControl) {
                            ((RadioGroupControl) bean).createControls(this, bean, group, controlIndex);
                        } else if (bean instanceof RatingControl) {
                            ((RatingControl) bean).createControls(this, bean, group, controlIndex);
                        } else if (bean instanceof SmileyControl) {
                            ((SmileyControl) bean).createControls(this, bean, group, controlIndex);
                        } else if (bean instanceof LabelControl) {
                            ((LabelControl) bean).createControls(this, bean, group, controlIndex);
                        } else if (bean instanceof GalleryControl) {
                            ((GalleryControl) bean).createControls(this, bean, group, controlIndex);
                        } else if (isGridTextControl) {
                            ((GridTextControl) bean).createControls(this, bean, group, controlIndex);
                            controlsById.append(bean.getControlId(), bean);
                        } else if (bean instanceof GridControl) {
                            ((GridControl) bean).createControls(this, bean, group, controlIndex);
                        } else if (bean instanceof MenuIconControl) {
                            ((MenuIconControl) bean).createControls(this, bean, group, controlIndex);
                        } else if (bean instanceof AddButtonBean) {
                            ((AddButtonBean) bean).createControls(this, bean, group, controlIndex);
                        } else if (bean instanceof CallButtonControl) {
                            ((CallButtonControl) bean).createControls(this, bean, group, controlIndex);
                            // Call and update buttons also pass their default value to
                            // parsePrintData, which adds print control ids when it starts with
                            // "Print".
                            parsePrintData(bean.getControlDefaultValues());
                        } else if (bean.getControlType().equalsIgnoreCase("DELETEBUTTON")) {
                            ((CallButtonControl) bean).createControls(this, bean, group, controlIndex);
                        } else if (bean instanceof UpdateButtonBean) {
                            ((UpdateButtonBean) bean).createControls(this, bean, group, controlIndex);
                            parsePrintData(bean.getControlDefaultValues());
                        }
                    } else {
                        ((OtpTextControl) bean).createControls(this, bean, group, controlIndex);
                    }
                    // A second dispatch runs for every bean: charts, headings and HTML views build
                    // here, BUTTON and SEARCH beans build as ButtonControl, and other types are
                    // matched against the remaining classes.
                    if (bean instanceof ChartBean) {
                        ((ChartBean) bean).createControls(this, bean, group, controlIndex);
                    } else if (bean instanceof HeadingControl) {
                        ((HeadingControl) bean).createControls(this, bean, group, controlIndex);
                    } else if (bean instanceof HtmlViewControl) {
                        ((HtmlViewControl) bean).createControls(this, bean, group, controlIndex);
                    } else if (!bean.getControlType().equalsIgnoreCase("BUTTON")
                            && !bean.getControlType().equalsIgnoreCase("SEARCH")) {
                        if (bean instanceof MapControl) {
                            MapControl map = mapHandler = (MapControl) bean;
                            controlsById.append(map.buildView(this, group, bean), bean);
                        } else if (bean instanceof MultiSelectControl) {
                            MultiSelectControl multiSelect = (MultiSelectControl) bean;
                            controlsById.append(multiSelect.inflateControl(this, group), bean);
                        } else if (bean instanceof CheckoutBean) {
                            ((CheckoutBean) bean).createControls(this, bean, group, controlIndex);
                        } else if (bean instanceof PanelControl) {
                            PanelControl panel = (PanelControl) bean;
                            controlsById.append(panel.addControl(this, group), bean);
                        } else if (bean instanceof DateSelectorControl) {
                            ((DateSelectorControl) bean).createControls(this, bean, group, controlIndex);
                        }
                    } else {
                        ((ButtonControl) bean).createControls(this, bean, group, controlIndex);
                    }
                    // && binds tighter than ||, so the test is: a BUTTON with id 2712 on form 375,
                    // or any bean captioned Call100 or call sho, or any bean with id 2713. Such
                    // beans also get a call-style button added directly to the container.
                    if (bean.getControlType().equalsIgnoreCase("BUTTON") && bean.getFormId() == 375
                            && bean.getControlId() == 2712 || bean.getControlCaption().equalsIgnoreCase("Call100")
                            || bean.getControlCaption().equalsIgnoreCase("call sho") || bean.getControlId() == 2713) {
                        View view = (LinearLayout) LayoutInflater.from(this)
                                .inflate(com.fentalix.ATTENDANCE.R.layout.layout_buttons, null);
                        view.setTag(bean.getControlCaption() + bean.getControlId());
                        Button button = (Button) view.findViewById(com.fentalix.ATTENDANCE.R.id.save_button1);
                        button.setId(bean.getControlId());
                        controlsById.append(bean.getControlId(), bean);
                        button.setTag(bean.getControlCaption());
                        button.setText(bean.getControlCaption());
                        ViewStyler.applyButtonStyle(getApplicationContext(), currentProject, button);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                int id = view.getId();
                                Intent intent = new Intent("android.intent.action.CALL");
                                // The tag holds the caption. Call100 dials the fixed number in the
                                // URI through startCallIntent, which checks the call permission
                                // first.
                                if (view.getTag().toString().equalsIgnoreCase("call100")) {
                                    Uri uri = Uri.parse("tel://100");
                                    Intent callIntent = new Intent("android.intent.action.CALL", uri);
                                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                    MainActivity.dispatchIntent(MainActivity.this, callIntent);
                                    return;
                                }
                                // call sho dials the number from the jurisdiction lookup, so
                                // polygons must be set.
                                if (view.getTag().toString().equalsIgnoreCase("call sho")) {
                                    intent.setData(Uri.parse("tel:" + MainActivity.this.polygons.getShoMobileNo()));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    MainActivity.dispatchIntent(MainActivity.this, intent);
                                } else if (id == 2712) {
                                    Polygons polygons = MainActivity.this.polygons;
                                    String phone = "";
                                    String mobileNo;
                                    if (polygons != null) {
                                        mobileNo = polygons.getMobileNo();
                                    } else {
                                        mobileNo = "";
                                    }
                                    if (mobileNo != null) {
                                        phone = mobileNo;
                                    }
                                    // Only numbers of 10 to 13 characters are dialled; anything
                                    // else, including a missing lookup, falls back to the fixed
                                    // number with a toast.
                                    if (phone.length() > 9 && phone.length() < 14) {
                                        intent.setData(Uri.parse("tel:" + MainActivity.this.polygons.getMobileNo()));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // Any other result means CALL_PHONE is not granted, and
                                        // the click then does nothing.
                                        if (PermissionChecker.checkSelfPermission(MainActivity.this, "android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED) {
                                            return;
                                        }
                                        MainActivity.this.startActivity(intent);
                                    } else {
                                        Uri uri = Uri.parse("tel://100");
                                        Intent callIntent = new Intent("android.intent.action.CALL", uri);
                                        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                        MainActivity.dispatchIntent(MainActivity.this, callIntent);
                                        Toast.makeText(MainActivity.this.getApplicationContext(),
                                                "Mobile/Phone No not available333", Toast.LENGTH_LONG).show();
                                    }
                                } else if (id == 2713) {
                                    // Id 2713 opens the jurisdiction map with the same checks as
                                    // the map menu item.
                                    if (!NetworkUtil.isConnected(MainActivity.this)) {
                                        MainActivity activity = MainActivity.this;
                                        MainActivity.showAlertDialogOf(activity,
                                                activity.getResources()
                                                .getString(com.fentalix.ATTENDANCE.R.string.network_problem),
                                                DialogType.NETWORK_PROBLEM);
                                    } else {
                                        MainActivity activity = MainActivity.this;
                                        Polygons polygons = activity.polygons;
                                        if (polygons == null) {
                                            MainActivity.showAlertDialogOf(activity,
                                                    activity.getResources()
                                                    .getString(com.fentalix.ATTENDANCE.R.string.unable_to_detect_location),
                                                    DialogType.ALERT_DIALOG_DISPLAY_FOR_LOCATION_NOT_AVAILABLE);
                                        } else if (polygons != null && polygons.getStatus()) {
                                            Location location = MainActivity.getLocationService(MainActivity.this).getLastLocation();
                                            Intent mapIntent = new Intent(MainActivity.this.getBaseContext(),
                                                    UserLocation.class);
                                            mapIntent.putExtra("lati", location.getLatitude());
                                            mapIntent.putExtra("longi", location.getLongitude());
                                            mapIntent.putExtra("polygon", true);
                                            mapIntent.putExtra("poly", MainActivity.this.polygons);
                                            MainActivity.this.startActivity(mapIntent);
                                        } else {
                                            MainActivity mainActivity = MainActivity.this;
                                            MainActivity.showAlertDialogOf(mainActivity,
                                                    mainActivity.getResources()
                                                    .getString(com.fentalix.ATTENDANCE.R.string.user_not_in_jurisdiction_area),
                                                    DialogType.ALERT_DIALOG_DISPLAY_FOR_UNABLE_TO_DETECT_LOCATION);
                                        }
                                    }
                                }
                            }
                        });
                        container.addView(view);
                    } else if (bean.getControlType().equalsIgnoreCase("CALLBUTTON")) {
                        ((CallButtonBean) bean).createControls(this, bean, group, controlIndex);
                    } else if (bean.getControlType().equalsIgnoreCase("REPORT")) {
                        ReportFormatControl report = (ReportFormatControl) bean;
                        controlsById.append(report.inflateControl(this, group), bean);
                    } else if (bean instanceof DocumentUploadControl) {
                        DocumentUploadControl upload = (DocumentUploadControl) bean;
                        controlsById.append(upload.addControl(this, group), bean);
                    } else if (bean instanceof FileDownloadControl) {
                        FileDownloadControl download = (FileDownloadControl) bean;
                        controlsById.append(download.addControl(this, group), bean);
                    } else if (bean.getControlType().equalsIgnoreCase("TIMER")) {
                        TimerControl timer = (TimerControl) bean;
                        timer.createControls(this, bean, group, controlIndex);
                        controlsById.append(timer.getControlId(), bean);
                    }
                    group = savedGroup;
                }
            }
            beanCount++;
        }
        // Tabs and paging buttons appear only with more than one panel. The buttons' tags store
        // the page bounds and the current page, and the form opens on panel 1.
        setupTabs(maxPanelNo);
        if (maxPanelNo > 1) {
            container.addView(LayoutInflater.from(this).inflate(com.fentalix.ATTENDANCE.R.layout.layout_previous_next, null));
            nextButton = (Button) container.findViewById(com.fentalix.ATTENDANCE.R.id.next);
            prevButton = (Button) container.findViewById(com.fentalix.ATTENDANCE.R.id.prev);
            nextButton.setTag(Integer.valueOf(maxPanelNo));
            nextButton.setTag(com.fentalix.ATTENDANCE.R.id.action_settings, Integer.valueOf(1));
            prevButton.setTag(Integer.valueOf(1));
            showPanel(1, 1, maxPanelNo);
        }
        // With GPS off, events are bound now; with GPS on, LocationFetchTask binds them when it
        // finishes.
        if (!eventsInitialized) {
            bindControlEvents(controlEvents, true);
        }
    }

    // Runs the after-save actions for a save or update button. Post-process queries run first. The
    // button's events are collected by action, a later event overwriting an earlier one with the
    // same action. One subscription event and one publish event each run after their formulas
    // pass. OPENPAGE and CLOSEDIALOG are then handled per event, and a pending checkout opens
    // last.
    public final void handleButtonEvents(final int controlId) {

        formHelper.runPostProcessQueries(String.valueOf(controlId), String.valueOf(currentForm.getFormId()), "", controlsById);

        Map<String, ControlBeanEvent> map = new HashMap<>();

        for (ControlBeanEvent event : controlEvents) {
            if (event.getEventControl() == controlId) {

                if (controlsById.get(controlId).getControlType().equalsIgnoreCase("SAVEBUTTON") || controlsById.get(controlId).getControlType().equalsIgnoreCase("UPDATEBUTTON")) {

                    map.put(event.getAction(), event);
                }
            }
        }

        if (map.containsKey("UNSUBSCRIBE") || map.containsKey("SUBSCRIBE")) {

            ValidationBean validationBean = createValidationBean();

            // UNSUBSCRIBE takes precedence when both subscription actions exist.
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
            String getExecute = eventHandler.evaluateFormulas(validationBean, container);

            if (getExecute.equalsIgnoreCase("true")) {
                eventHandler.handleEvents(container, validationBean);
            }

        }
        if (map.containsKey("PUBLISH") || map.containsKey("UNPUBLISH")) {
            ValidationBean validationBean = createValidationBean();
            // PUBLISH takes precedence over UNPUBLISH in the same way.
            ControlBeanEvent publishEvent = map.get("PUBLISH");

            if (publishEvent == null) {
                publishEvent = map.get("UNPUBLISH");
            }

            ControlBean controlBean = controlsById.get(publishEvent.getEventControl());

            if (controlBean != null) {
                validationBean.setControlId(controlBean.getControlId());
            } else
                validationBean.setControlId(-1);

            validationBean.setControlBean(controlBean);

            ControlEventHandler eventHandler = new ControlEventHandler();
            String getExecute = eventHandler.evaluateFormulas(validationBean, container);

            if (getExecute.equalsIgnoreCase("true")) {

                String mappingTask = publishEvent.getControl_Mapping() == null ? "" : publishEvent.getControl_Mapping();

                if (mappingTask.contains(":")) {
                    String[] parts = mappingTask.split(":");
                    String taskId = parts[1];
                }
                // The publish action decides which sharing schedule TrackingScheduler applies.
                TrackingScheduler.applySharingSchedule(MainActivity.this, publishEvent.getAction());
            }
        }

        for (ControlBeanEvent event : controlEvents) {
            if (event.getEventControl() == controlId) {

                if (controlsById.get(controlId).getControlType().equalsIgnoreCase("SAVEBUTTON") || controlsById.get(controlId).getControlType().equalsIgnoreCase("UPDATEBUTTON")) {

                    String controlMapData;

                    switch (event.getAction()) {
                        case "OPENPAGE":
                            // A non-empty execution condition must evaluate to "true", or this
                            // event is skipped.
                            if (event.getExecute_Condition() != null) {
                                if (StringUtils.isNotEmpty(event.getExecute_Condition())) {
                                    FormulaEngine formulaEngine = new FormulaEngine();
                                    String exeCutionResult = formulaEngine.buildOperandValues(container, controlsById, event.getExecute_Condition(), "-1");
                                    if (!exeCutionResult.equalsIgnoreCase("true")) {
                                        break;
                                    }
                                }
                            }
                            Intent wardIntent = new Intent(this, MainActivity.class);
                            FormBean selectedForm = null;

                            // The destination id must be numeric. A target other than the current
                            // form is looked up in childForms; when it is absent the intent
                            // carries no form and the new activity finishes at once.
                            String targetFormIdStr = event.getDestination_FormID();
                            int targetFormId = Integer.parseInt(targetFormIdStr);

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


                            // BACK_MODE 1 in the form's extra settings lets the user return here
                            // through formHistory.
                            String back = ExtraSettingParser.getValue(currentForm.getExtraSettings(), "BACK_MODE");

                            if (back.equalsIgnoreCase("1")) {

                                Pair<FormBean, String> pair = new Pair<>(currentForm, getFormTitle());
                                formHistory.push(pair);
                            }
                            // Control_Mapping lists source:target pairs, and each source must be
                            // registered. With sources 101 and 102 holding "A" and "B",
                            // "101:205,102:206" becomes "205:A,206:B", which the new form applies
                            // as its default values.
                            String mapping = event.getControl_Mapping();
                            StringTokenizer stringTokenizer = new StringTokenizer(mapping, ",");
                            int firstEvent = 0;
                            String mappingResult = "";
                            while (stringTokenizer.hasMoreElements()) {
                                if (firstEvent != 0) {
                                    mappingResult += ",";
                                }
                                firstEvent++;
                                String pair = (String) stringTokenizer.nextElement();
                                String[] parts = pair.split(":");

                                if (parts.length == 2) {
                                    int sourceControlId = Integer.parseInt(parts[0]);
                                    ControlBean targetCtrl = controlsById.get(sourceControlId);
                                    String value = targetCtrl.getControlValue();
                                    mappingResult += parts[1] + ":" + value;
                                }

                            }

                            if (!mappingResult.isEmpty())
                                wardIntent.putExtra("PARAMETERS_FOR_FORM", mappingResult);

                            wardIntent.putExtra("onDialogReturn", false);
                            // This activity finishes before the next one starts.
                            finish();
                            startActivity(wardIntent);
                            break;

                        case "CLOSEDIALOG":

                            if (event.getExecute_Condition() != null) {
                                if (StringUtils.isNotEmpty(event.getExecute_Condition())) {
                                    FormulaEngine formulaEngine = new FormulaEngine();
                                    String exeCutionResult = formulaEngine.buildOperandValues(container, controlsById, event.getExecute_Condition(), "-1");
                                    if (!exeCutionResult.equalsIgnoreCase("true")) {
                                        break;
                                    }
                                }
                            }

                            // The same mapping goes back to the caller both as text and as a JSON
                            // map; Gson writes the integer keys as strings, for example
                            // {"205":"A"}. When the opener used request code 313, RESULT_OK leads
                            // its onActivityResult to the controlMapData branch.
                            String mappingForDialog = event.getControl_Mapping();
                            StringTokenizer dialogTokenizer = new StringTokenizer(mappingForDialog, ",");
                            Map<Integer, String> columnMap = new HashMap<>();
                            int dialogEntryCount = 0;
                            String dialogMappingResult = "";
                            while (dialogTokenizer.hasMoreElements()) {
                                if (dialogEntryCount != 0) {
                                    dialogMappingResult += ",";
                                }
                                dialogEntryCount++;
                                String pair = (String) dialogTokenizer.nextElement();
                                String[] parts = pair.split(":");

                                if (parts.length == 2) {
                                    int sourceControlId = Integer.parseInt(parts[0]);
                                    ControlBean targetCtrl = controlsById.get(sourceControlId);
                                    String value = targetCtrl.getControlValue();


                                    dialogMappingResult += parts[1] + ":" + value;
                                    columnMap.put(Integer.valueOf(parts[1]), value);


                                }
                            }
                            Gson gson = new Gson();
                            controlMapData = gson.toJson(columnMap);
                            Intent intent = new Intent();
                            intent.putExtra("text", dialogMappingResult);
                            intent.putExtra("controlMapData", controlMapData);
                            setResult(RESULT_OK, intent);
                            finish();
                            break;
                    }
                }
            }
        }

        // A checkout control with a pending checkout opens it after the other actions; errors are
        // printed and ignored.
        try {
            ControlBean controlBean = controlsById.get(controlId);
            if (controlBean instanceof CheckoutBean) {
                CheckoutBean layoutControl = (CheckoutBean) controlBean;
                if (layoutControl.checkoutPending) {
                    layoutControl.openCheckout();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Declining the rationale for this activity's request closes it with a toast.
    @Override
    public void onRationaleDenied(int requestCode) {
        if (requestCode == permissionRequestCode) {
            showToast(getResources().getString(com.fentalix.ATTENDANCE.R.string.permission_denied));
            finish();
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
    }

    // Builds request XML for the event matching both ids: dataFormId is the event's control and
    // eventId its event control. Company, project, user, login and role come from the preference
    // store, and parent values follow. Dropdown, text box, label and report parents replace
    // inputXml while grid, grid text and RFID parents append to it, and chart and date selector
    // parents go straight into the request ahead of inputXml. Returns an empty string when no
    // event matches.
    @Deprecated
    public String buildEventRequestXml(String eventId, String dataFormId, String dataSourceId) {

        container = (ViewGroup) findViewById(com.fentalix.ATTENDANCE.R.id.container);

        String eventRequestXml;

        ControlBeanEvent controlBeanEvent = null;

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
                    eventRequestXml += "<IUVLogin IUVLogin_Id=\" " + sessionHelper.getServerUserId() + "\" />";
                    eventRequestXml += "<ROLE ROLE_ID=\"" + sessionHelper.getRole(projectId) + "\" />";

                    eventRequestXml += "<Child Control_Id=\"" + dataFormId + "\" />";
                    eventRequestXml += "<Event Control_Id=\"" + eventId + "\" />";
                    // requestXml is rebuilt here with the REQUEST header; the selected grid
                    // parents are added to it after the loop.
                    requestXml = "<?xml version=\"1.0\"?>" + "<REQUEST VERSION = \"2.0\"" + " COMPANY_ID=\"" + sessionHelper.getCompanyId(projectId) + "\" EVENTCONTROLID=\"" + eventId + "\""
                            + " PROJECT_ID=\"" + projectId + "\""
                            + " USERID=\"" + sessionHelper.getUserId(projectId) + "\""
                            + " LOCATION=\"" + gpsCoordinates + "\">";

                    inputXml = "";
                    lastSelectedValue = "";

                    for (int i = 0; i < parents.length; i++) {
                        // Parent id "0" means no parents, so the loop adds nothing.
                        if (!controlBeanEvent.getEventParentId().equals("0")) {
                            int controlParentId = Integer.parseInt(parents[i]);

                            ControlBean pBean = controlsById.get(controlParentId);
                            try {



                                switch (pBean.getControlType()) {

                                    case "DROPDOWNLIST":
                                        DropDownBean dBean = (DropDownBean) controlsById.get(controlParentId);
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
                                        eventRequestXml += "<Parent Control_Id=\"" + controlParentId + "\" Value=\"" + "" + "\" XValue=\"" + cBean.getXValue() + "\" YValue=\"" + cBean.getYValue() + "\" ZValue=\"" + cBean.getZValue() + "\" Data_Form_Id=\"" + "" + "\" />";
                                        break;

                                    case "GRIDTEXT":
                                        // Grid parents take their value from dataSourceId rather
                                        // than from the control.
                                        String valueGrid = dataSourceId;

                                        inputXml += "<Parent Control_Id=\"" + controlParentId + "\" Value=\"" + valueGrid + "\" />";

                                        lastSelectedValue += "<PARENTS>" + "<PARENT>" + "<ID>" + controlParentId + "</ID>" + "<VALUE>" + valueGrid + "</VALUE>" + "<DATASOURCEID>" + "" + "</DATASOURCEID>" + "</PARENT>" + "</PARENTS>";

                                        break;
                                    case "GRID":
                                        String valueGridSelect = dataSourceId;

                                        // A grid named SHOW_GRID also sends its form id and is not
                                        // added to the PARENTS block.
                                        if (controlsById.get(controlParentId).getControlName().equalsIgnoreCase("SHOW_GRID")) {

                                            inputXml += "<Parent Control_Id=\"" + controlParentId + "\" Value=\"" + valueGridSelect + "\" Data_Form_Id=\"" + controlsById.get(controlParentId).getFormId() + "\" />";

                                        } else {

                                            inputXml += "<Parent Control_Id=\"" + controlParentId + "\" Value=\"" + valueGridSelect + "\" />";

                                            lastSelectedValue += "<PARENTS>" + "<PARENT>" + "<ID>" + controlParentId + "</ID>" + "<VALUE>" + valueGridSelect + "</VALUE>" + "<DATASOURCEID>" + "" + "</DATASOURCEID>" + "</PARENT>" + "</PARENTS>";

                                        }

                                        break;

                                    case "REPORT":
                                        // REPORT parents are read through a new
                                        // ReportFormatControl rather than the registered one.
                                        ReportFormatControl repBean = new ReportFormatControl();
                                        inputXml = repBean.createInputXml(this, container, controlParentId);
                                        break;

                                    case "RFID":
                                        RfidControl rBean = (RfidControl) controlsById.get(controlParentId);
                                        inputXml += "<Parent Control_Id=\"" + controlParentId + "\" Value=\"" + rBean.getTagValue() + "\" />";
                                        break;

                                    case "DATESELECTOR":
                                        DateSelectorControl dateBean = (DateSelectorControl) controlsById.get(controlParentId);
                                        eventRequestXml += "<Parent Control_Id=\"" + controlParentId + "\" Value=\"" + "" + "\" XValue=\"" + dateBean.getFromDate() + "\" YValue=\"" + dateBean.getToDate() + "\"" + " ZValue=\"" + dateBean.getPeriodValue() + "\" />";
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
        // The task reads only the first element of this array.
        new SurveySubmitTask().execute(new SurveyDataBean[]{surveyData, null});
    }

    /**
     * Builds the GETDATA request XML for all events fired by the given control, with the values of
     * their parent controls.
     */
    public String buildRequestXml(String eventControl, boolean ignoreBlockingErrors,String gridRowPosition) {
        // Walks every event whose event control string equals eventControl and whose action is
        // GETDATA, skipping events the user's role may not run and events with control id 0. Each
        // becomes a Child element listing its parent values. ignoreBlockingErrors also decides
        // whether the coordinates are refreshed and how grid children are described.
        container = (ViewGroup) findViewById(com.fentalix.ATTENDANCE.R.id.container);
        Iterator<ControlBeanEvent> eIter = controlEvents.iterator();

        if (gpsReady) {
            Location currentLocation = locationService.getLastLocation();
            // Coordinates are refreshed only when a fix exists and ignoreBlockingErrors is true;
            // otherwise the last stored coordinates are sent.
            if (currentLocation != null && ignoreBlockingErrors) {
                gpsCoordinates = currentLocation.getLatitude() + ":" + currentLocation.getLongitude();
            }
        }


        // The header names language, location, company, project, user, login, role and the event
        // control; each matching event then adds one Child element.
        String request = "<Request VERSION=\"2\" LANGUAGE_ID=\"" + projectLanguages.getSelectedLanguageId() + "\" LOCATION=\"" + gpsCoordinates +
                "\"><Company Company_Id=\"" + sessionHelper.getCompanyId(projectId) + "\" /><Project Project_Id=\"" + projectId + "\" />" + "<User User_Id=\"" +
                sessionHelper.getUserId(projectId) + "\" /><IUVLogin IUVLogin_Id=\""
                + sessionHelper.getServerUserId() + "\" /><ROLE ROLE_ID=\""+sessionHelper.getRole(projectId)+"\" /><Event Control_Id=\"" + eventControl + "\" />";
        FormulaEngine formulaEngine = new FormulaEngine();
        while (eIter.hasNext()) {
            boolean paging = false;
            ControlBeanEvent next = eIter.next();
            if(!isEventAllowedForRole(next))
                continue;
            if (next.getEventControlString().equalsIgnoreCase(eventControl) && next.getAction().equalsIgnoreCase("GETDATA") && next.getControlId() != 0) {
                // A non-empty execution condition must evaluate to "true". It is not evaluated
                // here for a GRIDTEXT control with a child control whose condition mentions its
                // own control id.
                if(next.getExecute_Condition() != null && StringUtils.hasText(next.getExecute_Condition())){
                    ControlBean controlBean = controlsById.get(next.getControlId());
                    if(controlBean== null || !controlBean.getControlType().equalsIgnoreCase("GRIDTEXT") || next.getChild_control().equalsIgnoreCase("") || !next.getExecute_Condition().contains(next.getControlId()+"")){
                        String result = formulaEngine.buildOperandValues(container,controlsById,next.getExecute_Condition(),"-1");
                        if(!result.equalsIgnoreCase("true")) {
                            continue;
                        }
                    }
                }
                int controlId = next.getControlId();
                // The Child element variants: with a child control it carries Child_Control_Id,
                // plus AC_ID when the event control contains a dot; a report sends its escaped
                // value; a grid sends SHOW_SELECT when ignoreBlockingErrors is false; paged grids
                // and grid texts send a [PAGENO] placeholder and the page size; anything else
                // sends only AC_ID.
                if (StringUtils.hasText(next.getChild_control())) {
                    if(!String.valueOf(next.getEventControl(null)).contains(".")) {
                        request += "<Child Control_Id=\"" + controlId + "\" Child_Control_Id =\"" + next.getChild_control() + "\">";
                    }else{
                        request += "<Child Control_Id=\"" + controlId + "\" Child_Control_Id =\"" + next.getChild_control() + "\" AC_ID=\""+next.getQueryId()+"\">";
                    }
                } else if (controlsById.get(controlId) instanceof ReportFormatControl) {
                    request += "<Child Control_Id=\"" + controlId + "\" Report=\"" + xmlAttr(((ReportFormatControl)controlsById.get(controlId)).getControlValue()) + "\" AC_ID=\"" + next.getQueryId() + "\">";
                } else if (controlsById.get(controlId) instanceof GridControl && !ignoreBlockingErrors) {
                    request += "<Child Control_Id=\"" + controlId + "\" AC_ID=\"" + next.getQueryId() +
                            "\" SHOW_SELECT=\"" + ((GridControl)controlsById.get(controlId)).getShowSelect() + "\">";
                } else if (controlsById.get(controlId) instanceof GridControl && next.getPaging().equalsIgnoreCase("Y")) {
                    paging = true;
                    request += "<Child Control_Id=\"" + controlId + "\" AC_ID=\"" + next.getQueryId() +
                            "\" PAGENO=\"[PAGENO]\" PAGESIZE=\"" + next.getPageSize() + "\">";
                    ((GridControl)controlsById.get(controlId)).resetForEvent(next);
                }else if (controlsById.get(controlId) instanceof GridTextControl && next.getPaging().equalsIgnoreCase("Y")) {
                    paging = true;
                    request += "<Child Control_Id=\"" + controlId + "\" AC_ID=\"" + next.getQueryId() +
                            "\" PAGENO=\"[PAGENO]\" PAGESIZE=\"" + next.getPageSize() + "\">";
                    ((GridTextControl)controlsById.get(controlId)).setCurrentEvent(next);
                }
                else {
                    request += "<Child Control_Id=\"" + controlId + "\" AC_ID=\"" + next.getQueryId() + "\">";
                }

                ControlBean pControl;


                // Parent ids are comma-separated and may carry a column after a dot, such as
                // "310.4"; the number before the dot selects the control. A failure on one parent
                // is logged and the rest still run.
                String[] parentIds = next.getEventParentId().split(",");
                for(int i=0;i< parentIds.length && !next.getEventParentId().equals("0");i++){
                    int parentId;


                    if(!parentIds[i].contains("."))
                    parentId = Integer.parseInt(parentIds[i].split("\\.")[0]);
                    else
                        parentId = Integer.parseInt(parentIds[i].split("\\.")[0]);
                    try {
                        pControl = controlsById.get(parentId);
                        switch (pControl.getControlType()) {
                            case "DROPDOWNLIST":
                                request += "<Parent Control_Id=\"" + parentId+ "\" Value=\"" +
                                        xmlAttr(pControl.getControlValue()) + "\" />";
                                break;
                            case "CHECKBOXDROPDOWN":
                                request += "<Parent Control_Id=\"" + parentId+ "\" Value=\"" +
                                        xmlAttr(pControl.getControlValue()) + "\" />";
                                break;
                            case "TEXTBOX":

                                // Text boxes write their whole Parent element through toXml.
                                request += (((OtpTextControl)controlsById.get(parentId)).toXml());
                                break;
                            case "LABEL":
                                LabelControl label = (LabelControl)controlsById.get(parentId);
                                request += "<Parent Control_Id=\"" + parentId+ "\" Value=\"" +
                                        xmlAttr(label.getControlValue()) + "\" />";
                                break;
                            case "CHART":
                                ChartBean chart = (ChartBean)controlsById.get(parentId);
                                request += "<Parent Control_Id=\"" + parentId+ "\" Value=\"" +
                                        xmlAttr(chart.getValue()) + "\" XValue=\"" +xmlAttr(chart.getXValue()) + "\" YValue=\"" + xmlAttr(chart.getYValue())
                                        + "\" ZValue=\"" +xmlAttr(chart.getZValue()) + "\" Data_Form_Id=\"\" />";
                                break;
                            case "RADIOBUTTON":
                                request += "<Parent Control_Id=\"" + parentId+ "\" Value=\"" +
                                        xmlAttr(((RadioGroupControl)controlsById.get(parentId)).getSelectedTag()) + "\" />";
                                break;
                            case "CHECKBOX":

                                request += "<Parent Control_Id=\"" + parentId+ "\" Value=\"" +
                                        xmlAttr(((CheckBoxControl) controlsById.get(parentId)).getControlValue()) + "\" />";
                                break;
                            case "RATING":

                                request += "<Parent Control_Id=\"" + parentId+ "\" Value=\"" +
                                        xmlAttr(((RatingControl) controlsById.get(parentId)).getControlValue()) + "\" />";
                                break;
                            case "GRID":

                                request += "<Parent Control_Id=\"" + parentId+ "\" Value=\"" +
                                        xmlAttr(((GridControl) controlsById.get(parentId)).getControlValue()) + "\" />";
                                break;
                            case "CROSSTABGRID":

                                request += "<Parent Control_Id=\"" + parentId+ "\" Value=\"" +
                                        xmlAttr(((CrossTabGridBean) controlsById.get(parentId)).getControlValue()) + "\" />";
                                break;


                            // Grid text parents keep the full "id.column" as Control_Id and read
                            // the value at column#row, so "310.4" with row "2" reads
                            // getFlatValue("4#2").
                            case "GRIDTEXT":
                                GridTextControl grid = (GridTextControl)controlsById.get(parentId);
                                request += "<Parent Control_Id=\"" + parentIds[i] + "\" Value=\"" +
                                        xmlAttr(grid.getFlatValue(parentIds[i].split("\\.")[1]+"#"+gridRowPosition))
                                        + "\" />";
                                break;
                            case "REPORT":
                                request += "<Parent Control_Id=\"" + parentId+ "\" Value=\"" +
                                        xmlAttr(((ReportFormatControl) controlsById.get(parentId)).getControlValue()) + "\" />";
                                break;
                            case "RFID":
                                request += "<Parent Control_Id=\"" + parentId+ "\" Value=\"" +
                                        xmlAttr(((RfidControl) controlsById.get(parentId)).getTagValue()) + "\" />";
                                break;
                            case "DATESELECTOR":
                                // Date selectors also build their own element.
                                request += controlsById.get(parentId).createInputXml(null,null,parentId);
                                break;
                            // Map and location parents send the first two selected ids, the first
                            // one as both Value and XValue.
                            case "MAP":
                                MapControl mapControl = (MapControl)controlsById.get(parentId);
                                request += "<Parent Control_Id=\"" + parentIds[i]+ "\" Value=\"" +
                                        xmlAttr(mapControl.getSelectedIds()[0]) + "\" XValue=\"" +xmlAttr(mapControl.getSelectedIds()[0])
                                        + "\" YValue=\"" + xmlAttr(mapControl.getSelectedIds()[1])
                                        + "\" ZValue=\"\" Data_Form_Id=\"\" />";
                                break;
                            case "BARCODE":

                                request += "<Parent Control_Id=\"" + parentId+ "\" Value=\"" +
                                        xmlAttr(((BarcodeControl) controlsById.get(parentId)).getScannedValue()) + "\" />";
                                break;
                            case "IMAGE":
                                // Image parents send the image as base64 together with its X and Y
                                // values.
                                FileUploadControl imageBean = (FileUploadControl)controlsById.get(parentId);
                                request += "<Parent Control_Id=\"" + parentId+ "\" Value=\"" +
                                        xmlAttr(imageBean.getBase64Value()) + "\" XValue=\"" +xmlAttr(imageBean.getXValue())
                                        + "\" YValue=\"" + xmlAttr(imageBean.getYValue()) + "\" />";
                                break;
                            case "FACE_SCAN":
                                request += "<Parent Control_Id=\"" + parentId+ "\" Value=\"" +
                                        xmlAttr(((FaceScanBean)controlsById.get(parentId)).encodeCapturedImage()) + "\" />";
                                break;
                            case "LOCATION":
                                MapLocationControl locationControl = (MapLocationControl)controlsById.get(parentId);
                                request += "<Parent Control_Id=\"" + parentIds[i]+ "\" Value=\"" +
                                        xmlAttr(locationControl.getSelectedIds()[0]) + "\" XValue=\"" +xmlAttr(locationControl.getSelectedIds()[0])
                                        + "\" YValue=\"" + xmlAttr(locationControl.getSelectedIds()[1])
                                        + "\" ZValue=\"\" Data_Form_Id=\"\" />";
                        }
                    }catch (Exception ex){
                        ErrorLogger.log(ex);
                    }
                }
                // Each child element is closed before the next event is examined.
                request += ("</Child>");
                if(paging){
                    // The grid keeps the request with the page placeholder; this request asks for page 1
                    ControlBean pagingControl = controlsById.get(controlId);
                    if(pagingControl instanceof GridControl){
                        ((GridControl)pagingControl).setPageUrl(request + "</Request>");
                        request = request.replace("[PAGENO]","1");

                    }
                    if(pagingControl instanceof GridTextControl){
                        ((GridTextControl)pagingControl).setPagingUrl(request + "</Request>");
                        request = request.replace("[PAGENO]","1");
                    }
                }
            }
        }

        return request + "</Request>";
    }

    // Escapes a value for an XML attribute; String.valueOf turns null into "null". For example
    // a&b"c becomes a&amp;b&quot;c.
    private static String xmlAttr(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    // Validates the form and collects its values into a new SurveyDataBean, or returns null at the
    // first problem, usually after a toast. A tabIndex of 0 or more limits the pass to that panel,
    // which the Next button uses; a negative value checks all panels. Location, user, company and
    // device id fill the record header, with "0.00" coordinates when no fix exists.
    public SurveyDataBean buildSurveyData(int viewId, int tabIndex) {
        // Validation: must collect GPS usage if enabled
        if (currentForm.isGps_enabled() == 3 && lastLocation == null) {
            showAlertDialog(getResources().getString(com.fentalix.ATTENDANCE.R.string.unable_to_detect_location), DialogType.ALERT_DIALOG_DISPLAY_FOR_LOCATION_NOT_AVAILABLE);
            return null;
        }

        boolean hasErrors = false;
        Iterator<ControlBean> iterator = controls.iterator();
        uploadMappings.clear();
        if (controlValues == null) {
            controlValues = new SparseArray<>();
        }

        SurveyDataBean surveyDataBean = new SurveyDataBean();
        SparseArray<String> parameters = new SparseArray<>();
        parameters.append(viewId, viewId + "");
        surveyDataBean.setControlIdAndValues(parameters);

        SurveyDataBean primaryDataBean = new SurveyDataBean();
        primaryDataBean.setFormId(currentForm.getFormId());
        Date currentDate = new Date();
        primaryDataBean.setCreatedDate(dateFormat.format(currentDate));
        primaryDataBean.setRoleId(sessionHelper.getRole(projectId));

        // Location Validation
        boolean isMandatory = false;
        boolean locationAvailable = false;
        if (currentForm.isGps_enabled() == 3) {
            isMandatory = true;
        }
        if (isMandatory && lastLocation == null) {
            showAlertDialog(getResources().getString(com.fentalix.ATTENDANCE.R.string.unable_to_detect_location), DialogType.ALERT_DIALOG_DISPLAY_FOR_LOCATION_NOT_AVAILABLE);
            return null;
        }
        if(lastLocation != null){
            locationAvailable = true;
        }
        if (locationAvailable) {
            Location location = lastLocation;
            if (locationService != null) {
                // When the service is bound its newest fix is used instead of lastLocation.
                location = locationService.getLastLocation();
            }
            primaryDataBean.setLatitude(location.getLatitude() + "");
            primaryDataBean.setLongitude(location.getLongitude() + "");
        } else {
            primaryDataBean.setLatitude("0.00");
            primaryDataBean.setLongitude("0.00");
        }

        primaryDataBean.setUnique_id(deviceId);
        primaryDataBean.setUserid(sessionHelper.getUserId(projectId));
        primaryDataBean.setOtpRegisteredMobileNumber(sessionHelper.getServerUserId());
        primaryDataBean.setCompanyID(sessionHelper.getCompanyId(projectId));
        // The clicked button's id is stored as the event control id; SurveySubmitTask later reads
        // that control's default value to decide about printing.
        primaryDataBean.setEventControlID(viewId + "");

        // Main loop for controls
        while (iterator.hasNext()) {
            ControlBean controlBean = iterator.next();
            int panelIndex = PanelControl.getPanelIndex(controlBean.getPanelName());

            if (tabIndex >= 0) {
                if (panelIndex != tabIndex)
                    continue;
            }

            // Controls marked not to be saved are neither validated nor collected.
            if (controlBean.getToBeSaved().equalsIgnoreCase("N")) // element is not to be saved.
                continue;

            if (controlBean.getFormId() == currentForm.getFormId()) {

                // Text boxes report their own validation errors, and a box with an error stops the
                // whole pass. Multilingual texts and OTP keys are added to the record.
                if (controlBean.getControlType().equalsIgnoreCase("TEXTBOX") || controlBean.getControlType().equalsIgnoreCase("MULTILINE TEXTBOX")) {

                    OtpTextControl otpTextControl = (OtpTextControl) controlBean;
                    if (otpTextControl.hasValidationError()) {
                        hasErrors = true;
                        break;
                    }
                    String textValue = otpTextControl.getEncodedValue();
                    controlValues.append(controlBean.getControlId(), textValue);
                    if (controlBean.isMultiLingual()) {
                        Map<Integer, String> multilingual = otpTextControl.getLanguageTexts();
                        primaryDataBean.setControlMultilingualData(controlBean.getControlId(), multilingual);
                    }
                    String madeOTPMap = otpTextControl.buildOtpKey();
                    primaryDataBean.setOtpReferences(madeOTPMap);
                }

                if (controlBean.getControlType().equalsIgnoreCase("CROSSTABGRID")) {
                    CrossTabGridBean crosstabControl = (CrossTabGridBean) controlsById.get(controlBean.getControlId());
                    LinearLayout layout = container.findViewById(controlBean.getControlId());
                    ArrayList<LinkedHashMap<String, String>> mappedData = crosstabControl.collectMappings(MainActivity.this, layout);
                    primaryDataBean.setTextCSGrid(mappedData, controlBean.getControlId());
                    controlValues.append(controlBean.getControlId(), "CS_GRID_Data");
                }

                // Grid text rows are collected from the grid, using the visible layout for
                // FIXEDHEADER grids. A mandatory grid needs a row map that is non-null and not
                // empty. Exceptions in this block are swallowed, so a failing grid is skipped
                // without an error.
                if (controlBean.getControlType().equalsIgnoreCase("GRIDTEXT")) {
                    currentRow = new LinkedHashMap<>();
                    try {
                        primaryDataBean.setChildBean_size(controlBean.getChildControl().size(), controlBean.getControlId());
                        GridTextControl gridTextControl = null;
                        gridTextControl = (GridTextControl) controlsById.get(controlBean.getControlId());

                        if (controlBean.getGridOrientation().equalsIgnoreCase("FIXEDHEADER")) {
                            LinearLayout linearLayout = container.findViewById(controlBean.getControlId());
                            currentRow = gridTextControl.collectRowValues(MainActivity.this, controlBean.getControlId(), primaryDataBean.getUnique_id(), linearLayout);
                        } else {
                            currentRow = gridTextControl.collectRowValues(MainActivity.this, controlBean.getControlId(), primaryDataBean.getUnique_id(), null);
                        }
                        if (controlBean.getMendatoryControl().equalsIgnoreCase("Y")) {
                            if (currentRow == null) {
                                showBaseToast("Please Fill Mandatory " + controlBean.getControlCaption());
                                hasErrors = true;
                                break;
                            } else if (currentRow.size() == 0) {
                                showBaseToast("Please Add " + controlBean.getControlCaption());
                                hasErrors = true;
                                break;
                            }
                        } else if (currentRow == null) {
                            if (gridTextControl.hasValidationError()) {
                                hasErrors = true;
                                break;
                            }
                        }
                        primaryDataBean.setTextGrid(currentRow, controlBean.getControlId());
                        controlValues.append(controlBean.getControlId(), "Grid_Text_Data");
                    } catch (Exception ex) {

                    }
                } else if (controlBean.getControlType().equalsIgnoreCase("LABEL")) {
                    final TextView lblControlTitle = (TextView) container.findViewWithTag(controlBean.getLevelTagName());
                    TextView txtField = (TextView) container.findViewWithTag(controlBean.getControlTagName());
                    String value = controlBean.getControlValue();
                    if (controlBean.getMendatoryControl().equalsIgnoreCase("Y") && txtField.getText().toString().trim().length() == 0) {
                        txtField.setError(controlBean.getControlCaption() + " is Mandatory");
                        showBaseToast(controlBean.getControlCaption() + " should not be empty");
                        txtField.setFocusable(true);
                        txtField.requestFocus();
                        hasErrors = true;
                        break;
                    } else {
                        // YEAR and MONTH labels are stored as full dates on the first day: a YEAR
                        // text gets "01-Jan-" in front, a MONTH text "01-".
                        if (controlBean.getControlDataType().equalsIgnoreCase("YEAR")) {
                            value = "01-Jan-" + txtField.getText().toString();
                        } else if (controlBean.getControlDataType().equalsIgnoreCase("MONTH")) {
                            value = "01-" + txtField.getText().toString();
                        } else {
                            value = txtField.getText().toString();
                        }
                        controlValues.append(controlBean.getControlId(), value);
                        if (isSubmitting) {
                            if (controlBean.getControlId() == employeeControlId) {
                                GlobalState.employeeName = txtField.getText().toString();
                            } else if (controlBean.getControlId() == outgoingCountControlId) {
                                GlobalState.outgoingCount = txtField.getText().toString();
                                // The outgoing count must be numeric, and counts above 6 stop the
                                // save.
                                int count = Integer.parseInt(GlobalState.outgoingCount);
                                if (count > 6) {
                                    showBaseToast("The number of outgoing should be 0 to 4 ");
                                    hasErrors = true;
                                    break;
                                }
                            }
                        }
                    }
                } else if (controlBean.getControlType().equalsIgnoreCase("DROPDOWNLIST")) {

                    final TextView lblControlTitle = (TextView) container.findViewWithTag(controlBean.getLevelTagName());
                    String dropValue = controlBean.getControlValue();
                    View txtField = container.findViewWithTag(controlBean.getControlTagName());
                    boolean isSpinner = false;
                    String othersRemarkVal = "";
                    if (txtField instanceof AppCompatSpinner) {
                        isSpinner = true;
                        // Items starting with "*" need a remark when RequiredRemarks is N, and the
                        // remark is stored after the value and a comma, as "<value>,<remark>".
                        if (((AppCompatSpinner) txtField).getSelectedItem().toString().trim().startsWith("*") && controlBean.getRequiredRemarks().equalsIgnoreCase("N")) {
                            EditText others = (EditText) container.findViewWithTag(controlBean.getControlTagName() + "others");
                            othersRemarkVal = "," + others.getText().toString();
                        }
                    } else {
                        if (((AutoCompleteTextView) txtField).getText().toString().trim().startsWith("*") && controlBean.getRequiredRemarks().equalsIgnoreCase("N")) {
                            EditText others = (EditText) container.findViewWithTag(controlBean.getControlTagName() + "others");
                            othersRemarkVal = "," + others.getText().toString();
                        }
                    }
                    controlValues.append(controlBean.getControlId(), dropValue + othersRemarkVal);
                    EditText others = (EditText) container.findViewWithTag(controlBean.getControlTagName() + "others");
                    // For a mandatory dropdown, "--Select--" (or empty text in an autocomplete)
                    // fails, and so does a "*" item with an empty remark.
                    if (controlBean.getMendatoryControl().equalsIgnoreCase("Y")) {
                        if (isSpinner) {
                            if (((AppCompatSpinner) txtField).getSelectedItem().toString().equalsIgnoreCase("--Select--")) {
                                showBaseToast("Please select " + controlBean.getControlCaption());
                                View focused = MainActivity.this.getCurrentFocus();
                                if (focused != null) {
                                    focused.clearFocus();
                                }
                                txtField.setFocusable(true);
                                txtField.requestFocus();
                                hasErrors = true;
                                break;
                            } else if (((AppCompatSpinner) txtField).getSelectedItem().toString().trim()
                                    .startsWith("*") && others.getText().toString().equals("")) {
                                others.setError(controlBean.getControlCaption() + "Remarks is Mandatory");
                                View focused = MainActivity.this.getCurrentFocus();
                                if (focused != null) {
                                    focused.clearFocus();
                                }
                                txtField.requestFocus();
                                hasErrors = true;
                                break;
                            }
                        } else {
                            AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) txtField;
                            String selectedtext = autoCompleteTextView.getText().toString();
                            if (selectedtext.equalsIgnoreCase("--Select--") || selectedtext.equalsIgnoreCase("")) {
                                showBaseToast("Please select " + controlBean.getControlCaption());
                                View focused = MainActivity.this.getCurrentFocus();
                                if (focused != null) {
                                    focused.clearFocus();
                                }
                                txtField.setFocusable(true);
                                txtField.requestFocus();
                                hasErrors = true;
                                break;
                            } else if (((AutoCompleteTextView) txtField).getText().toString().trim()
                                    .startsWith("*") && others.getText().toString().equals("")) {
                                others.setError(controlBean.getControlCaption() + "Remarks is Mandatory");
                                View focused = MainActivity.this.getCurrentFocus();
                                if (focused != null) {
                                    focused.clearFocus();
                                }
                                txtField.requestFocus();
                                hasErrors = true;
                                break;
                            }
                        }
                    }

                } else if (controlBean.getControlType().equalsIgnoreCase("HDROPDOWNLIST")) {

                    controlBean.readControlValue(MainActivity.this, container, controlBean);

                } else if (controlBean.getControlType().equalsIgnoreCase("CHECKBOX")) {

                    CheckBoxControl checkBoxControl = (CheckBoxControl) controlBean;

                    if (!checkBoxControl.isMandatorySatisfied()) { // if the mandatory checkbox control doesn't have TRUE state.

                        showBaseToast(controlBean.getControlCaption() + " is Mandatory");
                        hasErrors = true;
                        break;
                    }

                    String statusValue = checkBoxControl.getControlValue();

                    auditTrail += "{" + controlBean.getControlCaption() + " = " + statusValue + "}\n";
                    controlValues.append(controlBean.getControlId(), statusValue);

                } else if (controlBean.getControlType().equalsIgnoreCase("RADIOBUTTON")) {

                    TextView radioLabel = (TextView) container.findViewWithTag(controlBean.getLevelTagName());
                    String statusValue = controlBean.getControlValue();

                    // A mandatory radio group needs a non-empty value. The stored value is the
                    // selected tag from the registered control, while the audit trail gets its
                    // display value.
                    if (controlBean.getMendatoryControl().equalsIgnoreCase("Y") && statusValue.length() == 0) {
                        showBaseToast(controlBean.getControlCaption() + " is Mandatory");
                        ((RadioGroupControl) controlBean).focusRadioGroup();
                        hasErrors = true;
                        break;
                    } else {
                        RadioGroupControl radioGroupControl = (RadioGroupControl) controlsById.get(controlBean.getControlId());
                        auditTrail += "{" + radioLabel.getText() + " = " + radioGroupControl.getControlValue() + "}\n";
                        controlValues.append(controlBean.getControlId(), radioGroupControl.getSelectedTag());
                    }

                } else if (controlBean.getControlType().equalsIgnoreCase("DATETIME")) {

                    TextView datetimeLabel = (TextView) container.findViewWithTag(controlBean.getLevelTagName());
                    EditText edDateTime = (EditText) container.findViewWithTag(controlBean.getControlTagName());


                    if (controlBean.getMendatoryControl().equalsIgnoreCase("Y")
                            && edDateTime.getText().toString().trim().length() == 0) {
                        showBaseToast(controlBean.getControlCaption() + " is Mandatory");
                        edDateTime.setError(controlBean.getControlCaption() + " is Mandatory");
                        edDateTime.requestFocus();
                        hasErrors = true;
                        break;
                    } else {
                        auditTrail += "{" + datetimeLabel.getText() + " = " + edDateTime.getText() + "}\n";
                        controlValues.append(controlBean.getControlId(), edDateTime.getText().toString());
                    }

                } else if (controlBean.getControlType().equalsIgnoreCase("RATING")) {

                    TextView lblRatingValue = (TextView) container.findViewWithTag(controlBean.getLevelTagName());
                    RatingBar ratingBar = (RatingBar) container.findViewWithTag(controlBean.getControlTagName());


                    // A rating of 0 counts as no answer for mandatory ratings.
                    if (controlBean.getMendatoryControl().equalsIgnoreCase("Y") && ratingBar.getRating() == 0) {
                        showBaseToast(controlBean.getControlCaption() + " is Mandatory");
                        ratingBar.requestFocus();
                        hasErrors = true;
                        break;
                    } else {
                        auditTrail += "{" + lblRatingValue.getText() + " = " + ratingBar.getRating() + "}\n";
                        controlValues.append(controlBean.getControlId(), ratingBar.getRating() + "");
                    }

                } else if (controlBean.getControlType().equalsIgnoreCase("SMILEY")) {

                    TextView lblSmileyValue = (TextView) container.findViewWithTag(controlBean.getLevelTagName());
                    String selectedSmileyRating = controlBean.readControlValue(MainActivity.this, container, controlBean);


                    // A null smiley value counts as no answer.
                    if (controlBean.getMendatoryControl().equalsIgnoreCase("Y") && selectedSmileyRating == null) {
                        showBaseToast(controlBean.getControlCaption() + " is Mandatory");
                        lblSmileyValue.requestFocus();
                        hasErrors = true;
                        break;
                    } else {
                        auditTrail += "{" + lblSmileyValue.getText() + " = " + selectedSmileyRating + "}\n";
                        controlValues.append(controlBean.getControlId(), selectedSmileyRating);
                    }


                } else if (controlBean.getControlType().equalsIgnoreCase("LOCATION_AREA")) {

                    String fetchedLocation = controlBean.getControlValue();

                    // A mandatory area needs a non-empty value; the trimmed value is stored either
                    // way.
                    if (controlBean.getMendatoryControl().equalsIgnoreCase("Y")) {
                        if (fetchedLocation.equalsIgnoreCase("")) {
                            showBaseToast(controlBean.getControlCaption() + " is Mandatory");
                            hasErrors = true;
                            break;
                        } else {
                            auditTrail += "{" + controlBean.getCaptionType() + " = " + fetchedLocation.trim() + "}\n";
                            controlValues.append(controlBean.getControlId(), fetchedLocation.trim() + "");

                        }

                    } else {
                        auditTrail += "{" + controlBean.getCaptionType() + " = " + fetchedLocation.trim() + "}\n";
                        controlValues.append(controlBean.getControlId(), fetchedLocation.trim() + "");
                    }

                } else if (controlBean.getControlType().equalsIgnoreCase("LOCATION")) {
                    LinearLayout linearLayout = (LinearLayout) container.findViewWithTag("layout" + controlBean.getControlId());
                    EditText edLatitute = linearLayout.findViewById(com.fentalix.ATTENDANCE.R.id.txtLatiEditText);
                    EditText edLongitude = linearLayout.findViewById(com.fentalix.ATTENDANCE.R.id.txtLongEditText);
                    TextView lcTextViewr = linearLayout.findViewById(com.fentalix.ATTENDANCE.R.id.locationTextView);

                    String locationStrValue = "";
                    // TEXT-type locations are typed in. When either field has text both are
                    // parsed, so a filled latitude with an empty longitude fails as an invalid
                    // pair. Latitude must lie from -90 to 90 and longitude from -180 to 180, and
                    // both filled give "lat,lon".
                    if (controlBean.getControlDataType().trim().equalsIgnoreCase(defaultControlType)) { //TEXT == default value for type
                        if (edLatitute.getText().toString().trim().length() > 0 || edLongitude.getText().toString().trim().length() > 0) {
                            try {
                                double latitude = Double.parseDouble(edLatitute.getText().toString().trim());
                                double longitude = Double.parseDouble(edLongitude.getText().toString().trim());
                                if (edLatitute.getText().toString().trim().length() > 0 && (!(latitude >= -90) || !(latitude <= 90))) {
                                    showBaseToast(controlBean.getControlCaption() + ": Invalid Latitude value");
                                    edLatitute.requestFocus();
                                    hasErrors = true;
                                    break;
                                }
                                if (edLongitude.getText().toString().trim().length() > 0 && (!(longitude >= -180) || !(longitude <= 180))) {
                                    showBaseToast(controlBean.getControlCaption() + ": Invalid Longitude value");
                                    edLongitude.requestFocus();
                                    hasErrors = true;
                                    break;
                                }
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                                showBaseToast(controlBean.getControlCaption() + ": Invalid Latitude/Longitude value");
                                hasErrors = true;
                                break;
                            }
                        }
                        if (edLatitute.getText().toString().trim().length() > 0 && edLongitude.getText().toString().trim().length() > 0) {
                            locationStrValue = edLatitute.getText().toString().trim() + "," + edLongitude.getText().toString().trim();
                        }
                    } else {
                        // Other types take the location text after its first nine characters, and
                        // only when the text is longer than 11 characters.
                        String textVal = lcTextViewr.getText().toString().trim();
                        if (textVal.length() > 11) {
                            textVal = textVal.substring(9).trim();
                            locationStrValue = textVal;
                        }
                    }
                    if (controlBean.getMendatoryControl().equalsIgnoreCase("Y") && locationStrValue.trim().length() == 0) {
                        showBaseToast(controlBean.getControlCaption() + " is Mandatory");
                        linearLayout.requestFocus();
                        hasErrors = true;
                        break;
                    } else {
                        auditTrail += "{" + controlBean.getCaptionType() + " = " + locationStrValue.trim() + "}\n";
                        controlValues.append(controlBean.getControlId(), locationStrValue.trim() + "");
                    }
                }

                // A chosen document adds an upload mapping with its URI and, when it resolves, its
                // file path; the stored value is the file name only.
                if (controlBean instanceof DocumentUploadControl) {
                    if (controlBean.getMendatoryControl().equalsIgnoreCase("Y")) {
                        DocumentUploadControl fileUploadControl = (DocumentUploadControl) controlBean;
                        if (fileUploadControl.getSelectedFileName().equalsIgnoreCase("") || fileUploadControl.getSelectedFileName() == null) {
                            showBaseToast(controlBean.getControlCaption() + " is Mandatory");
                            hasErrors = true;
                            break;
                        }
                    }
                    DocumentUploadControl fileUploadControl = (DocumentUploadControl) controlBean;
                    if (!fileUploadControl.getSelectedFileName().equalsIgnoreCase("")) {

                        File selectedFile = new File(fileUploadControl.getSelectedFileName());

                        UploadMapping uploadMapping = new UploadMapping();
                        uploadMapping.setControlId(controlBean.getControlId());
                        uploadMapping.setFormId(currentForm.getFormId());
                        uploadMapping.setFormName(currentForm.getFormName());
                        uploadMapping.setUniqueId(deviceId + "");
                        uploadMapping.setFileName(fileUploadControl.getSelectedFileName());
                        uploadMapping.setFileUri(fileUploadControl.getSelectedFileUri());

                        try {
                            String filePath = FileTypeChecker.getFilePath(getApplicationContext(), fileUploadControl.getSelectedFileUri());
                            uploadMapping.setFilePath(filePath);
                        }
                        catch (Exception ignored){
                        }

                        uploadMapping.setDocTagValue(fileUploadControl.getSelectedTagValue());
                        if (!fileUploadControl.getSelectedFileName().equalsIgnoreCase("")){
                            uploadMappings.add(uploadMapping);
                        }

                        auditTrail += "{" + controlBean.getControlCaption() + " = " + selectedFile.getName() + "}\n";
                        controlValues.append(controlBean.getControlId(), selectedFile.getName());
                    }
                }

                // A file upload control stores the name of its stored file and adds an upload
                // mapping whose path is resolved from the control's URI when possible.
                if (controlBean instanceof FileUploadControl) {
                    if (controlBean.getMendatoryControl().equalsIgnoreCase("Y")) {
                        FileUploadControl fileUploadControl = (FileUploadControl) controlBean;
                        if (fileUploadControl.getUploadedPath().equalsIgnoreCase("") || fileUploadControl.getUploadedPath() == null) {
                            showBaseToast(controlBean.getControlCaption() + " is Mandatory");
                            ImageView imageButton = container.findViewWithTag("imageButton" + controlBean.getControlId());
                            if(imageButton != null) {
                                imageButton.requestFocus();
                            }

                            hasErrors = true;
                            break;
                        }
                    }
                    FileUploadControl fileUploadControl = (FileUploadControl) controlBean;
                    if (!fileUploadControl.getUploadedPath().equalsIgnoreCase("")) {
                        String filename = fileUploadControl.getStoredPath();
                        File storedFile = new File(filename);

                        UploadMapping uploadMapping = new UploadMapping();
                        uploadMapping.setControlId(fileUploadControl.getControlId());
                        uploadMapping.setFormId(currentForm.getFormId());
                        uploadMapping.setFormName(currentForm.getFormName());
                        uploadMapping.setUniqueId(deviceId + "");
                        uploadMapping.setFileName(storedFile.getName());
                        uploadMapping.setFileUri(fileUploadControl.getFileUri());
                        uploadMappings.add(uploadMapping);

                       uploadMapping.setDocTagValue(fileUploadControl.getSelectedTagValue());

                        try {
                            String filePath = FileTypeChecker.getFilePath(getApplicationContext(), fileUploadControl.getFileUri());
                            uploadMapping.setFilePath(filePath);
                        }
                        catch (Exception ignored){
                        }
                        auditTrail += "{" + controlBean.getControlCaption() + " = " + storedFile.getName() + "}\n";
                        controlValues.append(controlBean.getControlId(), storedFile.getName());
                    }
                }

                // A mandatory RFID needs a read tag; the tag value is stored, null when none was
                // read.
                if (controlBean instanceof  RfidControl) {

                    if(controlBean.getMendatoryControl().equalsIgnoreCase("Y")) {
                        if (((RfidControl) controlBean).getTagValue() == null) {
                            showBaseToast(controlBean.getControlCaption() + " is Mandatory");
                            hasErrors = true;
                            break;
                        }
                    }

                    RfidControl rfidControl = (RfidControl) controlBean;
                    auditTrail += "{" + rfidControl.getControlCaption() + " = " + rfidControl.getTagValue() + "}\n";
                    controlValues.append(controlBean.getControlId(), rfidControl.getTagValue());

                }

                // A mandatory barcode needs a non-empty scan.
                if (controlBean instanceof  BarcodeControl) {

                    if(controlBean.getMendatoryControl().equalsIgnoreCase("Y")) {
                        if (((BarcodeControl) controlBean).getScannedValue().equalsIgnoreCase("")) {
                            showBaseToast(controlBean.getControlCaption() + " is Mandatory");
                            hasErrors = true;
                            break;
                        }
                    }

                    BarcodeControl barcodeCtrl = (BarcodeControl) controlBean;
                    auditTrail += "{" + barcodeCtrl.getControlCaption() + " = " + barcodeCtrl.getScannedValue() + "}\n";
                    controlValues.append(controlBean.getControlId(), barcodeCtrl.getScannedValue());

                }

                // A mandatory face scan needs a captured face; the stored value comes from the
                // control.
                if (controlBean instanceof  FaceScanBean) {

                    if(controlBean.getMendatoryControl().equalsIgnoreCase("Y")) {
                        if (!((FaceScanBean) controlBean).isFaceAdded()) {
                            showBaseToast(controlBean.getControlCaption() + " is Mandatory");
                            hasErrors = true;
                            break;
                        }
                    }

                    FaceScanBean faceScanCtrl = (FaceScanBean) controlBean;
                    auditTrail += "{" + faceScanCtrl.getControlCaption() + " = " + faceScanCtrl.getStoredValue() + "}\n";
                    controlValues.append(controlBean.getControlId(), faceScanCtrl.getStoredValue());

                }

                // isMandatoryEmpty returning true stops the save; otherwise the selected values
                // are stored.
                if(controlBean instanceof MultiSelectControl) {

                    MultiSelectControl multiSelectControl = ((MultiSelectControl) controlBean);
                    if (!multiSelectControl.isMandatoryEmpty()) {
                        auditTrail += "{" + controlBean.getCaptionType() + " = " + ((MultiSelectControl) controlBean).getControlValue() + "}\n";
                        controlValues.append(controlBean.getControlId(), ((MultiSelectControl) controlBean).getControlValue());
                    }
                    else {
                        showBaseToast(controlBean.getControlCaption() + " is Mandatory");
                        hasErrors = true;
                        break;
                    }
                }
            }
        }

        // The record gets the whole controlValues array, including values kept from earlier
        // passes, and the upload mappings of this pass.
        if (!hasErrors) {
            primaryDataBean.setControlIdAndValues(controlValues);
            primaryDataBean.setUploadMapping(uploadMappings);
            return primaryDataBean;
        } else {
            return null;
        }
    }

    /**
     * The page bounds and the current page are kept in the button tags: prevButton holds the
     * first page, nextButton the last page, and nextButton's action_settings tag the page now
     * shown.
     */
    public void tabOperation(View view) {
        // Previous moves back without validating. Next first validates the current panel with
        // buildSurveyData and moves only when that returns a bean, and does nothing on the last
        // page. With pages 1 to 3 on page 2, Next checks panel 2 and shows 3.
        int pageWiseStart = (int) prevButton.getTag();
        int pageWiseEnd = (int) nextButton.getTag();
        int lastIdx = (int) nextButton.getTag(R.id.action_settings);
        if (view.getId() == prevButton.getId()) {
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

    // Shows registered controls of the chosen panel whose visibility is Y, leaves that panel's
    // other controls as they are, and hides every registered control of other panels. Inner pages
    // enable both buttons; the last page disables Next and the first disables Previous. The page
    // is saved in Next's action_settings tag and the tab at index page minus 1 is selected. With
    // one page nothing changes; the button colours need currentProject.
    public final void showPanel(int tabIndex, int pageWiseStart, int pageWiseEnd) {
        if (pageWiseEnd > 1) {
            int panel;

            invalidateOptionsMenu();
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

            if ((tabIndex > pageWiseStart) && (tabIndex < pageWiseEnd)) {
                nextButton.setEnabled(true);
                prevButton.setEnabled(true);
                nextButton.setBackgroundColor(currentProject.getBtnTextColor());
                prevButton.setBackgroundColor(currentProject.getBtnTextColor());
            } else {
                if (tabIndex == pageWiseEnd) {
                    nextButton.setEnabled(false);
                    prevButton.setEnabled(true);
                    nextButton.setBackgroundColor(currentProject.getBtnBgUnselStateColor());
                    prevButton.setBackgroundColor(currentProject.getBtnTextColor());
                }
                if (tabIndex == pageWiseStart) {
                    prevButton.setEnabled(false);
                    nextButton.setEnabled(true);

                    prevButton.setBackgroundColor(currentProject.getBtnBgUnselStateColor());
                    nextButton.setBackgroundColor(currentProject.getBtnTextColor());
                }
            }
            nextButton.setTag(R.id.action_settings, tabIndex);
            tabLayout.getTabAt(tabIndex - 1).select();
        }
    }

    // Converts dp to whole pixels for the device density, so 16 dp at density 2.0 gives 32 px.
    public int dpToPx(Context context, int dp) {
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
        return px;
    }

    // The view's CONTROL_ID_FOR_EXECUTE_GET_LOCATION tag holds the id of the control whose events
    // run after a file is picked; views without the tag do nothing. The id must be registered.
    public final void onGetLocationClick(View aView) {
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

    // Returns true when a permission request was started, which makes onCreate stop until the
    // result arrives. From API 33 it asks for notification and media read permissions, on API 23
    // to 32 for external storage read, and below API 23 it asks for nothing.
    public final boolean requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] aps;

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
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

    // Runs a control's events without evaluating its formulas first, unlike the listener paths.
    public final void performControlAction(ControlBean targetControl, int childControlId, String extraData) {
        ValidationBean validationBean = createValidationBean();
        validationBean.setControlId(targetControl.getControlId());
        // Only GridTextControl targets carry a child control id and a clicked grid position.
        if (targetControl instanceof GridTextControl) {
            validationBean.setChildControlId(childControlId);
            validationBean.setGridPositionClick(extraData);
        }
        ControlEventHandler controlEventHandler = new ControlEventHandler();
        controlEventHandler.handleEvents(container, validationBean);
    }

    // Passes the record and the outbox path from FileNameFactory.getFilePath to XmlWriter and
    // returns its result. A non-null result increases the file counter, marked as sent only when
    // storageDir is sent, and queues the record's upload mappings.
    public final String saveSurveyXml(SurveyDataBean surveyData, PathUtils.StorageDir storageDir) {
        String outputFilePath = FileNameFactory.createFilePath(storageDir, currentProject.getApplicationName(), "" + currentProject.getProjectId(),
                "" + surveyData.getFormId(), surveyData.getEventControlID(), "xml", getApplicationContext());

        String genericFilePath=FileNameFactory.getFilePath(PathUtils.StorageDir.outbox, currentProject.getApplicationName()
                , "" + currentProject.getProjectId(), "" + surveyData.getFormId(), surveyData.getEventControlID(), "xml", getApplicationContext());

        String formOutPutFilePath = XmlWriter.writeSurveyXml(surveyData,genericFilePath, getApplicationContext());

        if(formOutPutFilePath!=null)
        {

            sessionHelper.incrementTotalCount(storageDir==PathUtils.StorageDir.sent);

            FormUploadService.savePendingUploads(surveyData.getUploadMapping(), surveyData.getUnique_id(), currentProject.getApplicationName(), getApplicationContext());

        }

        return formOutPutFilePath;
    }

    @Override
    public void onFormEvent(String aForm, String aControl, String aPosition) {
    }

    // Returns the parameter string the form was opened with, which OPENPAGE pushes onto
    // formHistory.
    public String getFormTitle() {
        return  formTitle;
    }

    // Decodes a base64 PDF into the downloads file named for this form and control, overwriting
    // any earlier one, and opens it in a PDF viewer that is not kept in history. A write or launch
    // failure shows the report error dialog.
    public final void openReportPdf(String pdfInBase64, int controlId) {
        String pdfFilePath = FileNameFactory.createFilePath(PathUtils.StorageDir.downloads, currentProject.getApplicationName(), "" + currentProject.getProjectId(),
                "" + currentForm.getFormId(), controlId + "_Report", "pdf", getApplicationContext());
        File aFile = new File(pdfFilePath);
        // Invalid input makes decode throw IllegalArgumentException, which is outside the try.
        byte[] pdfAsBytes = Base64.decode(pdfInBase64, Base64.DEFAULT);

        FileOutputStream aOS;
        try {
            aOS = new FileOutputStream(pdfFilePath, false);
            aOS.write(pdfAsBytes);
            aOS.flush();
            aOS.close();

            Intent aIntent = new Intent(Intent.ACTION_VIEW);
            // A file URI given to another app throws from API 24 on; the viewer gets a content URI and a read grant.
            aIntent.setDataAndType(FileProvider.getUriForFile(this, "com.fentalix.ATTENDANCE.fileprovider", aFile), "application/pdf");
            aIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(aIntent);
        } catch (Exception aException) {
            showReportErrorDialog();
        }
    }

    // Handles an IoT message. Payloads with a RESULT block, or any payload when no map control
    // exists, are parsed as control results; other payloads go to the map control.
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
                // A missing closing tag is added, so "<RESULT>..." parses as
                // "<RESULT>...</RESULT>".
                if (!(response.contains("</RESULT>"))) {
                    response = response + "</RESULT>";
                }

                LinkedHashMap<Integer, LinkedHashMap<String, ArrayList<LinkedHashMap<String, ArrayList<String>>>>> lValues = ProjectXmlParser.
                        parseControlResults(response);

                // The last event subscribed through the IoT client supplies the parent id applied to every
                // control value in this response.
                ControlBeanEvent lEvent = null;
                if (dataHelper != null) {
                    lEvent = dataHelper.getLastEvent();
                } else {
                    dataLoader.subscribe();
                    lEvent = dataLoader.getLastEvent();
                }

                for (Integer lForm : lValues.keySet()) {
                    LinkedHashMap<String, ArrayList<LinkedHashMap<String, ArrayList<String>>>> lControlValues = lValues.get(lForm);

                    for (String lControl : lControlValues.keySet()) {
                        // Keys of the form "id.filter" target that control id with that filter;
                        // plain keys have no filter.
                        if (lControl.contains(".")) {
                            String[] tok = lControl.split("\\.");
                            applyControlData(lControlValues.get(lControl), Integer.parseInt(tok[0]), lEvent.getEventParentId(), tok[1], "-1");
                        } else {
                            applyControlData(lControlValues.get(lControl), Integer.parseInt(lControl), lEvent.getEventParentId(), "", "-1");
                        }
                    }
                }

            } catch (Exception e) {
                // A payload that fails to parse is handed to the map control, if one exists.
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

    // Applies "id:value" defaults from a comma list to matching controls. Keys are trimmed, values
    // are not: "12:Yes, 15:No" sets control 12 to "Yes" and 15 to "No". Pairs without exactly one
    // colon, and empty values, are skipped; a non-numeric key throws NumberFormatException.
    public final void applyDefaultValues(String defaultData) {
        String[] singleDefVal;
        String[] defaultVal = defaultData.split(",");
        Map<Integer, String> mapDefVal = new HashMap<>();
        for (String defaultValStr : defaultVal) {
            singleDefVal = defaultValStr.split(":");
            if (singleDefVal.length == 2) {
                mapDefVal.put(Integer.parseInt(singleDefVal[0].trim()), singleDefVal[1]);
            }
        }
        if (mapDefVal.size() > 0) {
            for (ControlBean lControl : controls) {
                String controlDefVal = mapDefVal.get(lControl.getControlId());
                if (controlDefVal != null) {
                    if (!"".equalsIgnoreCase(controlDefVal)) {
                        lControl.setControlDefaultValues(controlDefVal);
                    }
                }
            }
        }
    }

    /**
     * Only input starting with "Print" is read. Sections are split on '#', options in a Body
     * section on '|', and each "controlid~X" option adds X to verifyControlIds.
     */
    public final void parsePrintData(String printData) {

        // A "controlid" option without "~" throws inside the try and is logged, which ends the
        // parse there.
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


                                // verifyControlIds builds up across calls. Example: from empty,
                                // "Print#Body|controlid~4|controlid~9" gives "4,9".
                                if(verifyControlIds.equalsIgnoreCase(""))
                                    verifyControlIds=resultSplit[1];
                                else
                                    verifyControlIds=verifyControlIds+","+resultSplit[1];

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

    // Attaches handlers for every event of the current form. An event is skipped when its control
    // is not registered, when its event control is non-zero but not registered, or when it belongs
    // to another form. Mode values are stored on grids, radio groups, dropdowns and the map first;
    // the event tag then chooses the handler. Page-load and dialog-return events run after the
    // loop, and nothing is bound when a mock location is detected.
    public final void bindControlEvents(ArrayList<ControlBeanEvent> events, boolean drawForm) {

        if (checkMockLocation()==true) return;

        container = findViewById(R.id.container);

        Iterator<ControlBeanEvent> iterator = events.iterator();


        GlobalState.currentFormId= String.valueOf(currentForm.getFormId());

        // formCacheKey is recomputed the same way buildForm does it.
        formCacheKey=sessionHelper.getSurveyInitiateId(GlobalState.currentFormId+sessionHelper.getUserId(projectId));


        while (iterator.hasNext()) {

            View view;
            View controlView;

            final ControlBeanEvent event = iterator.next();
            ControlBean eventControl;

            ControlBean parentControl = null;

            // Event control -1 means the event fires on its own control.
            if (event.getEventControl() == -1) {
                int controlId = event.getControlId();
                eventControl = controlsById.get(controlId);
            } else {
                eventControl = controlsById.get(event.getEventControl());
            }

            ControlBean childControl = controlsById.get(event.getControlId());

            // For a GRIDTEXT button-click event whose button is an ADDBUTTON, the grid's control
            // id is handed to the button's setRowIndex.
            if(event.getEventTag().equals("On Button Click") && event.getControlType().equals("GRIDTEXT")){

                int cId = event.getEventControl();

                ControlBean eControl = controlsById.get(cId);

                if(eControl != null && eControl.getControlType().equalsIgnoreCase("ADDBUTTON")){

                    AddButtonBean addButton = (AddButtonBean) eControl;

                    addButton.setRowIndex(event.getControlId());
                }
            }

            if (childControl == null || (event.getEventControl() != 0 && eventControl == null) || (event.getFormId() != currentForm.getFormId())) {
                continue;
            }

            // Events with a child control register their mode on the grid text control under the
            // event control id.
            if(StringUtils.isNotEmpty(event.getChild_control())){

                ControlBean gridControl = controlsById.get(event.getControlId());

                if(gridControl instanceof GridTextControl){

                    GridTextControl lGrid = (GridTextControl) gridControl;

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
                GridTextControl lGrid = (GridTextControl)controlsById.get(event.getControlId());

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
                    // The map mode is static, so the last MAP event with a mode wins.
                    MapControl.setMapMode(event.getMode());
                }

            }

            else if (event.getControlType().equalsIgnoreCase("DROPDOWNLIST"))
            {
                DropDownBean dropdownControl = (DropDownBean)controlsById.get(event.getControlId());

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

                // Event control 0 fetches data at once through the deprecated request builder; any
                // other event control gets a selection listener on its dropdown, but only when the
                // event child control is 0.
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

                    if(parentControl instanceof DropDownBean && parentControlId == 0){
                        controlView = container.findViewById(controlId);
                    } else {
                        controlView = null;
                    }
                    if (controlView != null) {
                        markEventExecuted(event, controlView);
                        final DropDownBean dropdown = (DropDownBean)parentControl;

                        if (controlView instanceof AppCompatSpinner) {

                            AppCompatSpinner spinner = (AppCompatSpinner) controlView;
                            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {

                                    // Only selections made while userTouched is true run events,
                                    // and the flag is cleared after they are evaluated.
                                    if(dropdown.userTouched) {
                                        String val = (String) parent.getAdapter().getItem(position);

                                        String selectedVal = null;

                                        try {
                                            selectedVal = parent.getItemAtPosition(position).toString();
                                        } catch (Exception e){
                                            return;
                                        }

                                        // The placeholder does not run events while the dropdown's
                                        // stored index is still 0.
                                        if (val.equalsIgnoreCase("--Select--") && dropdown.getIndex() == 0) {
                                            return;
                                        }

                                        dropdown.setIndex(position);
                                        // The layout tagged ädd_view holds the remark field; it is
                                        // shown for items starting with "*" and hidden otherwise.
                                        LinearLayout lLayout = (LinearLayout) container.findViewWithTag("ädd_view");

                                        String selectedItem = parent.getSelectedItem().toString().trim();
                                        if (selectedItem.startsWith("*"))
                                            lLayout.setVisibility(View.VISIBLE);
                                        else
                                            lLayout.setVisibility(View.GONE);
                                        View viewToFocus = getCurrentFocus();

                                        if (viewToFocus != null)
                                            viewToFocus.clearFocus();
                                        parent.requestFocus();
                                        if (itemView != null)
                                            itemView.setFocusableInTouchMode(true);
                                        final ValidationBean vInputDataBean = createValidationBean();
                                        // The spinner was found by the dropdown's control id, so
                                        // its view id is that control id.
                                        vInputDataBean.setControlId(parent.getId());
                                        vInputDataBean.setPosition(String.valueOf(position));
                                        vInputDataBean.setButtonText(selectedVal);
                                        vInputDataBean.setControlClickPosition(String.valueOf(position));
                                        vInputDataBean.setFormId(currentForm.getFormId());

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

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });
                        } else if (controlView instanceof AutoCompleteTextView) {

                            AutoCompleteTextView spinner = (AutoCompleteTextView) controlView;
                            spinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

                                    if(dropdown.userTouched) {
                                        String val = (String) parent.getAdapter().getItem(position);

                                        String selectedVal = null;
                                        try {
                                            selectedVal = parent.getItemAtPosition(position).toString();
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
                                        parent.requestFocus();
                                        if (itemView != null)
                                            itemView.setFocusableInTouchMode(true);
                                        final ValidationBean vInputDataBean = createValidationBean();
                                        // The autocomplete variant uses the dropdown's control id
                                        // and does not toggle the remark layout.
                                        vInputDataBean.setControlId(dropdown.getControlId());
                                        vInputDataBean.setPosition(String.valueOf(position));
                                        vInputDataBean.setButtonText(selectedVal);
                                        vInputDataBean.setControlClickPosition(String.valueOf(position));
                                        vInputDataBean.setFormId(currentForm.getFormId());

                                        new StringBuilder().append("Control Id = ").append(parent.getId());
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

            // Buttons other than add, save and update get a click listener that runs the button's
            // formulas and, on "true", its events. A later event for the same button replaces the
            // listener.
            if (event.getEventTag().equals("On Button Click") && eventControl != null) {
                if (!controlsById.get(event.getEventControl()).getControlType().equalsIgnoreCase("ADDBUTTON")
                        && !controlsById.get(event.getEventControl()).getControlType().equalsIgnoreCase("SAVEBUTTON") && !controlsById.get(event.getEventControl()).getControlType().equalsIgnoreCase("UPDATEBUTTON")) {

                    view = container.findViewById(event.getEventControl());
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

                            if (lEvalResult.equalsIgnoreCase("true")) {
                                controlEventHandler.handleEvents(container, vInputDataBean);
                            }
                        }
                    });

                    continue;
                }
            }



            if(event.getEventTag().equals("Page Load"))
            {
                // Page-load events are not bound; the flag makes them run once after the loop.
                hasPageLoadEvent=true;
                continue;

            }

            if(event.getEventTag().equalsIgnoreCase("Add To Cart")){

                addToCartPending = true;
                continue;
            }


            // A map-marker event builds its request now and gives it to the parent MAP control; a
            // parent id "id.x" uses the number before the dot, and the parent id must be numeric.
            if(event.getEventTag().equalsIgnoreCase("Map Marker Click"))
            {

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
                // The checkbox view is found by tag, and findViewWithTag compares with equals, so
                // its tag must be an Integer equal to the control id. The same listener is set
                // once per comma-separated default value, which leaves one listener.
                parentControl = controlsById.get(event.getEventControl());


                String defaultVal = parentControl.getControlDefaultValues();

                String[] defaultValArr = defaultVal.split(",");

                for (int i = 0; i < defaultValArr.length; i++) {

                    int controlId = parentControl.getControlId();
                    CheckBox cb = container.findViewWithTag(controlId);
                    if (cb != null) {
                        cb.setOnCheckedChangeListener((buttonView, isChecked) -> handleCheckChange(buttonView, isChecked));
                    }
                }

                continue;

            }


            if (controlsById.get(event.getEventControl())!=null)
            {


                // OnTextChanged events on text boxes run on focus loss through onTextFocusChanged,
                // not on every keystroke, replacing any earlier focus listener on that box.
                if(controlsById.get(event.getEventControl()).getControlType().equalsIgnoreCase("TEXTBOX") && event.getEventTag().equalsIgnoreCase("OnTextChanged")) {



                    if(!event.getEventTag().equals("DATETIME")){


                        EditText et = container.findViewById(event.getEventControl());

                        if (et != null) {

                            et.setOnFocusChangeListener((v, hasFocus) -> onTextFocusChanged(event, et, v, hasFocus));
                        }

                    }

                }
            }
        }

        // Page-load formulas run with control id 0 after every handler is in place, and the events
        // run only when they evaluate to "true".
        if (hasPageLoadEvent) {
                final ValidationBean lValidationBean = createValidationBean();
                lValidationBean.setControlId(0);
                lValidationBean.setFormId(currentForm.getFormId());
                final ControlEventHandler lEventHandler = new ControlEventHandler();
                final String lEvaluationResult = lEventHandler.evaluateFormulas(lValidationBean, container);

                if (lEvaluationResult.equalsIgnoreCase("true")) {
                    lEventHandler.handleEvents(container, lValidationBean);
                }
        }


        if (hasPendingEvents) {
            handleDialogReturnEvents(controlEvents);
        }
    }

    // Waits for a first fix, shows it, then binds the form's events whether or not a fix was
    // found.
    public class LocationFetchTask extends AsyncTask<Void, Void, Void> {
        /**
         * Spinner dialog shown while polling; onPostExecute dismisses it.
         */
        public final AlertDialog locationDialog = new SpotsDialog(MainActivity.this, R.style.Custom);

        @Override
        public Void doInBackground(Void... params) {
            // The background thread cannot touch views, so the status text is posted to the UI
            // thread.
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.getLocationTextView(MainActivity.this).setText("fetching location....");
                }
            });
            // Poll the location service up to 40 times, 500 ms apart.
            int count = 0;
            // The loop ends after about 20 seconds (40 × 500 ms), on the first fix, or once
            // gpsReady is set elsewhere.
            while (MainActivity.getLastLocation(MainActivity.this) == null && count < 40 && !MainActivity.this.gpsReady) {
                if (MainActivity.getLocationService(MainActivity.this) != null) {
                    MainActivity.setLastLocation(MainActivity.this, MainActivity.getLocationService(MainActivity.this).getLastLocation());
                    if (MainActivity.getLastLocation(MainActivity.this) != null) MainActivity.this.gpsReady = true;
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
            if (MainActivity.getLocationService(MainActivity.this) != null) MainActivity.setLastLocation(MainActivity.this, MainActivity.getLocationService(MainActivity.this).getLastLocation());
            // The fix is also stored in MapControl.currentLatLng.
            if (MainActivity.getLastLocation(MainActivity.this) != null) MapControl.currentLatLng = new LatLng(MainActivity.getLastLocation(MainActivity.this).getLatitude(), MainActivity.getLastLocation(MainActivity.this).getLongitude());
            if (locationDialog.isShowing()) {
                try { locationDialog.dismiss(); } catch (Exception e3) {}
            }
            // Without a fix the location-unavailable dialog is shown; with one, gpsReady is set,
            // the fix is displayed and the jurisdiction lookup runs.
            if (MainActivity.getLastLocation(MainActivity.this) == null) {
                MainActivity.getActionBarHost(MainActivity.this);
                MainActivity.getLocationTextView(MainActivity.this).setText(getResources().getString(R.string.unable_to_detect_location));
                MainActivity.showAlertDialogOf(MainActivity.this, getResources().getString(R.string.unable_to_detect_location), DialogType.ALERT_DIALOG_DISPLAY_FOR_LOCATION_NOT_AVAILABLE);
            } else {
                MainActivity.this.gpsReady = true;
                MainActivity.getLocationTextView(MainActivity.this).setText("Location: " + MainActivity.getLastLocation(MainActivity.this).getLatitude() + " : " + MainActivity.getLastLocation(MainActivity.this).getLongitude() + ",  Accuracy:" + MainActivity.getLastLocation(MainActivity.this).getAccuracy() + " Meters");
                MainActivity.this.fetchJurisdictionPolygons();
            }
            // Events are bound here in every case, which is where buildForm leaves that step when
            // GPS is on.
            MainActivity.bindControlEventsOf(MainActivity.this, MainActivity.this.controlEvents, true);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                locationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                locationDialog.show();
                if (MainActivity.getLocationService(MainActivity.this) != null) MainActivity.setLastLocation(MainActivity.this, MainActivity.getLocationService(MainActivity.this).getLastLocation());
            } catch (Exception e4) { ErrorLogger.log(e4); }
        }
    }

    // Fetches data in one of two modes chosen by the second parameter. With an empty control key
    // the first parameter is the event request, the result map is applied to many controls in
    // onPostExecute, and a fourth parameter "PageLoadEvent" also stores it for reloadForm. With a
    // control id, rows for that control are fetched and populated in the background, and
    // onPostExecute shows any HTML or PDF result.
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

        public DataFetchTask() { this.searchDialog = new SpotsDialog(MainActivity.this, R.style.Custom); }
        public DataFetchTask(ControlEventHandler callback) {
            this.searchDialog = new SpotsDialog(MainActivity.this, R.style.Custom);
            this.callback = callback;
        }

        public static void resetSearchFlagOnClose(DialogInterface dialog, int which) { MainActivity.dataOpen = false; }
        public static void resetSearchFlagOnCloseHtml(DialogInterface dialog, int which) { MainActivity.dataOpen = false; }

        @Override
        public Boolean doInBackground(String... params) {
            try {
                this.controlKey = params[1];
                // An optional non-empty third parameter becomes the filter value.
                if (params.length > 2 && !params[2].equalsIgnoreCase("")) this.filterValue = params[2];

                ArrayList<LinkedHashMap<String, String>> result;

                if (this.controlKey.isEmpty()) {
                    MainActivity.this.currentEventId = params[0];
                    // With an empty control key four parameters are needed; fewer make params[3]
                    // throw, the catch returns FALSE and onPostExecute finds no result map.
                    if (!(params.length != 4 || !params[3].equals("PageLoadEvent"))) this.isPageLoadEvent = true;
                    this.eventName = params[3];
                    this.resultMap = new SyncRepository(MainActivity.this, String.valueOf(MainActivity.this.currentForm.getFormId())).getRelationalDataJson(MainActivity.this.currentEventId);
                    if (this.isPageLoadEvent) MainActivity.setGroupedControls(MainActivity.this, this.resultMap);
                    return Boolean.TRUE;
                }

                MainActivity.this.currentEventId = params[0];
                String controlIdText = params[1];
                // The control id must be registered, or the lookup throws and the task returns
                // FALSE.
                this.controlId = MainActivity.this.controlsById.get(Integer.parseInt(controlIdText)).getControlId();
                result = new SyncRepository(MainActivity.this, String.valueOf(MainActivity.this.currentForm.getFormId())).getRelationalData(MainActivity.this.currentEventId, MainActivity.this.controlsById.get(Integer.parseInt(controlIdText)).getControlType());
                if ((MainActivity.this.controlsById.get(Integer.parseInt(controlIdText)).getControlType().equalsIgnoreCase("GRID")) || (MainActivity.this.controlsById.get(Integer.parseInt(controlIdText)).getControlType().equalsIgnoreCase("DOWNLOAD_FILE"))) {
                    // GRID and DOWNLOAD_FILE controls read gridData, so it is refreshed from the
                    // preference store before populating.
                    MainActivity.this.gridData = MainActivity.sessionHelper.getGridValues();
                }
                if (result != null) MainActivity.this.populateControlByIndex(result, Integer.parseInt(controlIdText));
                return Boolean.TRUE;
            } catch (Exception e) {
                ErrorLogger.log(e);
                this.errorMessage = "Response error! Try after some time.";
                return Boolean.FALSE;
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            // onPostExecute runs on the UI thread, so the event-mode results are applied here.
            if (this.controlKey.isEmpty()) {
                LinkedHashMap<Integer, LinkedHashMap<String, ArrayList<LinkedHashMap<String, ArrayList<String>>>>> hashMap = this.resultMap;
                if (hashMap != null) {
                    Set<Integer> groupKeys = hashMap.keySet();
                    for (Integer groupKey : groupKeys) {
                        LinkedHashMap<String, ArrayList<LinkedHashMap<String, ArrayList<String>>>> childKeys = this.resultMap.get(groupKey);
                        Set<String> childSet = childKeys.keySet();
                        StringBuilder popupMessages = new StringBuilder();
                        StringBuilder toastMessages = new StringBuilder();
                        for (String childControlId : childSet) {
                            ControlBean controlBean;
                            if (childControlId.contains(".")) controlBean = MainActivity.this.controlsById.get(Integer.parseInt(childControlId.split("\\.")[0]));
                            else controlBean = MainActivity.this.controlsById.get(Integer.parseInt(childControlId));
                            // Only children whose result list is empty add text, through
                            // collectNotificationMessages. Children with no matching control in controlsById
                            // are skipped here.
                            if (childKeys.get(childControlId).size() == 0 && controlBean != null) MainActivity.collectNotificationMessages(controlBean, popupMessages, toastMessages);
                        }
                        // If popupMessages has text, both go to the message dialog. If only toastMessages has text,
                        // it is shown as a toast. If both are empty, nothing is shown.
                        if (!popupMessages.toString().equalsIgnoreCase("")) {
                            MainActivity.dispatchMessageDialog(MainActivity.this, popupMessages.toString(), toastMessages.toString());
                        } else if (popupMessages.toString().equalsIgnoreCase("") && !toastMessages.toString().equalsIgnoreCase("")) {
                            MainActivity.showToastOf(MainActivity.this, toastMessages.toString());
                        }
                        // The filter value is passed as the flag argument and the event name as
                        // the row position argument.
                        for (String childControlId : childSet) {
                            if (childControlId.contains(".")) MainActivity.this.applyControlData(childKeys.get(childControlId), Integer.parseInt(childControlId.split("\\.")[0]), this.filterValue, childControlId.split("\\.")[1], this.eventName);
                            else MainActivity.this.applyControlData(childKeys.get(childControlId), Integer.parseInt(childControlId), this.filterValue, "", this.eventName);
                        }
                    }
                }
                // The callback learns that the GETDATA action is complete.
                if (this.callback != null) this.callback.setActionFlag("GETDATA", true);
                if (this.searchDialog != null && this.searchDialog.isShowing()) { try { this.searchDialog.dismiss(); } catch (Exception e1) {} }
            } else {
                super.onPostExecute(result.booleanValue());
                // dataOpen with non-empty result text shows a full-screen popup whose WebView has
                // file access turned off; closing it clears dataOpen.
                if (MainActivity.dataOpen && !MainActivity.lastFormName.equals("")) {
                    AlertDialog.Builder popupBuilder = new AlertDialog.Builder(MainActivity.this);
                    popupBuilder.setTitle("Search Result:");
                    WebView webView = new WebView(MainActivity.this);
                    webView.getSettings().setBuiltInZoomControls(true);
                    webView.getSettings().setAllowFileAccess(false);
                    webView.getSettings().setAllowFileAccessFromFileURLs(false);
                    webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                    webView.loadData(MainActivity.lastFormName, "text/html", "UTF-8");
                    webView.loadDataWithBaseURL("file:///android_asset/", MainActivity.lastFormName, "text/html", "utf-8", null);
                    popupBuilder.setNegativeButton("Close", (dialog, which) -> resetSearchFlagOnClose(dialog, which));
                    Dialog alertDialog = popupBuilder.setView(webView).create();
                    alertDialog.show();
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(alertDialog.getWindow().getAttributes());
                    // MATCH_PARENT makes the dialog fill the screen in both directions. The
                    // attributes are applied after show, once the window exists.
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                    alertDialog.getWindow().setAttributes(lp);
                }
                // lastInput selects further displays: HTML in a plain popup, or a PDF opened
                // through openReportPdf.
                if (MainActivity.this.lastInput.equalsIgnoreCase("HTML")) {
                    AlertDialog.Builder popupBuilder = new AlertDialog.Builder(MainActivity.this);
                    popupBuilder.setTitle("Search Result:");
                    WebView webView = new WebView(MainActivity.this);
                    webView.getSettings().setBuiltInZoomControls(true);
                    webView.loadData(MainActivity.lastFormName, "text/html", "UTF-8");
                    popupBuilder.setNegativeButton("Close", (dialog, which) -> resetSearchFlagOnCloseHtml(dialog, which));
                    popupBuilder.setView(webView).create().show();
                }
                if (MainActivity.this.lastInput.equalsIgnoreCase("PDF")) MainActivity.dispatchOpenReport(MainActivity.this, MainActivity.lastFormName, this.controlId);
                if (this.searchDialog != null && this.searchDialog.isShowing()) { try { this.searchDialog.dismiss(); } catch (Exception e2) {} }
            }
            // Every registered control is notified after either mode finishes.
            for (int i = 0; i < MainActivity.this.controlsById.size(); i++) MainActivity.this.controlsById.valueAt(i).notifyToStart();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Window.FEATURE_NO_TITLE must be requested before show.
            // BadTokenException is ignored so that a closed window does not stop the task.
            try { this.searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); this.searchDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); this.searchDialog.show(); } catch (WindowManager.BadTokenException e) {}
        }
    }

    // Uploads a validated record or leaves it for offline saving. doInBackground prepares
    // printing, serialises the record and, with a network and an online form, uploads it;
    // onPostExecute shows errors, saves to the outbox when no upload result came back, or shows
    // the server result.
    public class SurveySubmitTask extends AsyncTask<SurveyDataBean, Void, String> {
        public Map<String, Object> responseParams;
        public String payloadString = null;
        public String errorMessage = null;
        public String eventControlId;
        public int fileCounter;
        public SurveyDataBean surveyData;

        @Override
        public String doInBackground(SurveyDataBean... params) {
            // The device file counter is stored in the record before it is serialised.
            this.fileCounter = MainActivity.sessionHelper.getTotalCount();
            this.surveyData = params[0];
            this.surveyData.setFileCounterOnDevice(this.fileCounter);
            // The saving button's default value decides printing: a value starting with "Print"
            // enables it, and answerMap must already exist to take the transaction id.
            String controlDefaultValue = MainActivity.this.controlsById.get(Integer.parseInt(this.surveyData.getEventControlID())).getControlDefaultValues();
            MainActivity.this.printEnabled = controlDefaultValue.equalsIgnoreCase("Print") || controlDefaultValue.startsWith("Print");
            if (MainActivity.this.printEnabled) {
                MainActivity.setPrintData(MainActivity.this, controlDefaultValue);
                MainActivity.getAnswerMap(MainActivity.this).put("Txn.Id", this.surveyData.getUnique_id());
            }
            this.payloadString = SurveyXml.exportSurvey(this.surveyData, "string");
            String outcome = null;
            // Only an online form with a network uploads; otherwise outcome stays null.
            if (NetworkUtil.isNetworkAvailable(MainActivity.this) && !MainActivity.this.currentForm.getIsFormOffline().equalsIgnoreCase("Y")) {
                this.eventControlId = this.surveyData.getEventControlID();
                try {
                    this.responseParams = FormUploadService.uploadSurveyData(this.payloadString, this.surveyData.getEventControlID(), this.surveyData.getUnique_id(), MainActivity.currentProject.getApplicationName(), this.surveyData.getUploadMapping(), false, String.valueOf(this.surveyData.getFormId()), MainActivity.sessionHelper.getServerUserId(), MainActivity.sessionHelper.getRegToken(), MainActivity.this, this.surveyData.getRoleId());
                    // A four-key response with ORDERID and TOTALAMOUNT is an order: both must be
                    // non-empty, and then the order is stored and its message shown.
                    if (this.responseParams.size() == 4 && this.responseParams.containsKey("ORDERID") && this.responseParams.containsKey("TOTALAMOUNT")) {
                        if (this.responseParams.get("ORDERID").toString().equalsIgnoreCase("") || this.responseParams.get("TOTALAMOUNT").toString().equalsIgnoreCase("")) {
                            outcome = "Orderid or amount received null from server";
                        } else {
                            MainActivity.sessionHelper.saveOrderAmount(MainActivity.projectId, this.responseParams.get("ORDERID").toString(), this.responseParams.get("TOTALAMOUNT").toString());
                            outcome = "MESSAGE: " + this.responseParams.remove("RESULTMESSAGE");
                        }
                    }
                    // Any other non-empty response map ends with this RESULT/MESSAGE text.
                    else if (this.responseParams.size() != 0) outcome = "RESULT: " + this.responseParams.remove("RESULT") + "\nMESSAGE: " + this.responseParams.remove("RESULTMESSAGE");
                } catch (HttpResponseException e) { ErrorLogger.log(e); this.errorMessage = "Desired response is not coming from server."; }
                catch (IOException e1) { ErrorLogger.log(e1); this.errorMessage = "Failed to connect with server. Network is unreachable"; }
                catch (XmlPullParserException e2) { ErrorLogger.log(e2); this.errorMessage = "Error occurred while parsing response."; }
                catch (NullPointerException e3) { ErrorLogger.log(e3); this.errorMessage = "Server could not process the request due to internal problem"; }
                catch (Exception e4) { ErrorLogger.log(e4); this.errorMessage = "Response error! Try after some time."; }
            }
            // An empty response map also leaves outcome null, which onPostExecute treats like an
            // offline save.
            return outcome;
        }

        @Override
        public void onPostExecute(String outcomeString) {
            // Progress dialog 1 from onCreateDialog is dismissed first; an error message is shown
            // as a toast and nothing is saved.
            try { MainActivity.this.dismissDialog(1); } catch (Exception e) {}
            if (this.errorMessage != null) {
                Toast.makeText(MainActivity.this.getBaseContext(), this.errorMessage, Toast.LENGTH_LONG).show();
            } else {
                MainActivity.getFormRenderer(MainActivity.this);
                // A null outcome saves the record to the outbox and schedules background sync,
                // unless the form's online mode is Y, in which case nothing happens.
                if (outcomeString == null) {
                    if (MainActivity.sessionHelper.getOnlineMode(MainActivity.this.currentForm.getFormId()).equalsIgnoreCase("Y")) return;
                    String storedFilePath = MainActivity.dispatchBuildPayload(MainActivity.this, this.surveyData, PathUtils.StorageDir.outbox);
                    MainActivity.this.scheduleDataSync();
                    if (MainActivity.this.printEnabled) MainActivity.this.printEnabled = false;
                    if (storedFilePath != null) {
                        MainActivity.showAlertDialogOf(MainActivity.this, MainActivity.this.getBaseContext().getString(R.string.alert_dialog_msg_save_data_offline), DialogType.ALERT_DIALOG_DISPLAY_FOR_NEXT_SURVEY);
                        MainActivity.dispatchPageChange(MainActivity.this, Integer.parseInt(this.surveyData.getEventControlID()));
                    } else {
                        Toast.makeText(MainActivity.this.getBaseContext(), "Error in Saving the file", Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (MainActivity.this.currentForm.getFormName().equalsIgnoreCase("KYC")) {
                        MainActivity.sessionHelper.saveFormKyc("Filled", projectId);
                        MainActivity.sessionHelper.saveProjectVersion(projectId, "-1");
                    }
                    // A report link from RESULTREPORT or REPORTDATA is appended as
                    // "###link###eventControlId", the shape showAlertDialog splits. For RESULT 1,
                    // RESULTMESSAGE Saved and RESULTREPORT L the text becomes "RESULT: 1\nMESSAGE:
                    // Saved###L###<id>".
                    Object extra = this.responseParams.remove("RESULTREPORT");
                    if (extra == null) extra = this.responseParams.remove("REPORTDATA");
                    if (extra != null) outcomeString = outcomeString + "###" + extra + "###" + this.eventControlId;
                    // A result containing "RESULT: 1" leads to the next-survey dialog and the
                    // after-save actions; other results keep the user on the form with a
                    // validation dialog.
                    if (outcomeString.contains("RESULT: 1")) {
                        MainActivity.showAlertDialogOf(MainActivity.this, outcomeString, DialogType.ALERT_DIALOG_DISPLAY_FOR_NEXT_SURVEY);
                        MainActivity.dispatchPageChange(MainActivity.this, Integer.parseInt(this.surveyData.getEventControlID()));
                    } else {
                        MainActivity.showAlertDialogOf(MainActivity.this, outcomeString, DialogType.STAY_ON_SAME_ACTIVITY);
                    }
                }
            }
        }

        @Override
        public void onPreExecute() {
            // Shows the upload spinner, dialog id 1.
            try { MainActivity.this.showDialog(1); } catch (Exception e) {}
        }
    }

    // Runs offline queries from the forms database. With one event parameter it fetches that
    // event's rows and applies them in onPostExecute. With none it walks the given events of the
    // current form, applying each non-empty result on the UI thread, and then tells the callback
    // that GETOFFLINEDATA is done.
    public class EventLoadTask extends AsyncTask<ControlBeanEvent, Void, ArrayList<LinkedHashMap<String, ArrayList<String>>>> {
        public ProgressDialog waitDialog;
        public ControlBeanEvent currentEvent;
        public ArrayList<ControlBeanEvent> events;
        public ControlEventHandler callback;

        public EventLoadTask(ControlEventHandler callback, ArrayList<ControlBeanEvent> events) {
            this.callback = callback;
            this.events = events;
        }

        @Override
        public ArrayList<LinkedHashMap<String, ArrayList<String>>> doInBackground(ControlBeanEvent... params) {
            if (params.length != 0) {
                this.currentEvent = params[0];
                return MainActivity.this.formHelper.fetchQueryResults(this.currentEvent.getQueryId() + "", this.currentEvent.getEventParentId(), MainActivity.this.controlsById, this.currentEvent);
            }

            // Without a callback or events there is nothing to run.
            if (this.callback == null || this.events == null || this.events.size() <= 0) return null;
            for (final ControlBeanEvent triggerEvent : this.events) {
                if (triggerEvent.getFormId() == MainActivity.this.currentForm.getFormId()) {
                    final ArrayList<LinkedHashMap<String, ArrayList<String>>> adapterResult = MainActivity.this.formHelper.fetchQueryResults(triggerEvent.getQueryId() + "", triggerEvent.getEventParentId(), MainActivity.this.controlsById, triggerEvent);
                    if (adapterResult != null && adapterResult.size() > 0) {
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
            // In the list mode currentEvent is null, but result is also null, so this line is
            // skipped.
            if (result != null && result.size() > 0) MainActivity.this.applyControlData(result, this.currentEvent.getControlId(), this.currentEvent.getEventControl() + "", "", "-1");
            // waitDialog is created in onPreExecute, which runs before onPostExecute.
            if (this.waitDialog.isShowing()) { try { this.waitDialog.dismiss(); } catch (Exception e) {} }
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
