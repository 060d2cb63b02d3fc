/*
 * Drives start-up and sign-in for a single fixed project. It fetches the project definition on a
 * background thread, styles the screen, picks the sign-in style (NONE, PASSWORD, PIN or facial)
 * and resolves the user's role from a comma-separated role string. When saved credentials match
 * the stored project version, it skips the network and runs the offline sync task. Otherwise it
 * validates the login with the server, downloads forms and then controls in two chained Rx stages,
 * stores them and runs the sync. OfflineSyncTask fills the local database and then calls
 * startSurvey, which opens SurveyTypes and finishes this screen. The static projectId, appType and
 * projectVersion, plus the preference store, carry state between steps, and offlineWriter and
 * offlineSync must exist before any sync runs.
 */
package com.fentalix.datadesignstudio;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;
import com.fentalix.backgroundservice.LocationSharingServiceReceiver;
import com.fentalix.backgroundservice.tracking.TrackingScheduler;
import com.fentalix.datadesignstudio.RoleListAdapter.RoleItem;
import com.fentalix.java_beans.ApiResponse;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.ControlsAndEvents;
import com.fentalix.java_beans.FormBean;
import com.fentalix.java_beans.NotificationBean;
import com.fentalix.java_beans.OfflineQueryBean;
import com.fentalix.java_beans.PostProcessBean;
import com.fentalix.java_beans.ProjectBean;
import com.fentalix.java_beans.ProjectLanguages;
import com.fentalix.java_beans.TableBean;
import com.fentalix.menu.ChangePassword;
import com.fentalix.menu.ForgetPassword;
import com.fentalix.registration.MobileValidateActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import unnamed.AppSavyRepository;
import unnamed.AppLogger;
import unnamed.AppPreferenceStore;
import unnamed.BaseActivity;
import io.reactivex.rxjava3.disposables.Disposable;
import unnamed.ErrorLogger;
import unnamed.FaceScanActivity;
import unnamed.ImageLoader;
import unnamed.LoadingDialog;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import unnamed.NetworkUtil;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import unnamed.OfflineFormsDbManager;
import unnamed.ProjectXmlParser;
import unnamed.AppSavyCallback;
import unnamed.ResponseMap;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import unnamed.StringUtils;
import unnamed.SyncRepository;
import com.google.android.gms.tasks.Task;
import unnamed.ViewStyler;

public class LoginActivity extends BaseActivity implements AppSavyCallback {

    /**
     * Static so other screens can read the project id and app type. configureApp sets both to
     * fixed literals before anything else reads them.
     */
    public static String projectId = "", appType = "";
    /**
     * Version of the project definition last fetched or loaded from cache. tryAutoLogin and login
     * compare it with the stored version to choose between an offline start and a full
     * re-download.
     */
    public static String projectVersion = "";
    /**
     * Set in onCreate from the wall clock, in milliseconds.
     */
    public static double startTime;
    public EditText userIdEdit, passwordEdit;
    public AppPreferenceStore dataStore;
    public ProjectBean projectBean;
    public String userLogin;
    public String roleId;
    public LinearLayout containerLayout;
    /**
     * Set once the server reports that an update is needed. onResume and onProjectReady then
     * return early, so no login flow runs behind the blocking update alert.
     */
    public boolean updateRequired = false;
    public String pinStatus = null;
    /**
     * True only in PIN login mode, where login requires the typed PIN to match the stored one.
     */
    public boolean pinLogin;
    public NotificationBean notificationBean;
    public boolean fromNotification;
    /**
     * Static full-screen dialog holding the four configuration progress bars. onDestroy clears it
     * only when this instance owns it, so an older instance's teardown leaves a newer instance's
     * dialog alone.
     */
    public static Dialog loadingDialog;
    public boolean fromSos;
    /**
     * Filled when forms are downloaded and read later by onControlsReady. That relies on the forms
     * stage finishing before the controls stage starts.
     */
    public ArrayList<FormBean> formList;
    /**
     * Both are created in onProjectReady. OfflineSyncTask uses them, so no sync may start before
     * that method has run.
     */
    public OfflineFormsDbManager offlineWriter;
    public SyncRepository offlineSync;

    /**
     * Spinner fetched lazily, shown by initReporter and hidden by releaseReporter.
     */
    public LoadingDialog reportHelper;
    public EditText pinEdit;
    public Button loginButton;
    public TextView errorText;
    /**
     * Stored PIN for the project, loaded in PIN mode and written back by onResume.
     */
    public String pinValue = "";
    public Button forgotPinButton, resetPinButton;
    /**
     * Request code for the face scan, matched in onActivityResult.
     */
    public final int passCodeRequest = 12;
    /**
     * Holds the status returned by the face scan. Once it is "success", applyLoginMode no longer
     * relaunches the scan.
     */
    public String passCodeStatus = "";
    public AppSavyRepository assetDownloader;
    /**
     * Progress bars and labels of the loading dialog, one pair per configuration stage: 1 form
     * download, 2 form processing, 3 control download, 4 control processing.
     */
    public ProgressBar configProgress1;

    public ProgressBar configProgress2;

    public ProgressBar configProgress3;

    public ProgressBar configProgress4;

    /**
     * Both launch paths set launchPending. directStart is true when startSurvey opens the survey
     * screen from stored configuration and false when the launch follows a fresh download in
     * onControlsReady.
     */
    public boolean launchPending;

    public boolean directStart;

    public ImageView logoImage;

    public TextView progressLabel1;

    public TextView progressLabel2;

    public TextView progressLabel3;

    public TextView progressLabel4;

    /**
     * Posted with a 3000 ms delay after an invalid PIN, so the error text and the typed PIN
     * disappear together.
     */
    private void clearFields() {
        errorText.setText("");
        pinEdit.setText("");
    }

    /**
     * Its signature matches DialogInterface.OnClickListener, so it can be passed as a method
     * reference to dialog buttons.
     */
    private void closeActivity(DialogInterface dialog, int i) {
        finish();
    }

    /**
     * Role entries look like id$rest and are separated by commas. Only the part before the first
     * '$' is parsed as a long and compared numerically. For roles "12$Admin#u1,7$Clerk#u2" and
     * roleId "7", the second entry matches and true is returned. A non-numeric id on either side
     * throws NumberFormatException.
     */
    public final boolean hasRole(String roleId) {
        String[] roles = projectBean.getRole().split(",");
        long subId = Long.parseLong(roleId);

        for (int i = 0; i < roles.length; i++) {
            long id = Long.parseLong(new StringTokenizer(roles[i], "$").nextToken());

            if (id == subId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Makes the IME send key on the PIN field act like tapping the login button. Returning false
     * for other actions leaves them to default handling.
     */
    private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            login(loginButton);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Registers a device id with the server off the main thread, using the id already in the store
     * or else the push token. onDeviceTokenReceived starts it only when the store reports no
     * registered unique id.
     */
    @SuppressLint("StaticFieldLeak") public class DeviceRegisterTask extends AsyncTask<String, Void, Boolean> {
        public boolean registered;
        public String deviceId = "";
        public String projectKey = "";
        public Exception error;

        /**
         * A stored device id wins over the token passed in; code[0] is used only when the store
         * has none. With neither, nothing is sent and false is returned. Exceptions are logged and
         * kept in error so that onPostExecute skips the toast.
         */
        @Override public Boolean doInBackground(String... code) {
            deviceId = dataStore.getDeviceUniqueId();
            if (deviceId == null || deviceId.equalsIgnoreCase("")) {
                deviceId = code[0];
            }
            if (deviceId != null && !deviceId.equalsIgnoreCase("")) {
                try {
                    // Fixed project key, the same literal that configureApp assigns to projectId.
                    projectKey = "241";
                    SyncRepository offlineController = new SyncRepository(LoginActivity.this);
                    registered = offlineController.registerDeviceId(deviceId, "" + dataStore.getServerUserId(), projectKey);
                    if (registered) {
                        dataStore.saveDeviceUniqueId(deviceId, true);
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    this.error = e;
                }

            }
            return registered;
        }

        /**
         * Shows the confirmation only after a successful registration with no exception and a
         * non-empty id. The id is saved again here, on the main thread.
         */
        @Override public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (error != null || !result || deviceId == null || deviceId.equalsIgnoreCase("")) {
                return;
            }
            Toast.makeText(LoginActivity.this, "Device Id registered", Toast.LENGTH_LONG).show();
            dataStore.saveDeviceUniqueId(deviceId, true);
        }
    }

    /**
     * The dialog is non-cancelable, so the only way out is OK, which finishes the activity through
     * closeActivity.
     */
    public final void showProjectNotAssigned() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Project Not Assigned");
        alertDialogBuilder.setMessage(
                "Dear user, your are not authorized to access " + getString(com.fentalix.ATTENDANCE.R.string.app_name)
                        + ". Please contact Administrator of your project").setCancelable(false).setPositiveButton("OK",
                this::closeActivity);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public final void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Resumes login after a successful face scan. It reads the same comma-separated role list as
     * onProjectReady, but shows the picker in every mode except PIN and except when started from a
     * notification. An empty role string shows the no-rights toast and finishes.
     */
    public final void selectRoleAndContinue() {
        if (projectBean == null) {
            showToast("You do not have rights, please contact admin");
            AppLogger.error("Project Bean is null ", new Exception());
            return;
        }

        StringTokenizer roleNames = new StringTokenizer(projectBean.getRole(), ",");
        ArrayList<Object> list = new ArrayList<Object>();
        while (roleNames.hasMoreElements()) {
            list.add(roleNames.nextElement());
        }
        if (list.size() == 0) {
            showToast("You do not have rights, please contact admin");
            finish();
            return;
        }

        // Several roles, so a picker is built. Each entry must split on '$' into at least two
        // parts, because get(1) is read without a count check.
        if (list.size() > 1 && !projectBean.getLoginMode().equalsIgnoreCase("PIN") && !fromNotification) {
            String[] spltroleString;
            Map<String, String> roleNamesByKey = new HashMap<String, String>();
            List<String> roleParts = new LinkedList<String>();
            List<Map<String, String>> roleMaps = new LinkedList<Map<String, String>>();
            for (int i = 0; i < list.size(); i++) {
                String RoleString = list.get(i).toString();
                StringTokenizer roleDataOBJ = new StringTokenizer(RoleString, "$");
                while (roleDataOBJ.hasMoreElements()) {
                    roleParts.add(roleDataOBJ.nextElement().toString());
                }
                // The key joins the role id, '_' and the entry's index, so two entries with the
                // same id still get separate rows; the id is recovered by splitting on '_'.
                // Because this is a HashMap, the picker's row order need not follow the role
                // string.
                roleNamesByKey.put(roleParts.get(0) + "_" + i, roleParts.get(1));
                roleParts.clear();
            }
            roleMaps.add(roleNamesByKey);

            List<RoleItem> roleItems = new ArrayList<>();
            TextView textRole = findViewById(com.fentalix.ATTENDANCE.R.id.name);

            Iterator<Map.Entry<String, String>> itr = roleNamesByKey.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<String, String> entry = itr.next();
                spltroleString = entry.getKey().split("_");
                String RoleName = entry.getValue();

                RoleItem item = new RoleItem(RoleName, spltroleString[0]);
                roleItems.add(item);
            }
            RoleListAdapter adapter_state = new RoleListAdapter(LoginActivity.this, roleItems);

            android.app.AlertDialog.Builder alt_bld = new android.app.AlertDialog.Builder(this);
            alt_bld.setTitle("Select One Name:-");
            alt_bld.setAdapter(adapter_state, (dialog, which) -> onRoleChosen(roleItems, dialog, which));
            alt_bld.setCancelable(false);
            alt_bld.show();
        } else {
            // With one role, PIN mode or a notification start, the first entry decides. For
            // "12$Admin#u1", roleId becomes "12" and userLogin becomes "u1", the part after '#'.
            String RoleString = list.get(0).toString();
            StringTokenizer roleDataOBJ = new StringTokenizer(RoleString, "$");
            if (roleDataOBJ.countTokens() < 2) {
                showToast("You do not have rights, please contact admin");
                finish();
                return;
            }
            roleId = roleDataOBJ.nextToken();
            userLogin = roleDataOBJ.nextToken().split("#")[1];

            // A notification start replaces the parsed role with the role carried in the
            // notification. userLogin still comes from the first entry.
            if (fromNotification) {
                roleId = notificationBean.getRoleId();
            }
            dataStore.saveRole(projectId, roleId);

            // Saved credentials take precedence: tryAutoLogin starts an offline or full login
            // itself and returns true. Otherwise, outside PIN mode, a server login starts only
            // when online and the mode is NONE or facial.
            if (!tryAutoLogin() && !projectBean.getLoginMode().equalsIgnoreCase("PIN")) {
                if (NetworkUtil.isConnected(this)) {
                    if (projectBean != null && projectBean.getLoginMode().equalsIgnoreCase("NONE")
                            || projectBean.getLoginMode().equalsIgnoreCase("facial")) {
                        downloadAssetsWithRole();
                    }
                } else {
                    NetworkUtil.showNoNetworkDialog(this);
                }
            }
        }
    }

    /**
     * Picker callback for selectRoleAndContinue. The chosen row's flag code becomes the role id
     * and the text after '#' in its name becomes the login; both are saved for the project before
     * continuing. Unlike onRoleSelected, it applies no notification or SOS override and also
     * downloads in facial mode.
     */
    private void onRoleChosen(List<RoleItem> list, DialogInterface dialog, int item) {
        RoleItem role = list.get(item);
        roleId = role.getFlagCode();
        userLogin = role.getName().split("#")[1];
        dataStore.saveRole(projectId, role.getFlagCode());
        dataStore.saveUserId(projectId, userLogin);

        if (!tryAutoLogin() && !projectBean.getLoginMode().equalsIgnoreCase("PIN")) {
            if (NetworkUtil.isConnected(this)) {
                if (projectBean != null && projectBean.getLoginMode().equalsIgnoreCase("NONE")
                        || projectBean.getLoginMode().equalsIgnoreCase("facial")) {
                    downloadAssetsWithRole();
                }
            } else {
                NetworkUtil.showNoNetworkDialog(this);
            }
        }
    }

    /**
     * Opens the survey screen from stored configuration. It needs saved credentials, a saved role
     * and a configured project, checked in that order. The activity start and the toast are posted
     * with runOnUiThread. Without saved credentials nothing happens, not even the spinner.
     */
    public final void startSurvey() {
        long surveyStartTime = System.currentTimeMillis();
        AppLogger.info("Request For Start Activity started at : " + surveyStartTime);
        // Tracking is refreshed on every attempt, before any of the checks below.
        TrackingScheduler.refreshTracking(LoginActivity.this, "");
        if (dataStore.hasCredentials(projectId)) {
            initReporter();
            if (dataStore.hasRole(projectId)) {
                if (dataStore.isProjectConfigured(projectId)) {
                    AppLogger.info("Intent for Survey Type Activity...");
                    Intent intent = new Intent(LoginActivity.this, SurveyTypes.class);
                    intent.putExtra("DEFAULT_FORM", projectBean.getDefaultFormId());
                    intent.putExtra("RoleId", dataStore.getRole(projectId));
                    if (fromNotification) {
                        intent.putExtra("NotificationBean", notificationBean);
                        intent.putExtra("fromNotification", true);
                    }
                    if (fromSos) {
                        intent.putExtra("fromSOS", true);
                    }
                    directStart = true;
                    launchPending = true;
                    runOnUiThread(() -> LoginActivity.this.startIntent(intent));
                    long surveyEndTime = System.currentTimeMillis();
                    AppLogger.info("Request for Start Activity completed at : " + surveyEndTime);
                    AppLogger.info("Time taken in Request for Start Activity : " + ((surveyEndTime - surveyStartTime) / 1000L));
                    overridePendingTransition(com.fentalix.ATTENDANCE.R.anim.from_middle, com.fentalix.ATTENDANCE.R.anim.to_middle);
                    // The transition and finish run right after the start is posted, so this
                    // screen is gone once the survey screen appears.
                    finish();
                } else {
                    runOnUiThread(() -> {
                        Toast.makeText(LoginActivity.this, "Project Not configured offline", Toast.LENGTH_LONG).show();
                    });
                }
            }
            // Reached after the launch, after the not-configured toast, and when no role is saved,
            // so the spinner shown above is hidden again in every case past the credentials check.
            releaseReporter();
        }
    }

    private void startIntent(Intent intent) {
        startActivity(intent);
    }

    /**
     * Picker callback used by onProjectReady. A notification start replaces the chosen role with
     * the notification's role, and an SOS start replaces it with the fixed role id used for SOS
     * starts; both keep the login from the chosen row. In PIN or facial mode, and when
     * tryAutoLogin has already acted, no download starts here.
     */
    private void onRoleSelected(List<RoleItem> list, DialogInterface dialog, int which) {

        long strtTime = System.currentTimeMillis();
        AppLogger.info("Role Selection started at : " + strtTime);
        RoleItem role = list.get(which);
        roleId = role.getFlagCode();
        userLogin = role.getName().split("#")[1];

        if (fromNotification) {
            roleId = notificationBean.getRoleId();
        }
        if (fromSos) {
            roleId = "1382";
        }
        dataStore.saveRole(projectId, roleId);
        dataStore.saveUserId(projectId, userLogin);

        if (!tryAutoLogin() && !projectBean.getLoginMode().equalsIgnoreCase("PIN") && !projectBean.getLoginMode()
                .equalsIgnoreCase("facial")) {
            if (NetworkUtil.isConnected(this)) {
                if (projectBean != null && projectBean.getLoginMode().equalsIgnoreCase("NONE")) {
                    downloadAssetsWithRole();
                }
            } else {
                NetworkUtil.showNoNetworkDialog(this);
            }
        }
        long endTime = System.currentTimeMillis();
        AppLogger.info("Role Selection completed at : " + endTime);
        AppLogger.info("Time taken in role Selection (in miliSec) : " + (endTime - strtTime));
        // Dismissed only after the work, so the picker stays visible while the role is saved and
        // any login is started.
        dialog.dismiss();

    }

    /**
     * Uses the login parsed from the role string and the registered password from the store.
     */
    public final void downloadAssetsWithRole() {
        downloadAssetsForBoth(LoginActivity.this, userLogin, dataStore.getRegisteredPassword(), appType, projectId);
    }

    /**
     * Sets the fixed project id and app type that the rest of the class relies on, then starts the
     * project fetch. The fetch returns at once, so this release of the spinner happens before the
     * result arrives; onProjectReady releases it again at the end.
     */
    public final void configureApp(Bundle savedInstanceState) {

        AppLogger.info("In ConfigureApp function of Login Activity...");
        initReporter();
        dataStore = new AppPreferenceStore(getBaseContext());

        projectId = "241";
        appType = "U";
        dataStore.saveSelectedProjectName(getString(com.fentalix.ATTENDANCE.R.string.app_name));

        fetchProjectDetails();

        releaseReporter();

        AppLogger.info("configure app function completed.");

    }

    /**
     * Views and the loading dialog are wired first because configureApp starts a fetch whose
     * callbacks use these fields. The notification and SOS flags are read from the launch intent
     * before that fetch, so the role logic sees them.
     */
    @Override public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(com.fentalix.ATTENDANCE.R.layout.activity_login);

        startTime = System.currentTimeMillis();

        userIdEdit = findViewById(com.fentalix.ATTENDANCE.R.id.userid);
        passwordEdit = findViewById(com.fentalix.ATTENDANCE.R.id.password);
        pinEdit = findViewById(com.fentalix.ATTENDANCE.R.id.userPin);
        loginButton = findViewById(com.fentalix.ATTENDANCE.R.id.login);
        forgotPinButton = findViewById(com.fentalix.ATTENDANCE.R.id.forgotPin);
        resetPinButton = findViewById(com.fentalix.ATTENDANCE.R.id.resetPin);
        errorText = findViewById(com.fentalix.ATTENDANCE.R.id.errorEditView);
        logoImage = findViewById(com.fentalix.ATTENDANCE.R.id.txtlogo);
        containerLayout = findViewById(com.fentalix.ATTENDANCE.R.id.container);

        // The dialog is owned by this activity; onDestroy checks the owner before clearing the
        // static reference.
        loadingDialog = new Dialog(this, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        loadingDialog.setOwnerActivity(this);

        loadingDialog.setContentView(com.fentalix.ATTENDANCE.R.layout.loading_screen);
        configProgress1 = loadingDialog.findViewById(com.fentalix.ATTENDANCE.R.id.p_Bar1);
        configProgress2 = loadingDialog.findViewById(com.fentalix.ATTENDANCE.R.id.p_Bar2);
        configProgress3 = loadingDialog.findViewById(com.fentalix.ATTENDANCE.R.id.p_Bar3);
        configProgress4 = loadingDialog.findViewById(com.fentalix.ATTENDANCE.R.id.p_Bar4);

        progressLabel1 = loadingDialog.findViewById(com.fentalix.ATTENDANCE.R.id.info_tv1);
        progressLabel2 = loadingDialog.findViewById(com.fentalix.ATTENDANCE.R.id.info_tv2);
        progressLabel3 = loadingDialog.findViewById(com.fentalix.ATTENDANCE.R.id.info_tv3);
        progressLabel4 = loadingDialog.findViewById(com.fentalix.ATTENDANCE.R.id.info_tv4);

        loadingDialog.setTitle("Downloading Schedule Data.");

        fromNotification = getIntent().getBooleanExtra("fromNotification", false);
        fromSos = getIntent().getBooleanExtra("fromSOS", false);
        if (fromNotification) {
            notificationBean = (NotificationBean) getIntent().getSerializableExtra("NotificationBean");
        }

        AppLogger.info("In On Create of Login Activity");
        AppLogger.debug("in Login Activity");
        initReporter();
        configureApp(getIntent().getExtras());
    }

    /**
     * Reuses one LoadingDialog per instance and shows it on every call; releaseReporter simply
     * dismisses it, however many times it was shown.
     */
    public final void initReporter() {
        if (reportHelper == null) {
            reportHelper = LoadingDialog.getInstance(LoginActivity.this);
        }
        reportHelper.show("Test", LoginActivity.this);
    }

    public final void releaseReporter() {
        if (reportHelper != null) {
            reportHelper.dismiss();
        }

    }

    /**
     * Handles a new launch while this activity already exists. The flags change only when their
     * extras are present, so a plain relaunch keeps the earlier values. The notification bean is
     * re-read whenever fromNotification is true afterwards.
     */
    @Override public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.hasExtra("fromNotification")) {
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        if (fromNotification) {
            notificationBean = (NotificationBean) intent.getSerializableExtra("NotificationBean");
        }
        if (intent.hasExtra("fromSOS")) {
            fromSos = intent.getBooleanExtra("fromSOS", false);
        }
    }

    /**
     * Turns a thrown error into its message and forwards to onControlsReady with the current login
     * and the registered password. It runs on the download thread when called from
     * downloadControls and on the main thread from the Rx error callback.
     */
    public final void onControlsDownloaded(ControlsAndEvents controlsAndEvents, Throwable e) {
        String message = null;
        if (e != null) {

            message = e.getMessage();

        }
        onControlsReady(controlsAndEvents, message, userLogin, dataStore.getRegisteredPassword());
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(com.fentalix.ATTENDANCE.R.menu.login_page_menu, menu);
        return true;
    }

    /**
     * Both menu items open a password screen with the same transition animation, and this activity
     * stays underneath.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == com.fentalix.ATTENDANCE.R.id.action_forget_password) {
            Intent intent = new Intent(this, ForgetPassword.class);
            startActivity(intent);
            applyTransition();
            return true;
        } else if (id == com.fentalix.ATTENDANCE.R.id.action_change_password) {
            Intent intent = new Intent(this, ChangePassword.class);
            startActivity(intent);
            applyTransition();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called from two places. downloadForms calls it on the IO thread with the parsed forms, and
     * the Rx error callback calls it on the main thread with the error. On error it closes the
     * loading dialog and shows a toast. On success it keeps the forms in formList for
     * onControlsReady and saves them both as a list and per form. The progress views go through
     * runOnUiThread because the caller may be a background thread.
     */
    public final void onFormsDownloaded(ArrayList<FormBean> arrayList, Throwable e) {
        if (e != null) {
            String err = e.getMessage();
            dismissLoadingDialog();
            showToast(err != null ? err : "Unable to download forms, please try again.");
            return;
        }
        if (arrayList != null) {
            formList = arrayList;
            dataStore.saveFormBeans(projectId, arrayList);
            dataStore.saveFormBeanEach(projectId, arrayList);
            AppSavyRepository assetDownloader = new AppSavyRepository(this);
            try {
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        configProgress2.setProgress(100);
                        progressLabel2.setText("Processing of Configuration part 1 complete");
                        configProgress3.setVisibility(View.VISIBLE);
                        configProgress3.setProgress(0);
                        progressLabel3.setText("Downloading configuration part 2...");
                    }
                });
            } catch (Exception e1) {
            }
        }
    }

    public void applyTransition() {
        overridePendingTransition(com.fentalix.ATTENDANCE.R.anim.from_middle, com.fentalix.ATTENDANCE.R.anim.to_middle);
    }

    @Override public void onStart() {
        super.onStart();
    }

    /**
     * Re-checks the PIN status each time the screen returns, but only once the project is loaded
     * and no update is pending. The status request answers asynchronously through onResponse.
     */
    @Override public void onResume() {
        super.onResume();
        if (updateRequired) {
            return;
        }
        if (projectBean == null) {
            return;
        }
        if (projectBean.getLoginMode().equalsIgnoreCase("PIN") && NetworkUtil.isConnected(this)) {
            checkPinStatus(dataStore.getServerUserId(), projectId);
            if (pinStatus == null) {
                return;
            }
            if (pinStatus.equalsIgnoreCase("0")) {
                Toast.makeText(getApplicationContext(), "PIN NOT SET, SET PIN FIRST", Toast.LENGTH_LONG).show();
                openSetPin(dataStore.getServerUserId());
            } else {
                dataStore.savePin(projectBean.getProjectId(), pinValue);
            }
        }
    }

    /**
     * Only the activity that created the static dialog clears it, so destroying an older instance
     * after a newer one was created leaves the newer dialog in place.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.getOwnerActivity() == this) {
            dismissLoadingDialog();
            loadingDialog = null;
        }
    }

    /**
     * The reply arrives through onResponse under the operation PINGENERATEDA and is handled by
     * onPinStatusReceived.
     */
    public final void checkPinStatus(String userId, String projectKey) {
        new AppSavyRepository(this).sendPing(userId, projectKey);
    }

    /**
     * Runs the blocking project request on an IO thread and delivers the outcome to
     * onProjectDownloaded on the main thread. An IOException becomes a null error with a null
     * bean, so onProjectDownloaded falls back to the cached project instead of showing an error. A
     * non-empty server error message is wrapped in an Exception so the same error branch handles
     * it.
     */
    public final void fetchProjectDetails() {

        assetDownloader = new AppSavyRepository(this);
        Single.fromCallable(() -> fetchProject()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SingleObserver<ApiResponse<ProjectBean>>() {
                @Override
                public void onError(Throwable e) {
                    LoginActivity.this.onProjectDownloaded(null, e instanceof java.io.IOException ? null : e);
                }

                @Override
                public void onSubscribe(Disposable s) {

                }

                @Override
                public void onSuccess(ApiResponse<ProjectBean> result) {
                    String errMsg = result.getErrorMessage();
                    ProjectBean project = result.getApiResponse();
                    Exception err = null;
                    if (errMsg != null && !errMsg.equalsIgnoreCase("")) {
                        //error from server
                        err = new Exception(errMsg);
                    }

                    onProjectDownloaded(project, err);
                }
            });
    }

    /**
     * Always requests the fixed project id, the same literal that configureApp sets.
     */
    private ApiResponse<ProjectBean> fetchProject() throws Exception {
        return assetDownloader.getProjectDetails("241");
    }

    /**
     * Error texts are matched ignoring case: "Unauthorized" and "updation required" open alerts,
     * and any other error hides the spinner and shows a toast. Without an error, a null bean means
     * the fetch failed quietly, so the cached copy is used; if there is no cache either, the
     * activity finishes. A downloaded bean is cached, styled and gets its menu image loaded. Both
     * paths set projectVersion before onProjectReady, which compares it with the stored version.
     */
    public final void onProjectDownloaded(ProjectBean aBean, Throwable error) {
        if (error != null) {
            AppLogger.debug("Exception received in GetProjectdetails");
            String errorMsg = error.getMessage();
            if ("Unauthorized".equalsIgnoreCase(errorMsg)) {
                // isFinishing prevents showing a dialog on an activity that is already closing.
                if (!isFinishing()) {
                    showLoginAlert("Authentication Error");
                }
            } else if ("updation required".equalsIgnoreCase(errorMsg)) {
                if (!isFinishing()) {
                    showLoginAlert("updation required");
                }
            } else {
                releaseReporter();
                showToast(errorMsg != null ? errorMsg : "Unable to get project details, please try again.");
            }
        } else {
            projectBean = aBean;
            try {
                if (projectBean == null) {
                    AppLogger.debug("Project information not downloaded");
                    projectBean = dataStore.getProject(projectId);
                    if (projectBean == null) {
                        Toast.makeText(LoginActivity.this, "Network is weak, Please try after sometime.", Toast.LENGTH_LONG)
                            .show();
                        finish();
                        return;
                    }
                    projectVersion = projectBean.getVersion();
                    applyProjectTheme(projectBean);

                    onProjectReady();

                } else {
                    AppLogger.debug("project infromation downloaded");

                    dataStore.saveProject("241", aBean);
                    projectVersion = projectBean.getVersion();
                    applyProjectTheme(projectBean);

                    String menuUrl = projectBean.getMenuUrl();

                    if (menuUrl != null) {
                        ImageLoader.loadMenuImage(menuUrl, dataStore, this);
                    }

                    onProjectReady();
                }
            } catch (Exception e) {
                // Exceptions from the steps above, including everything in onProjectReady, are
                // only logged.
                ErrorLogger.log(e);
            }
            AppLogger.info("Parsing Project details completed.");
        }
    }

    /**
     * Colors the layout, the action bar, both edit fields and the login button from the project
     * settings. When the store reports no registered device id, a push token is requested and
     * registration continues in onDeviceTokenReceived.
     */
    public final void applyProjectTheme(ProjectBean anObject) {

        ViewStyler.applyLayoutBackground(LoginActivity.this, anObject, containerLayout);
        ViewStyler.applyActionBarBackground(LoginActivity.this, anObject, getSupportActionBar());

        ViewStyler.applyEditTextColors(this, anObject, userIdEdit);
        ViewStyler.applyEditTextColors(this, anObject, passwordEdit);

        ViewStyler.applyButtonStyle(this, anObject, loginButton);

        if (!dataStore.isUniqueIdRegistered()) {
            // firebase registration active from here
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(this::onDeviceTokenReceived);
        }
    }

    /**
     * A failed token request ends here silently. A successful token is passed to
     * DeviceRegisterTask as its fallback id.
     */
    private void onDeviceTokenReceived(Task<String> task) {
        if (!task.isSuccessful()) {
            return;
        }

        String token = task.getResult();
        DeviceRegisterTask deviceRegisterTask = new DeviceRegisterTask();
        deviceRegisterTask.execute(token);
    }

    /**
     * Main decision point once the project is known. It stops if an update is required, creates
     * the offline database helpers, applies the login mode and then resolves a role; facial mode
     * skips this and waits for the face scan result. A picker is shown only with several roles in
     * NONE mode, outside notification starts, and not for an SOS start whose role the user holds.
     * Otherwise the first entry is used directly.
     */
    public final void onProjectReady() {

        // Each of these checks returns true unconditionally, and their results are not read here.
        isConfigLoaded();
        if (!isOfflineReady()) {
            isSyncComplete();
        }

        isLocalDataValid();

        isRoleDataValid();

        AppLogger.info("In post project download of Login Activity");
        if (updateRequired) {
            return;
        }

        // Both helpers must exist before the role logic below, because tryAutoLogin may start
        // OfflineSyncTask, which uses them.
        offlineWriter = new OfflineFormsDbManager(this);
        offlineSync = new SyncRepository(LoginActivity.this);

        AppLogger.debug("Post downloading project");
        applyLoginMode(projectBean);
        pinEdit.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

        pinEdit.setOnEditorActionListener(this::onEditorAction);

        if (projectBean == null) {
            showToast("You do not have rights, please contact admin");
            AppLogger.error("Project Bean is null ", new Exception());
            return;
        }
        if (!projectBean.getLoginMode().equalsIgnoreCase("facial")) {
            StringTokenizer roleNames = new StringTokenizer(projectBean.getRole(), ",");
            ArrayList<Object> list = new ArrayList<Object>();
            while (roleNames.hasMoreElements()) {
                list.add(roleNames.nextElement());
            }
            if (list.isEmpty()) {
                //show message and quit
                showToast("You do not have rights, please contact admin");
                finish();
                return;

            }
            AppLogger.debug("Roles list size" + list.size());
            boolean hasJD = false;
            // An SOS start checks whether the user holds the fixed SOS role id. If so, the picker
            // is skipped and the role is forced further down. If not, the user is told and the
            // normal picker or default role applies.
            if (fromSos) {
                hasJD = hasRole("1382");

                String msg = "Default Role is used for login";
                if (list.size() > 1) {
                    msg = "Please select appropriate role from list.";
                }
                if (!hasJD) {
                    Toast.makeText(getApplicationContext(), "You have no right to use selected Role, " + msg, Toast.LENGTH_LONG)
                        .show();
                }
            }
            if (list.size() > 1 && projectBean.getLoginMode().equalsIgnoreCase("NONE") && !fromNotification && !hasJD) {
                String[] spltroleString;
                Map<String, String> roleNamesByKey = new HashMap<String, String>();
                List<String> roleParts = new LinkedList<String>();
                for (int i = 0; i < list.size(); i++) {
                    String RoleString = list.get(i).toString();
                    StringTokenizer roleDataOBJ = new StringTokenizer(RoleString, "$");
                    while (roleDataOBJ.hasMoreElements()) {
                        roleParts.add(roleDataOBJ.nextElement().toString());
                    }
                    // Same key scheme as in selectRoleAndContinue: role id, '_' and index, so
                    // duplicate ids stay distinct.
                    roleNamesByKey.put(roleParts.get(0) + "_" + i, roleParts.get(1));
                    roleParts.clear();
                }

                List<RoleItem> roleItems = new ArrayList<>();
                Iterator<Map.Entry<String, String>> itr = roleNamesByKey.entrySet().iterator();
                while (itr.hasNext()) {
                    Map.Entry<String, String> entry = itr.next();
                    spltroleString = entry.getKey().split("_");

                    String RoleName = entry.getValue();

                    RoleItem item = new RoleItem(RoleName, spltroleString[0]);
                    roleItems.add(item);
                }
                RoleListAdapter adapter_state = new RoleListAdapter(LoginActivity.this, roleItems);

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setTitle("Select One Name:-");
                builder.setAdapter(adapter_state, (dialog, item) -> onRoleSelected(roleItems, dialog, item));
                builder.setCancelable(false);
                AppLogger.debug("Login Module, before displaying Roles");
                builder.show();
            } else {
                // Reached for a single role, for other login modes, for notification starts and
                // for allowed SOS starts; only the first entry is read. For example, "12$Admin#u1"
                // gives role "12" and login "u1". Fewer than two '$' parts means there is no
                // usable role, so the activity finishes.
                String RoleString = list.get(0).toString();
                StringTokenizer roleDataOBJ = new StringTokenizer(RoleString, "$");
                if (roleDataOBJ.countTokens() < 2) {
                    showToast("You do not have rights, please contact admin");
                    finish();
                    return;
                }
                roleId = roleDataOBJ.nextToken();
                userLogin = roleDataOBJ.nextToken().split("#")[1];

                if (fromNotification) {
                    roleId = notificationBean.getRoleId();
                }
                dataStore.saveRole(projectId, roleId);

                // Applied after the notification override, so an SOS start wins when both flags
                // are set.
                if (fromSos) {
                    roleId = "1382";
                    dataStore.saveRole(projectId, roleId);
                }

                // Saved credentials are tried first. A server login starts here only in NONE mode
                // and only when online; PIN mode waits for the user to press login, and facial
                // mode waits for the scan.
                if (!tryAutoLogin() && !projectBean.getLoginMode().equalsIgnoreCase("PIN") && !projectBean.getLoginMode()
                        .equalsIgnoreCase("facial")) {
                    if (NetworkUtil.isConnected(LoginActivity.this)) {
                        if (projectBean != null && projectBean.getLoginMode().equalsIgnoreCase("NONE")) {
                            downloadAssetsWithRole();
                        }
                    } else {
                        NetworkUtil.showNoNetworkDialog(LoginActivity.this);
                    }
                }
            }
        }
        // Hides the spinner left by onCreate and configureApp once the decision is made.
        releaseReporter();
        AppLogger.info("Post project download completed.");
    }

    public final boolean isLocalDataValid() {
        return true;
    }

    public final boolean isSyncComplete() {
        return true;
    }

    public final boolean isOfflineReady() {
        return true;
    }

    public final boolean isConfigLoaded() {
        return true;
    }

    public final boolean isRoleDataValid() {
        return true;
    }

    /**
     * Brings the local offline database up to date and then calls startSurvey. Its arguments are a
     * Boolean offline flag and an Intent, in that order. When the flag is true, tables are rebuilt
     * in full. Otherwise queries, the post-process table and master data are refreshed only while
     * the stored alter-post count is zero or less. Scheduled transaction files are then processed
     * behind a horizontal progress dialog.
     */
    @SuppressLint("StaticFieldLeak") public class OfflineSyncTask extends AsyncTask<Object, Integer, Void> {

        public ProgressDialog progressDialog;
        public boolean offlineMode;
        public Intent pendingIntent;

        @Override public Void doInBackground(Object... params) {

            AppLogger.info("checking offline data...");
            offlineMode = (Boolean) params[0];
            pendingIntent = (Intent) params[1];

            String synchDate = null;
            String userId = dataStore.getServerUserId();
            try {
                // Counts sync runs. It is incremented after the table steps of every run that
                // reaches that point, so with a starting count of 0 the non-offline refresh
                // happens only on the first run.
                int aPCount = dataStore.getAlterPostCount();

                if (offlineMode) {
                    List<Object> tableStructure = offlineSync.getTableStructure(projectId, userId);
                    // A null structure leaves the existing tables untouched. Otherwise index 0
                    // holds the table definitions and index 1 the offline queries.
                    if (tableStructure != null) {

                        ArrayList<TableBean> tables = (ArrayList<TableBean>) tableStructure.get(0);
                        ArrayList<OfflineQueryBean> queries = (ArrayList<OfflineQueryBean>) tableStructure.get(1);

                        offlineWriter.initTables(tables);
                        offlineWriter.upsertOfflineQueries(queries);
                    }

                    Map<String, Map<String, ArrayList<PostProcessBean>>> ppBeans =
                        offlineSync.getPostProcessData(projectId, userId);

                    if (ppBeans != null && ppBeans.size() > 0) {
                        offlineWriter.upsertPostProcessQueries(ppBeans);
                    }
                    Map<String, List<ContentValues>> tableWiseData = offlineSync.getOfflineMasterData(projectId, userId);
                    if (tableWiseData != null && tableWiseData.size() > 0) {
                        offlineWriter.saveRows(tableWiseData);
                    }

                } else {
                    if (aPCount <= 0) {
                        List<Object> tableStructure = offlineSync.getTableStructure(projectId, userId);

                        ArrayList<OfflineQueryBean> queries = (ArrayList<OfflineQueryBean>) tableStructure.get(1);
                        offlineWriter.upsertOfflineQueries(queries);

                        offlineWriter.createPostProcessTable();

                        Map<String, Map<String, ArrayList<PostProcessBean>>> ppBeans =
                            offlineSync.getPostProcessData(projectId, userId);

                        if (ppBeans != null && ppBeans.size() > 0) {
                            offlineWriter.upsertPostProcessQueries(ppBeans);
                        }

                        Map<String, List<ContentValues>> tableWiseData = offlineSync.getOfflineMasterData(projectId, userId);
                        if (tableWiseData != null && tableWiseData.size() > 0) {
                            offlineWriter.saveRows(tableWiseData);
                        }
                    }

                }

                dataStore.saveAlterPostCount(aPCount + 1);

                // The last sync date tells the server which transactions are new. The returned
                // value drives handleSyncResult.
                synchDate = offlineSync.getTransactionMasterData(offlineWriter, projectId, userId, dataStore.getLastSyncDate());

                return handleSyncResult(synchDate, userId);
            } catch (Exception e) {
                // Any failure is logged and the task still completes, so onPostExecute still calls
                // startSurvey.
                ErrorLogger.log(e);
            }
            AppLogger.info("checking offline data completed...");
            return null;
        }

        /**
         * A null reply, an empty reply or either of the two listed sentinel strings processes all
         * scheduled files. Any other reply processes them only when scheduleFileDownloads reports
         * success.
         */
        public final Void handleSyncResult(String synchDate, String userId) throws Exception {
            if (synchDate == null) {
                syncAllTables(projectId, userId, offlineWriter);
                return null;
            }

            if (synchDate.equalsIgnoreCase("") || synchDate.equalsIgnoreCase("anyType{}") || synchDate.equalsIgnoreCase(
                    "Error in Authentication.")) {
                syncAllTables(projectId, userId, offlineWriter);
                return null;
            }

            if (offlineSync.scheduleFileDownloads(synchDate)) {
                syncAllTables(projectId, userId, offlineWriter);
            }
            return null;
        }

        /**
         * Processes every scheduled file name from the store in stored order, with duplicates
         * removed by the LinkedHashSet. Progress is published before each file, counting from 1,
         * and blank names still advance the bar. For names ["a", "", "b"], the max becomes 3,
         * progress goes 1, 2, 3, and only a and b are processed. With no names, the bar is filled
         * at once by publishing its current max.
         */
        public final void syncAllTables(String projectId, String userId, OfflineFormsDbManager offlineWriter) {

            Set<String> schedulestoFile = new LinkedHashSet<>(dataStore.getScheduledFileNames());

            if (!schedulestoFile.isEmpty()) {
                // setMax must run on the main thread, so it is posted. publishProgress values are
                // also delivered to onProgressUpdate on the main thread.
                runOnUiThread(() -> setProgressMax(schedulestoFile));

                int num = 1;
                for (String fileName : schedulestoFile) {
                    publishProgress(num++);
                    if (!fileName.equalsIgnoreCase("")) {
                        offlineSync.processScheduledFile(projectId, userId, fileName.trim(), offlineWriter);
                    }
                }
            } else {
                publishProgress(progressDialog.getMax());
            }
        }

        /**
         * The dialog may already be gone if the activity is closing, so a failed dismiss is only
         * logged. startSurvey runs whether or not the sync succeeded.
         */
        @Override public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }

            }
            startSurvey();
        }

        @Override public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int current = values[0];

            progressDialog.setProgress(current);

        }

        private void setProgressMax(Set<String> set) {
            progressDialog.setMax(set.size());
        }

        /**
         * Created on the main thread before the background work starts, so progressDialog is
         * non-null when doInBackground publishes progress. Non-cancelable so the user cannot leave
         * mid-sync.
         */
        @Override public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            progressDialog.setCancelable(false);
            try {
                progressDialog.show();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }

        }
    }

    /**
     * Passes the flag and the intent in the order doInBackground unpacks them.
     */
    public final void runOfflineLogin(boolean offlineMode, Intent pendingIntent) {
        new OfflineSyncTask().execute(offlineMode, pendingIntent);
    }

    /**
     * Used after a fresh download, so it runs the full offline rebuild.
     */
    private void startIntentAfterSync(Intent pendingIntent) {
        runOfflineLogin(true, pendingIntent);
    }

    /**
     * Reloads the project from the store under the fixed id, replacing the passed reference; an
     * empty login mode is set to NONE only on this local copy. A project not marked downloaded
     * gets the not-assigned dialog. NONE hides both fields and fills them from the store, and
     * PASSWORD hides only the user field. PIN shows the PIN controls and requests the PIN status.
     * Facial launches the face scan unless an earlier scan already returned success.
     */
    public final void applyLoginMode(ProjectBean projectBean) {
        projectBean = dataStore.getProject("241");
        if (projectBean.getLoginMode().isEmpty()) {
            projectBean.setLoginMode("NONE");
        }

        if (projectBean.isDownloded()) {
            String loginMode = projectBean.getLoginMode();
            if (loginMode.equalsIgnoreCase("NONE")) {
                userIdEdit.setVisibility(View.GONE);
                passwordEdit.setVisibility(View.GONE);
                userIdEdit.setText(dataStore.getServerUserId());
                passwordEdit.setText(dataStore.getRegisteredPassword());
            } else if (loginMode.equalsIgnoreCase("PASSWORD")) {
                userIdEdit.setVisibility(View.GONE);
                userIdEdit.setText(dataStore.getServerUserId());
            } else if (loginMode.equalsIgnoreCase("PIN")) {
                pinValue = dataStore.getPin(projectBean.getProjectId());
                pinLogin = projectBean.getLoginMode().equalsIgnoreCase("PIN");
                // The status reply comes back through onResponse, and the screen stays usable in
                // the meantime.
                checkPinStatus(dataStore.getServerUserId(), projectId);
                try {
                    userIdEdit.setVisibility(View.GONE);
                    passwordEdit.setVisibility(View.GONE);
                    pinEdit.setVisibility(View.VISIBLE);
                    forgotPinButton.setVisibility(View.VISIBLE);
                    resetPinButton.setVisibility(View.VISIBLE);
                    forgotPinButton.setBackgroundColor(projectBean.getAppBgColor());
                    resetPinButton.setBackgroundColor(projectBean.getAppBgColor());
                    errorText.setVisibility(View.VISIBLE);
                    userIdEdit.setText(dataStore.getServerUserId());
                    passwordEdit.setText(dataStore.getRegisteredPassword());
                    loginButton.setText("PROCEED");
                    pinValue = dataStore.getPin(projectBean.getProjectId());
                } catch (Exception e) {
                    Toast.makeText(LoginActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                }

            } else if (loginMode.equalsIgnoreCase("facial") && !passCodeStatus.equalsIgnoreCase("success")) {
                userIdEdit.setVisibility(View.GONE);
                passwordEdit.setVisibility(View.GONE);
                userIdEdit.setText(dataStore.getServerUserId());
                passwordEdit.setText(dataStore.getRegisteredPassword());
                userIdEdit.setVisibility(View.GONE);
                passwordEdit.setVisibility(View.GONE);

                // The result returns to onActivityResult with passCodeRequest, which continues to
                // role selection.
                Intent prsnIntent = new Intent(this, FaceScanActivity.class);
                prsnIntent.putExtra("projectBean", projectBean);
                startActivityForResult(prsnIntent, passCodeRequest);
            }
        } else {
            showProjectNotAssigned();
        }
    }

    /**
     * Only the text "updation required" (any case) gives the update dialog, which sets
     * updateRequired and finishes on OK. Every other text, including login failures and
     * "Authentication Error", shows the fixed multi-device message instead of the passed text.
     * That dialog clears the registration token and sends the user to MobileValidateActivity.
     */
    public final void showLoginAlert(String notify) {
        if (notify.equalsIgnoreCase("updation required")) {
            updateRequired = true;
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(LoginActivity.this);
            alertDialog.setTitle("Alert");
            alertDialog.setMessage("New version of the app is available, please update app to proceed further");
            alertDialog.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.show();
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(LoginActivity.this);
            alertDialog.setTitle("Alert");
            alertDialog.setMessage(getResources().getString(com.fentalix.ATTENDANCE.R.string.multi_device_login_error_message));
            alertDialog.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    dataStore.saveRegToken("");
                    Intent loginIntent = new Intent(LoginActivity.this, MobileValidateActivity.class);
                    startActivity(loginIntent);
                    finish();
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    /**
     * Starts the languages request and then the asynchronous login. An exception from either call
     * is swallowed, so if the languages request throws, no login is attempted.
     */
    public final void downloadAssetsForBoth(Context context, String userlogin, String pwd, String appType, String projectId) {
        AppLogger.info("In downloading Asset for Both function....");
        initReporter();
        try {
            assetDownloader = new AppSavyRepository(this);
            assetDownloader.getProjectLanguages(projectId, userlogin);
            requestLoginAsync(userlogin, pwd);
        } catch (Exception e) {
        }

        AppLogger.info("Downloading asset for both completed.");
    }

    /**
     * Runs the login request on an IO thread and checks the response on the main thread. Only an
     * accepted login moves on to the forms download.
     */
    public void requestLoginAsync(String userIdEdit, String passwordEdit) {
        Single.fromCallable(() -> requestLogin(userIdEdit, passwordEdit)).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SingleObserver<ApiResponse<ResponseMap<String, String>>>() {
                @Override
                public void onError(Throwable throwable) {
                    onLoginError(throwable);
                }

                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(ApiResponse<ResponseMap<String, String>> result) {
                    if (processLoginResponse(result)) {
                        downloadFormsPart1();
                    }
                }
            });
    }

    /**
     * Validates using the projectId and appType fields plus fixed platform literals.
     */
    private ApiResponse<ResponseMap<String, String>> requestLogin(String userId, String pwd) throws Exception {
        return assetDownloader.validateProjectLogin(projectId, userId, pwd, appType, "Android", "37");
    }

    /**
     * Any thrown error, for example a network failure, ends in the multi-device alert, because its
     * text is not "updation required".
     */
    public final void onLoginError(Throwable throwable) {
        showLoginAlert("Login/password Incorrect and or not registered user");
    }

    /**
     * Returns true only when there is no server error text and the response map has a COMPANYID
     * other than "0". An empty or null map returns false without any alert. For COMPANYID "5",
     * PROJECTID "50" and LOCATIONEVENT "9", the company id is saved, tracking starts and true is
     * returned. A LOCATIONEVENT of "abc" skips tracking but still returns true.
     */
    public final boolean processLoginResponse(ApiResponse<ResponseMap<String, String>> result) {
        String errMsg = result.getErrorMessage();
        if (errMsg != null && !errMsg.equalsIgnoreCase("")) {
            showLoginAlert(errMsg);
        } else {
            ResponseMap<String, String> responseMap = result.getApiResponse();
            if (responseMap != null && !responseMap.isEmpty()) {
                String companyId = responseMap.get("COMPANYID");
                if (companyId != null && !companyId.equalsIgnoreCase("0")) {
                    dataStore.saveCompanyId(projectId, companyId);
                    // This local shadows the field, so tracking uses the project id sent by the
                    // server, while the company id above is saved under the field's id.
                    String projectId = responseMap.get("PROJECTID");
                    String locationEventTypeId = responseMap.get("LOCATIONEVENT");
                    if (projectId != null && locationEventTypeId != null && StringUtils.isNumeric(locationEventTypeId.trim())) {
                        trackLocation(projectId, locationEventTypeId);
                    }
                    return true;
                } else {
                    showLoginAlert("Login/password Incorrect and or not registered user");
                }
            }
        }
        return false;
    }

    /**
     * First download stage. The callable downloads and parses the forms, and its call to
     * onFormsDownloaded stores them before the single item is emitted. The controls stage starts
     * only on completion, so formList is set by the time onControlsReady reads it. An error stops
     * the chain and goes to onFormsDownloaded.
     */
    public void downloadFormsPart1() {
        Observable.fromCallable(() -> downloadForms()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

            .subscribe(new Observer<ArrayList<FormBean>>() {
                @Override
                public void onError(Throwable th) {
                    LoginActivity.this.onFormsDownloaded(null, th);
                    th.printStackTrace();
                }

                @Override
                public void onSubscribe(Disposable s) {
                    // Runs on the thread that calls subscribe, which is the main thread here,
                    // because the chain starts from the login response callback.
                    loadingDialog.show();
                }

                @Override
                public void onComplete() {
                    System.out.println("Form Download Finish Finish");
                    downloadControlsPart2();
                }

                @Override
                public void onNext(ArrayList<FormBean> arrayList) {

                    try {
                        // onNext already runs on the main thread through observeOn, so
                        // runOnUiThread executes this immediately.
                        runOnUiThread(() -> showPartOneComplete());
                    } catch (Exception e) {
                        dismissLoadingDialog();
                        ErrorLogger.log(e);
                    }
                }

                private void showPartOneComplete() {
                    configProgress1.setProgress(100);
                    progressLabel1.setText("Downloading of Configuration part 1 complete");
                    configProgress2.setVisibility(View.VISIBLE);
                    configProgress2.setProgress(0);
                    progressLabel2.setText("Processing configuration part 1...");
                }
            });

    }

    /**
     * Runs on the IO thread. onFormsDownloaded is called here rather than in onNext, so saving the
     * forms also happens on this background thread.
     */
    private ArrayList<FormBean> downloadForms() throws Exception {
        String formsString = assetDownloader.getFormsByLogin(projectId, dataStore.getServerUserId()).getBody();
        ProjectXmlParser parser = new ProjectXmlParser();
        ArrayList<FormBean> arrayList = parser.parseForms(formsString, this, projectId);

        onFormsDownloaded(arrayList, null);
        return arrayList;
    }

    /**
     * Second stage, started from the first stage's onComplete. The callable downloads and parses
     * the controls and passes them to onControlsReady through onControlsDownloaded before
     * emitting, so storage and the start of the sync happen before onNext updates the bars.
     * Success, completion and error each dismiss the loading dialog.
     */
    public void downloadControlsPart2() {
        Observable.fromCallable(() -> downloadControls()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

            .subscribe(new Observer<ControlsAndEvents>() {
                @Override
                public void onError(Throwable th) {
                    LoginActivity.this.onControlsDownloaded(null, th);
                    th.printStackTrace();
                    dismissLoadingDialog();
                }

                @Override
                public void onSubscribe(Disposable s) {

                }

                @Override
                public void onComplete() {
                    dismissLoadingDialog();
                }

                @Override
                public void onNext(ControlsAndEvents controlsAndEvents) {

                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                configProgress3.setProgress(100);
                                progressLabel3.setText("Downloading of configuration part 2 complete");
                                configProgress4.setVisibility(View.VISIBLE);
                                configProgress4.setProgress(0);
                                progressLabel4.setText("Processing of configuration part 2...");
                            }
                        });
                        AppLogger.info("Parsing of Controls started...");
                        AppLogger.info("Parsing of Controls completed...");
                        runOnUiThread(() -> showPartTwoComplete());
                        dismissLoadingDialog();
                    } catch (Exception e) {
                        dismissLoadingDialog();
                        e.printStackTrace();
                    }
                }

                private void showPartTwoComplete() {
                    configProgress4.setProgress(100);
                    progressLabel4.setText("Processing of configuration part 2 complete");
                }
            });
    }

    /**
     * Exceptions are swallowed, including the NullPointerException thrown when onDestroy has
     * already cleared the static dialog.
     */
    public final void dismissLoadingDialog() {
        try {
            loadingDialog.dismiss();
        } catch (Exception e) {
        }
    }

    private ControlsAndEvents downloadControls() throws Exception {
        // projectId must hold digits, because it is parsed to an int for this call.
        String controlsString = assetDownloader.getControlsByLogin(Integer.parseInt(projectId), dataStore.getServerUserId()).getBody();
        ProjectXmlParser parser = new ProjectXmlParser();
        ControlsAndEvents controlsAndEvents = parser.parseControlsAndEvents(controlsString, this);
        onControlsDownloaded(controlsAndEvents, null);

        return controlsAndEvents;
    }

    /**
     * Decides what follows the controls download. A non-null error message falls back to
     * startSurvey with stored configuration and shows the message. With no error and no result, an
     * online device shows an authentication failure and an offline one starts from stored data. A
     * null control list shows a download error, and an empty list does nothing. A non-empty list
     * is styled, stored and followed by the offline sync, which ends in startSurvey.
     */
    public final void onControlsReady(ControlsAndEvents controlsAndEvents, String errorMessage, String userId, String pwd) {
        String alertMsg = errorMessage;
        if (alertMsg == null) {
            if (controlsAndEvents != null) {
                if (controlsAndEvents.getControlBeans() == null) {
                    runOnUiThread(() -> LoginActivity.this.showDownloadError());
                } else if (!controlsAndEvents.getControlBeans().isEmpty()) {

                    AppLogger.info("Intent for Survey Type Activity...");
                    Intent intent = new Intent(LoginActivity.this, SurveyTypes.class);
                    intent.putExtra("DEFAULT_FORM", projectBean.getDefaultFormId());
                    if (fromNotification) {
                        intent.putExtra("NotificationBean", notificationBean);
                        intent.putExtra("fromNotification", true);
                    }
                    if (fromSos) {
                        intent.putExtra("fromSOS", true);
                    }

                    // Applies caption and value style settings to each control whose form was
                    // stored by onFormsDownloaded. Controls without a stored form keep their
                    // defaults.
                    for (int i = 0; i < controlsAndEvents.getControlBeans().size(); i++) {
                        ControlBean controlBean = controlsAndEvents.getControlBeans().get(i);
                        FormBean formBean = dataStore.getFormBean(projectId, "" + controlBean.getFormId());
                        if (projectBean != null && formBean != null) {
                            ViewStyler.applyExtraSettings(controlBean, projectBean, formBean, "CAPTION-FONT-STYLE",
                                "CAPTION-FONT-FACE", "CAPTION-FONT-SIZE", "CAPTION-FONT-COLOR", "CAPTION-BACKGROUND-COLOR");
                            ViewStyler.applyExtraSettings(controlBean, projectBean, formBean, "VALUE-FONT-STYLE",
                                "VALUE-FONT-FACE", "VALUE-FONT-SIZE", "VALUE-FONT-COLOR", "VALUE-BACKGROUND-COLOR");
                        }
                    }

                    // A single form named KYC is stored without checking each save and without
                    // updating the stored project version. It is also flagged with IS_KYC_FORM.
                    if (formList.size() == 1 && formList.get(0).getFormName().equalsIgnoreCase("KYC")) {
                        dataStore.saveFormBeans(projectId, formList);
                        dataStore.saveUserCredentials(projectId, userId, pwd);
                        intent.putExtra("IS_KYC_FORM", true);

                        dataStore.saveControlBeanEvents(projectId, controlsAndEvents.getControlBeansEvents());

                        dataStore.saveControlBeans(controlsAndEvents.getControlBeans());
                        dataStore.saveFormulas(projectId, controlsAndEvents.getFormulaBean());
                    } else {

                        // The && chain stops at the first save that returns false. Full success
                        // records projectVersion. Any failure records "-1", which will not equal a
                        // real version, so the next tryAutoLogin or login downloads again instead
                        // of starting offline.
                        boolean saved = dataStore.saveUserCredentials(projectId, userId, pwd) && dataStore.saveFormBeans(
                            projectId,
                            formList) && dataStore.saveControlBeans(controlsAndEvents.getControlBeans()) && dataStore.saveControlBeanEvents(
                            projectId, controlsAndEvents.getControlBeansEvents()) && dataStore.saveFormulas(projectId,
                            controlsAndEvents.getFormulaBean());
                        if (saved) {
                            dataStore.saveProjectVersion(projectId, projectVersion);
                        } else {
                            dataStore.saveProjectVersion(projectId, "-1");
                        }

                    }
                    dataStore.saveRole(projectId, roleId);
                    directStart = false;
                    launchPending = true;

                    // Posted to the UI thread because this method can run on the download thread,
                    // and an AsyncTask must be executed from the main thread.
                    runOnUiThread(() -> startIntentAfterSync(intent));
                }
            } else {
                if (NetworkUtil.isConnected(LoginActivity.this)) {
                    runOnUiThread(() -> {
                        showAuthFailure(alertMsg);
                    });
                } else {
                    runOnUiThread(() -> showOfflineLoginToast());
                    startSurvey();
                }
            }
        } else {
            startSurvey();
            showToast(alertMsg);
        }
    }

    private void showDownloadError() {
        Toast.makeText(LoginActivity.this,
            "Unable to download forms and controls, Please contact your administrator. Press back button for IUV home",
            Toast.LENGTH_LONG).show();
    }

    private void showOfflineLoginToast() {
        Toast.makeText(LoginActivity.this, "Network Not Available, Offline Login", Toast.LENGTH_LONG).show();
    }

    private void showAuthFailure(String alertMsg) {
        showToast("User Authentication Fail. " + alertMsg);
        userIdEdit.setError("user name /password incorrect");
        userIdEdit.requestFocus();
    }

    /**
     * The pressed button decides the operation: the forgot-PIN button sends FORGOT and any other
     * view sends RESET. This activity stays open under the PIN screen.
     */
    public void resetAndForgotPin(View v) {
        String whichPin = (v.getId() == forgotPinButton.getId()) ? "FORGOT" : "RESET";
        Intent intent = new Intent(this, PassCodeActivity.class);
        intent.putExtra("projectBean", projectBean);
        intent.putExtra("operation", whichPin);
        intent.putExtra("appSavyLogin", dataStore.getServerUserId());
        startActivity(intent);
    }

    /**
     * Only the face scan request is handled. A cancelled scan finishes this screen. A returned
     * status is kept in passCodeStatus, and only "success" moves on to role selection.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case passCodeRequest:
                if (resultCode == RESULT_OK) {
                    String status = data.getStringExtra("status");
                    passCodeStatus = status;
                    if (status.equalsIgnoreCase("success")) {
                        selectRoleAndContinue();
                    }
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * Finishes this screen after opening the set-PIN screen, so back navigation from there does
     * not return here.
     */
    public final void openSetPin(String serverLogin) {

        Intent intent = new Intent(this, PassCodeActivity.class);
        intent.putExtra("projectBean", projectBean);
        intent.putExtra("operation", "setpin");
        intent.putExtra("appSavyLogin", serverLogin);
        startActivity(intent);
        finish();
    }

    @Override public void onBackPressed() {
        finish();
    }

    /**
     * Callback for asynchronous repository requests. Language lists are parsed and stored for the
     * project, and PIN status replies are parsed into a flat map for onPinStatusReceived. Other
     * operations are ignored, and a parse failure hides the spinner.
     */
    @Override public void onResponse(String operation, String response) {
        ProjectXmlParser parser = new ProjectXmlParser();
        if (operation.equalsIgnoreCase("GetProjectLanguages")) {
            ProjectLanguages languages = ProjectXmlParser.parseProjectLanguages(response);
            dataStore.saveProjectLanguages(projectId, languages);
        } else if (operation.equalsIgnoreCase("PINGENERATEDA")) {
            try {
                ResponseMap<String, String> map = parser.parseFlatMap(response);
                onPinStatusReceived(map, null);
            } catch (Exception e) {
                releaseReporter();
                e.printStackTrace();
            }
        }
    }

    /**
     * A missing PIN key shows an error toast. "0" means no PIN is set, so the set-PIN screen opens
     * and this one finishes. Any other value is stored as the project's PIN, which login later
     * compares with the typed PIN.
     */
    public final void onPinStatusReceived(ResponseMap<String, String> map, Throwable err) {
        String status = map.get("PIN");
        if (status == null) {
            Toast.makeText(this, "Unable to get Pin status", Toast.LENGTH_LONG).show();

        } else if (status.equalsIgnoreCase("0")) {
            Toast.makeText(this, "PIN NOT SET, SET PIN FIRST", Toast.LENGTH_LONG).show();
            openSetPin(dataStore.getServerUserId());

        } else {

            dataStore.savePin(projectBean.getProjectId(), status);
        }
    }

    /**
     * Any repository error only hides the spinner, and the screen stays where it was.
     */
    @Override public void onError(String source, Throwable error) {
        releaseReporter();
    }

    @Override public void onFormEvent(String source, String status, String message) {
    }

    // Logs in with the credentials saved for this project, if there are any.
    public final boolean tryAutoLogin() {

        // Stored credentials hold "user,password". When the store also has a registered password,
        // anything other than exactly two parts returns false. With two parts the stored password
        // is used; with one part, possible only when the registered password is empty, that empty
        // password is used. PIN mode returns true after filling the fields and leaves login to the
        // user. Otherwise a matching version starts the offline sync, and a different version
        // downloads again. For "user1,pw1" with a matching version, runOfflineLogin(false, null)
        // is called.
        if (dataStore.hasCredentials(projectId)) {
            String[] usernamepass = dataStore.getUserCredentials(projectId).split(",");

            String pass = dataStore.getRegisteredPassword();
            if (!pass.isEmpty() && usernamepass.length != 2) {
                return false;
            }
            if (usernamepass.length == 2) {
                userIdEdit.setText(usernamepass[0]);
                passwordEdit.setText(usernamepass[1]);
                pass = usernamepass[1];
            } else if (usernamepass.length == 1) {
                userIdEdit.setText(usernamepass[0]);
                passwordEdit.setText(pass);
            } else {
                pass = "";
            }

            if (projectBean.getLoginMode().equalsIgnoreCase("PIN")) {
                return true;
            }
            if (projectVersion.equalsIgnoreCase(dataStore.getProjectVersion(projectId))) {
                runOfflineLogin(false, null);
            } else {
                downloadAssetsForBoth(LoginActivity.this, usernamepass[0], pass, appType, projectId);
            }
            return true;
        }
        return false;
    }

    /**
     * Starts the tracking schedule for the given project and event type, then the location sharing
     * receiver with the application context.
     */
    public final void trackLocation(String projectId, String locationEventId) {

        TrackingScheduler.startTracking(LoginActivity.this, projectId, locationEventId);
        LocationSharingServiceReceiver.start(getApplicationContext());
    }

    /**
     * Checks run in order: user name, password, then the PIN (PIN mode only). A wrong PIN, such as
     * "1243" typed against a stored "1234", shows INVALID PIN and clears it after 3 s. A correct
     * PIN with saved credentials and a matching project version starts the offline sync. Every
     * other case needs the network and runs the full server login with the typed values.
     */
    public final void login(View v) {
        AppLogger.info("In Login function....");

        String username = userIdEdit.getText().toString();
        String pwd = passwordEdit.getText().toString();
        String pinN = pinEdit.getText().toString();
        String pin = "";

        if (projectBean != null) {
            pin = dataStore.getPin(projectBean.getProjectId());
        }
        if (username.equalsIgnoreCase("")) {
            userIdEdit.setError("User Name Empty");
            userIdEdit.requestFocus();
        } else if (pwd.equalsIgnoreCase("")) {
            passwordEdit.setError("Password Empty");
            passwordEdit.requestFocus();
        } else if (pinLogin && !pin.equalsIgnoreCase(pinN)) {
            errorText.setText("INVALID PIN");
            errorText.postDelayed(this::clearFields, 3000);

        } else if (pinLogin && dataStore.hasCredentials(projectId) && projectVersion.equalsIgnoreCase(
            dataStore.getProjectVersion(projectId))) {
            runOfflineLogin(false, null);
        } else {
            if (NetworkUtil.isConnected(LoginActivity.this)) {
                downloadAssetsForBoth(LoginActivity.this, username, pwd, appType, projectId);
            } else {
                NetworkUtil.showNoNetworkDialog(LoginActivity.this);
            }
        }
    }
}
