package com.fentalix.datadesignstudio;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.util.SparseArray;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.Toolbar;
import com.google.android.material.tabs.TabLayout;
import com.fentalix.ATTENDANCE.R;
import com.fentalix.backgroundservice.LocationUpdateService;
import com.fentalix.java_beans.ChieldControlBean;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.ControlBeanEvent;
import com.fentalix.java_beans.FormBean;
import com.fentalix.java_beans.ProjectBean;
import com.fentalix.java_beans.ProjectLanguages;
import com.fentalix.java_beans.ValidationBean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;

import org.greenrobot.eventbus.ThreadMode;
import unnamed.ControlDataParser;
import unnamed.RfidControl;
import unnamed.PoleSurveyDbHelper;
import unnamed.ErrorLogger;
import unnamed.StringUtils;
import unnamed.AppLogger;
import unnamed.BarcodeControl;
import unnamed.MapControl;
import unnamed.AppPreferenceStore;
import unnamed.FormRenderer;
import unnamed.ThemeColors;
import unnamed.FileUploadControl;
import unnamed.FileUploadControl2;
import unnamed.AppCallback;
import unnamed.AlertDialogType;
import unnamed.FileTypeChecker;
import unnamed.SubscriberFactory;
import unnamed.FormListener;
import unnamed.LocalSubscriber;
import unnamed.PermissionHelper;
import unnamed.TimerControl;
import unnamed.GridControl2;
import unnamed.ChartBean;
import unnamed.OtpTextControl;
import unnamed.ControlEventHandler;
import unnamed.OfflineFormsDbManager;
import unnamed.EventSubscriber;
import unnamed.ActionBarHost;
import unnamed.ResourceHelper;
import unnamed.VerneMqClient;
import unnamed.FormGridAdapter;
import unnamed.ActionBarStyler;
import unnamed.TaskListener;
import unnamed.BaseActivity;
import unnamed.FaceScanControl;
import unnamed.DocumentPicker;

/**
 * Form screen that renders the controls passed in the intent and routes activity results, dialog
 * returns and location updates back to those controls.
 */
@SuppressWarnings({"deprecation", "unchecked", "ConstantConditions"})
public class MainActivity extends BaseActivity implements
        View.OnTouchListener, FormListener, AppCallback,
        TaskListener, PermissionHelper.PermissionCallbacks, PermissionHelper.RationaleCallbacks {
    //<editor-fold desc="All Declarations">
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "dd-MMM-yyyy HH:mm:ss", Locale.US);

    public static String projectId = "";
    public static AppPreferenceStore sessionHelper;
    public static ThemeColors appSettings;
    public static ProjectBean currentProject;
    public static Stack<Pair<FormBean, String>> formHistory = new Stack<>();
    public static ProgressDialog progressDialog;


    public FormBean currentForm;
    public ArrayList<FormBean> forms;
    public boolean isBusy2 = false;
    public ArrayList<ControlBean> controls;
    public FormRenderer formRenderer;
    public PoleSurveyDbHelper activeTask = null;
    public final SparseArray<ControlBean> controlsById = new SparseArray<>();
    public ArrayList<ControlBeanEvent> controlEvents;
    public String formTitle;
    public ViewGroup container;
    public LockableScrollView scrollView;
    public ActionBarHost actionBarHelper;
    public OfflineFormsDbManager formHelper;
    public boolean eventsInitialized;
    public VerneMqClient dataHelper;
    public boolean hasPendingEvents;
    public TabLayout tabLayout;
    public SharedPreferences mapGridPrefs;
    public ProjectLanguages projectLanguages;
    public String dialogAction = "";
    public final HashMap<Integer, ArrayList<HashMap<String, String>>> childRowsByGroup = new HashMap<>();
    public LocalSubscriber dataLoader;
    public static Integer permissionRequestCode = 125;
    public FaceScanControl faceScanControl;
    public LocationUpdateService locationService;
    public TextView locationTextView;
    public Location lastLocation;
    public ProgressDialog loadingDialog;

    //</editor-fold>


    @SuppressWarnings({"StringOperationCanBeSimplified", "RedundantCast"})
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.log("In On Activity Result : ");
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled request 1001 closes the whole activity. This must come before the general
        // cancel check below, which would otherwise return first.
        if (requestCode == 1001 && resultCode == 0) {
            finish();
            return;
        }
        // Any other cancelled result (code 0) is dropped, so every branch below sees only non-zero
        // result codes.
        if (resultCode == 0) {
            return;
        }

        // Result 315 for request 313 carries no values; only the pending dialog-return events run.
        if (requestCode == 313 && resultCode == 315) {
            handleDialogReturn(controlEvents);
            return;
        }

        // For request 313, any result except 314 is read as a "controlMapData" payload keyed by
        // control id. A null value is written as empty text.
        if (requestCode == 313 && resultCode != 314 && data != null) {
            String controlData = data.getStringExtra("controlMapData");
            Map<Integer, String> map = ControlDataParser.parse(controlData);
            if (map != null && map.size() > 0) {
                for (Integer key : map.keySet()) {
                    ControlBean control = controlsById.get(key);
                    String value = map.get(key) != null ? map.get(key) : "";
                    // A TextView found under the id takes the value. The OtpTextControl bean is
                    // used only when no TextView has that id.
                    View child = container.findViewById(key);
                    if (child instanceof TextView) {
                        ((TextView) child).setText(value);
                    } else if (control instanceof OtpTextControl) {
                        ((OtpTextControl) control).setDisplayText(value);
                    }
                }
                // handleDialogReturn runs whether the map was empty or not, so the dialog events
                // fire exactly once per return.
                handleDialogReturn(controlEvents);
            } else {
                handleDialogReturn(controlEvents);
            }
            return;
        }

        // Result 314 returns "text" as comma-separated "id:value" pairs. For example,
        // "12:abc,15:xyz" sets view 12 to "abc" and view 15 to "xyz".
        if (requestCode == 313 && resultCode == 314 && data != null) {
            String value = data.getStringExtra("text");
            if (value != null) {
                if (StringUtils.isNotEmpty(value)) {
                    StringTokenizer tokenizer = new StringTokenizer(value, ",");
                    while (tokenizer.hasMoreTokens()) {
                        String iter = tokenizer.nextToken();
                        String[] values = iter.split(":");

                        // Each pair must be an integer id, a colon, then a value. Any other token
                        // throws out of this method.
                        int controlId = Integer.parseInt(values[0]);
                        ControlBean otpTextbox = controlsById.get(controlId);

                        View control = container.findViewById(controlId);
                        // Only the part between the first and second colon is used, so a value
                        // containing ':' is cut at that colon.
                        String formatedText = values[1];
                        if (control instanceof TextView) {
                            ((TextView) control).setText("" + formatedText);
                        } else if (control instanceof EditText) {
                            ((EditText) control).setText("" + formatedText);
                        }
                    }
                    handleDialogReturn(controlEvents);
                } else {
                    handleDialogReturn(controlEvents);
                    return;
                }
            } else {
                handleDialogReturn(controlEvents);
            }
            return;
        }

        // Other request codes are mapped back to a control bean through
        // ControlBean.getControlIdByRequestKey.
        ControlBean control = controlsById
                .get(ControlBean.getControlIdByRequestKey(requestCode));

        // With no matching bean, the request code itself is used as a view id inside container. If
        // container is set and the code is positive, this path always returns without reaching the
        // bean branches.
        if (control == null) {
            if (container != null && requestCode > 0) {
                View child = container.findViewById(requestCode);

                if (child instanceof ImageView) {
                    // With no result intent the image view is only refreshed. Otherwise the
                    // returned URI is first stored under SERVER_CONTROL_TAG_NAME, then the view is
                    // refreshed.
                    if (data == null) {
                        FileUploadControl
                                .refreshImage(child,
                                        MainActivity.this, sessionHelper.getServerUserId());
                        onGetLocationClick(child);
                    } else {
                        try {
                            child.setTag(R.id.SERVER_CONTROL_TAG_NAME,
                                    data.getData());
                            FileUploadControl
                                    .refreshImage(child,
                                            MainActivity.this, sessionHelper.getServerUserId());
                            onGetLocationClick(child);
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }
                }
                // Button and EditText children show the picked file's name and keep both its
                // absolute path and its URI as view tags.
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

        // From here the bean was found by request key. Each branch matches one control type, and
        // most finish with performControlAction(control, 0, "-1").
        if (control instanceof OtpTextControl && data != null) {
            String textValue = data.getStringExtra("data");
            ((OtpTextControl) control).setDisplayText(textValue);
        } else if (control instanceof FileUploadControl2 && data != null) {
            // The read-URI grant flag is added before the URI is handed to the control.
            data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            FileUploadControl2 fileUpload2 = (FileUploadControl2) control;
            Uri imageUri = data.getData();
            if (imageUri != null) {
                fileUpload2.handleFileSelected(imageUri, this);
                performControlAction(control, 0, "-1");
            }
        } else if (control instanceof BarcodeControl && data != null) {
            ((BarcodeControl) control).setScanResult(data
                    .getStringExtra("SCAN_RESULT"));
            performControlAction(control, 0, "-1");
        } else if (control instanceof FileUploadControl) {
            FileUploadControl fileUpload = (FileUploadControl) control;
            fileUpload.onFileSelected(data.getData(),
                    data.getStringExtra("filePath"));
            performControlAction(control, 0, "-1");
        } else if (control instanceof MapControl) {
            // Code 0 has already returned above, so this else only sees other non-OK codes.
            if (resultCode == RESULT_OK) {
                MapControl dm = (MapControl) control;
                String polygonId = data.getStringExtra("polygonId");
                String markerId = data.getStringExtra("markerId");
                // A polygon id wins over a marker id, and the selection type follows the same
                // choice.
                String testValue = polygonId != null ? polygonId : markerId;
                dm.setSelectionType(
                        polygonId != null ? "polygon" : "marker",
                        testValue);
                ValidationBean validationBean = createValidationBean();
                validationBean.setControlId(control.getControlId());
                validationBean.setButtonText("MapControl");
                // A map selection goes through ControlEventHandler with button text "MapControl"
                // rather than through performControlAction.
                new ControlEventHandler()
                        .handleEvents(container, validationBean);
            } else {
                Toast.makeText(this, "Action Aborted",
                        Toast.LENGTH_SHORT).show();
            }
        } else if (control instanceof GridControl2) {
            // For GridControl2, the result applies to the cell the adapter currently holds
            // (getCurrentView and getCurrentPosition).
            int mediaControlId = 0;
            int val = 0;
            GridControl2 fileuploadControl = (GridControl2) control;

            final FormGridAdapter formGridAdapter = (FormGridAdapter) fileuploadControl.getRecyclerView().getAdapter();

            View child = formGridAdapter.getCurrentView();
            formGridAdapter.getPageData();
            Uri imageUri = null;
            ArrayList<ChieldControlBean> chieldControlBeanArrayList = control
                    .getChildControl();

            // The scan stops at the first FILEUPLOAD child. For IMAGE children, val becomes the
            // index whose id matches the prefix of the cell's tag. Cell tags have the form
            // "<childId>grid<row>", so "27grid3" is child 27 in row 3. If no IMAGE child matches,
            // val stays 0 and the row data below is written under the first child.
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
            // The URI comes from the intent data or its "result" extra. With no intent at all, the
            // adapter's output URI is used.
            if (data != null) {
                imageUri = data.getData();
                if (imageUri == null && data.hasExtra("result")) {
                    imageUri = (Uri) data.getExtras().get("result");
                }
            } else {
                imageUri = formGridAdapter.getOutputUri();
            }

            String fileUrl = DocumentPicker.getPath(getApplicationContext(), imageUri);
            if (FileTypeChecker.isSupported(fileUrl)) {

                // An oversize file stops here, before any tag or row data is changed.
                boolean sizevalidated = isFileSizeValid(imageUri, child);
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
                            // The icon is chosen by substring anywhere in the lower-cased name,
                            // not only the extension. Video is tested first, then audio, then
                            // images.
                            if (name.toLowerCase().contains("mp4")) {
                                imageView.setImageResource(R.drawable.play_arrow);
                            } else if (name.toLowerCase().contains("mp3") || name.toLowerCase().contains("m4a")) {
                                imageView.setImageResource(R.drawable.audio);
                            } else if (name.toLowerCase().contains("jpg") || name.toLowerCase().contains("png") || name.toLowerCase().contains("jpeg")) {
                                Bitmap bitmap = BitmapFactory.decodeStream(child.getContext().getContentResolver().openInputStream(imageUri));
                                if (bitmap != null) {
                                    // The bitmap is scaled to the view's current width and height.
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

                    // The file is stored in three places with different keys. The row map gets it
                    // under the child's control name as a one-element list. getRowValues gets it
                    // under "<id>grid<row>" as a Uri. getDependentValues gets it under
                    // "<id>_<row>" as a string. For child 27 in row 3, the keys are "27grid3" and
                    // "27_3".
                    if (imageUri != null
                            && !fileUrl.toString().equalsIgnoreCase("")) {
                        fileuploadControl.putFileUri(child.getTag().toString(), imageUri);
                        String gridmediaid = child.getTag().toString();
                        String myStringId = gridmediaid.split("grid")[0];
                        int IdAfterSplit = Integer.parseInt(myStringId);

                        ArrayList<String> fileslist = new ArrayList<String>();
                        fileslist.add(imageUri.toString());
                        child.setTag(R.id.SERVER_CONTROL_TAG_NAME, imageUri);

                        ((LinkedHashMap) fileuploadControl.getRows().get((int) formGridAdapter.getCurrentPosition())).put(chieldControlBeanArrayList
                                .get(val).getControlName(), (ArrayList<String>) fileslist);

                        fileuploadControl.getRowValues().put(chieldControlBeanArrayList
                                        .get(val).getControlId() + "grid" + (int) formGridAdapter.getCurrentPosition()
                                , imageUri);
                        fileuploadControl.getDependentValues().put(chieldControlBeanArrayList
                                        .get(val).getControlId() + "_" + (int) formGridAdapter.getCurrentPosition()
                                , imageUri.toString());

                        // Grid actions get the media child's id and the row position as a string
                        // instead of 0 and "-1".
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

    @Override
    public void onBackPressed() {
        // The KYC form, forms with the close dialog enabled, and project "253" confirm before
        // closing. Every other form returns to the previous form instead of finishing.
        if (currentForm.getFormName().equalsIgnoreCase("KYC")) {
            showAlertDialog("Do you want to exit?",
                    AlertDialogType.ALERT_DIALOG_DISPLAY_TO_CLOSE_ACTIVITY);
        } else if (currentForm.isCloseDialogEnabled() || currentProject.getProjectId().equalsIgnoreCase("253")) {
            showAlertDialog("Do you want to exit?",
                    AlertDialogType.ALERT_DIALOG_DISPLAY_TO_CLOSE_ACTIVITY);
        } else {
            openPreviousForm();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This logs elapsed milliseconds since LoginActivity.startTime.
        long endTime = System.currentTimeMillis();
        long timeTaken = endTime - LoginActivity.startTime;
        AppLogger.log("Time taken From Login screen to Main Activity is(in milliseconds) : " + timeTaken);

        dialogAction = getIntent().getStringExtra("fromWhere");

        // The dialog theme is applied before super.onCreate and setContentView so the window and
        // layout are built with it.
        if (dialogAction != null && dialogAction.equalsIgnoreCase("OPENDIALOG")) {
            onApplyThemeResource(getTheme(), R.style.AppTheme_Dialog, false);
            isBusy2 = true;
        }
        // Check if it is the initial activity and clear formHistory
        if (getIntent().getBooleanExtra("INITIAL_ACTIVITY", false)) {
            // formHistory is static, so it outlives each MainActivity instance; only an intent
            // marked INITIAL_ACTIVITY resets it.
            formHistory.clear();
        }

        // Call super to ensure the Activity is fully initialized
        super.onCreate(savedInstanceState);

        // Set the content view
        requestWindowFeatureCompat(9);
        setContentView(R.layout.activity_main);

        // Initialize views
        Toolbar toolbar = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.tab_layout);
        // Set up the toolbar
        setToolbar(toolbar);

        // Retrieve other intent extras
        hasPendingEvents = getIntent().getBooleanExtra("onDialogReturn", false);

        // Initialize preferences
        mapGridPrefs = getApplicationContext().getSharedPreferences("mapGrid_pref", MODE_PRIVATE);

        // Initialize session and app settings
        sessionHelper = new AppPreferenceStore(getBaseContext());
        appSettings = new ThemeColors(getBaseContext());

        // Retrieve current form from intent
        currentForm = (FormBean) getIntent().getSerializableExtra("SELECTED_FROM");
        // Without the serialized FormBean nothing can be built, so the activity closes. onDestroy
        // then runs with controls still null.
        if (currentForm == null) {
            finish();
            return;
        } else {
            AppLogger.info("Form ID: " + currentForm.getFormId() + " caption:" + currentForm.getFormCaption());
        }

        formTitle = (String) getIntent().getSerializableExtra("PARAMETERS_FOR_FORM");

        // Initialize project and UI components
        currentProject = sessionHelper.getProject("241");
        scrollView = findViewById(R.id.activity_main_scrollview_layout_id);
        scrollView.setPadding(0, 16, 0, 0);

        actionBarHelper = getActionBarHost();
        Drawable d = ResourceHelper.getDrawable(getResources(), R.drawable.ic_arrow_back, null);
        getActionBarHost().setHomeAsUpIndicator(d);

        if (!currentForm.getFormName().equalsIgnoreCase("KYC")) {
            getActionBarHost().setDisplayHomeAsUpEnabled(true);
        }

        formHelper = new OfflineFormsDbManager(this);

        // The project is read from the session under "241". When none is stored, the app name and
        // ThemeColors are used and projectId is set to "241".
        if (currentProject != null) {
            locationTextView = findViewById(R.id.gpsInfo);
            projectId = currentProject.getProjectId();
            projectLanguages = sessionHelper
                    .getProjectLanguages(currentProject.getProjectId());

            // A missing language set becomes an empty ProjectLanguages, so ControlBean.setpLang
            // and getSelectedLanguageId always get a non-null object.
            if (projectLanguages == null) {
                projectLanguages = new ProjectLanguages();
            }

            // The language set is static on ControlBean and applies to every control, not just
            // this form's.
            ControlBean.setpLang(projectLanguages);
            currentForm.setSelectedLanguageId(projectLanguages
                    .getSelectedLanguageId());

            actionBarHelper.setTitle(currentForm.getFormCaption());
            actionBarHelper.setSubtitle(currentProject.getApplicationNameMultilingual());

            // For project "139", spans over the full length draw the title and subtitle in blue.
            if (currentProject.getProjectId().equalsIgnoreCase("139")) {
                SpannableString fTitle = new SpannableString(
                        actionBarHelper.getTitle());
                fTitle.setSpan(new ForegroundColorSpan(Color.BLUE), 0, fTitle
                        .length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                actionBarHelper.setTitle(fTitle);

                SpannableString FPName = new SpannableString(
                        currentProject.getApplicationNameMultilingual());
                FPName.setSpan(new ForegroundColorSpan(Color.BLUE), 0, FPName
                        .length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                actionBarHelper.setSubtitle(FPName);
            }

            if (currentProject.getProjectId().equalsIgnoreCase("139")) {
                SpannableString fTitle = new SpannableString(
                        actionBarHelper.getTitle());
                fTitle.setSpan(new ForegroundColorSpan(Color.BLUE), 0, fTitle
                        .length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                actionBarHelper.setTitle(fTitle);
            }

            // A failure to colour the action bar is logged, not thrown, so the rest of the setup
            // still runs.
            try {
                getActionBarHost().setBackgroundDrawable(new ColorDrawable(
                        currentProject.getActBarBgColor()));
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            scrollView.setBackgroundColor(currentProject.getAppBgColor());

            // In dialog mode the main container fills its parent with a white background, and
            // touching outside does not close the activity.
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
        controls = (ArrayList<ControlBean>) getIntent().getSerializableExtra(
                "CONTROL_BEAN_ARRAYLIST");
        controlEvents = (ArrayList<ControlBeanEvent>) getIntent()
                .getSerializableExtra("CONTROL_BEAN_EVENT_ARRAYLIST");
        forms = (ArrayList<FormBean>) getIntent().getSerializableExtra(
                "FORMS_BEAN_ARRAYLIST");

        formRenderer = new FormRenderer(this, currentProject, currentForm);

        // Initialize the IoT client when the form requires it
        if (currentForm.getIotRequired().equalsIgnoreCase("Y")) {
            try {
                if (currentProject.getIotClient().equalsIgnoreCase("VERNEMQ")) {
                    dataHelper = VerneMqClient.getInstance(this);
                    dataHelper.addListener(this);
                    if (!dataHelper.isConnected()) {
                        dataHelper.connect();
                    }
                } else {
                    dataLoader = SubscriberFactory.getInstance(getApplicationContext());
                }
            } catch (Exception ex) { /* Ignore exception */ }
        }

        // GPS is in use unless the form disables it
        eventsInitialized = currentForm.isGps_enabled() != 2;

        // Only forms of type "R" may rotate; all others are locked to portrait.
        if (!currentForm.getFormType().equalsIgnoreCase("R")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // When requestPermissions() returns true, onCreate stops here and initializeData is not
        // called from this method.
        if (requestPermissions()) {
            return;
        }

        initializeData(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            // Id 0 is an indeterminate horizontal bar (style 1) and id 1 is a spinner (style 0).
            // Both overwrite the static progressDialog, so it always refers to the most recently
            // created one.
            case 0:

                progressDialog = new ProgressDialog(this);
                progressDialog
                        .setMessage("Downloading files please wait...");
                progressDialog.setIndeterminate(true);
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(1);
                progressDialog.setCancelable(true);
                progressDialog.show();
                return progressDialog;
            case 1:
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Uploading file. Please wait...");
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(0);
                progressDialog.setCancelable(true);
                progressDialog.show();
                return progressDialog;
            default:
                return null;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        // The map menu item stays only for projectId "17". projectId is static and is set during
        // onCreate.
        if (!projectId.equals("17")) {
            menu.removeItem(R.id.map);
        }

        if (dialogAction != null && dialogAction.equalsIgnoreCase("OPENDIALOG")) {
            menu.findItem(R.id.privacy_policy).setVisible(false);
            menu.findItem(R.id.offline_data).setVisible(false);
        }

        return true;
    }


    @Override
    public void onDestroy() {
        // RFID controls are released and timers reset. The null check covers an onCreate that
        // finished early.
        super.onDestroy();
        if (controls != null) {
            for (ControlBean iter : controls) {
                if (iter instanceof RfidControl) {
                    ((RfidControl) iter).release();
                }
                if (iter instanceof TimerControl) {
                    ((TimerControl) iter).resetTimer();
                }
            }
        }
        // MapControl's static items are cleared on every destroy, whichever form or mode this
        // instance showed.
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


    // Delivered on the main thread because the handler writes to a TextView.
    @EventSubscriber(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Location location) {
        // lastLocation always holds the most recent fix received.
        lastLocation = location;
        locationTextView.setText("Location: " + location.getLatitude() + " : " + location.getLongitude() + ", Accuracy:" + location.getAccuracy() + " Meters");
    }



}
