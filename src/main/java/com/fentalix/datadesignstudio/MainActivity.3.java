package com.fentalix.datadesignstudio;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.fentalix.ATTENDANCE.R;
import com.fentalix.backgroundservice.LocationUpdateService;
import com.fentalix.backgroundservice.UploadWorker;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.ControlBeanEvent;
import com.fentalix.java_beans.FileCounter;
import com.fentalix.java_beans.FormBean;
import com.fentalix.java_beans.FormulaBean;
import com.fentalix.java_beans.Polygons;
import com.fentalix.java_beans.ProjectBean;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.TimeUnit;
import unnamed.AlertType;
import unnamed.AppPreferenceStore;
import unnamed.BackoffPolicy;
import unnamed.BaseActivity;
import unnamed.Constraints;
import unnamed.ContextPermissions;
import unnamed.ErrorLogger;
import unnamed.ExistingWorkPolicy;
import unnamed.FormDataLoadTask;
import unnamed.GlobalState;
import unnamed.NetworkType;
import unnamed.NetworkUtil;
import unnamed.OneTimeWorkRequest;
import unnamed.PermissionHelper;
import unnamed.PermissionSettingsDialog;
import unnamed.PoleSurveyDbHelper;
import unnamed.ProjectDataLoader;
import unnamed.ResultCallback;
import unnamed.StatusCallback;
import unnamed.StringUtils;
import unnamed.SyncRepository;
import unnamed.TaskCallback;
import unnamed.ThemeColors;
import unnamed.ViewStyler;
import unnamed.WorkManager;
import unnamed.XmlFormParser;

public class MainActivity extends BaseActivity implements View.OnTouchListener, TaskCallback, ResultCallback, StatusCallback, PermissionHelper.PermissionCallbacks, PermissionHelper.RationaleCallbacks
{

    public FormBean currentForm;
    public ArrayList<FormulaBean> formulas;
    public ArrayList<ControlBean> controls;
    public static ThemeColors appSettings;
    public PoleSurveyDbHelper activeTask = null;
    public static AppPreferenceStore sessionHelper;
    public String formTitle;
    public static ProjectBean currentProject;
    public static HashMap<Integer , String> controlNames;
    public static Integer permissionRequestCode = 125;
    public static String projectId = "";
    public TextView locationTextView;
    public static String lastFormName = "";
    public Location lastLocation;
    public boolean eventsInitialized;
    public static ProgressDialog progressDialog;
    public String defaultValues = "";
    public int retryCount;
    public boolean hasPendingEvents;
    public String formCacheKey = null;
    public boolean isGpsRequired;
    public ArrayList<ControlBeanEvent> controlEvents;
    public boolean isLoading;
    public ArrayList<FormBean> forms;
    public ArrayList<FormBean> childForms;
    @SuppressLint({"SimpleDateFormat"})
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US);
    /**
     * Each entry pairs a form with the parameter string it was opened with.
     */
    public static Stack<Pair<FormBean, String>> formHistory = new Stack<Pair<FormBean, String>>();
    public ProjectDataLoader connectionState;
    public static Thread backgroundThread = null;
    public FileCounter fileCounter;

    public class PolygonFetchTask extends AsyncTask<String, Void, Polygons> {
        public PolygonFetchTask() {
        }

        @Override
        public Polygons doInBackground(String... dashboards) {
            // Expects at least four parameters, passed in order to fetchPolygons.
            String str = dashboards[0];
            return new SyncRepository(MainActivity.this, String.valueOf(MainActivity.this.currentForm.getFormId())).fetchPolygons(str, dashboards[1], dashboards[2], dashboards[3]);
        }

        @Override
        public void onPostExecute(Polygons polygons) {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    public void scheduleDataSync() {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        OneTimeWorkRequest mWorkRequest = new OneTimeWorkRequest.Builder(UploadWorker.class)
                .setInitialDelay(2L, TimeUnit.SECONDS)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 60000L, TimeUnit.MILLISECONDS)
                .setConstraints(constraints)
                .build();
        // APPEND chains this request after any pending or running work under the same unique name
        // rather than replacing it, so earlier uploads are never dropped. Each request waits 2
        // seconds, runs only on a connected network, and backs off exponentially from a 60000 ms
        // (60 s) base when it asks to retry.
        WorkManager.getInstance(getApplicationContext()).enqueueUniqueWork("SYNC_DATA_WORK_NAME", ExistingWorkPolicy.APPEND, mWorkRequest);
    }

    public String getOverrideText(ControlBean controlBean) {
        // Overrides apply only while loading and only to controls of the form the parser holds. A
        // null return tells the caller to keep the control's own text.
        if (this.isLoading && controlBean.getFormId() == XmlFormParser.formId) {
            String overrideText = controlNames.get(controlBean.getControlId());
            if (overrideText != null) {
                return overrideText;
            }
        }
        return null;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Copies the incoming configuration and pins font scale to 1.0, so the system font size
        // setting never resizes form layouts.
        Configuration config = new Configuration(newBase.getResources().getConfiguration());
        config.fontScale = 1.0f;
        applyOverrideConfiguration(config);
        super.attachBaseContext(newBase);
    }

    public void helpAction(View view) {
        String str;
        String helpText = this.currentForm.getHelpText();
        String helpVideo = this.currentForm.getHelpVideo();
        String helpUrl = this.currentForm.getHelpUrl();
        // The toast shows only when text, video and URL are all null or blank. If any one has
        // content, the help screen opens, and null fields are sent as "" so every extra is
        // present.
        if ((helpText == null || !StringUtils.hasText(helpText.trim())) && ((helpVideo == null || !StringUtils.hasText(helpVideo.trim())) && (helpUrl == null || !StringUtils.hasText(helpUrl.trim())))) {
            Toast.makeText(this, "Sorry! No data found.", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, HelpActivity.class);
        if (helpText == null) {
            str = "";
        } else {
            str = helpText;
        }
        intent.putExtra("textData", str);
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
    public void onResponse(String str, String str2) {
    }

    public void showSurveyCompletedDialog() {
        showAlertDialog(getBaseContext().getString(R.string.alert_dialog_msg_survey_completed) + this.formCacheKey, AlertType.ALERT_DIALOG_DISPLAY_FOR_YOUR_SURVEY_HAS_BEEN_COMPLETED);
    }

    // Builds the "Edit pole-id" checkbox row and fills the pole id field whenever the spinner selection changes.
    public View buildEditableCheckboxRow(final EditText polesIdField, final Spinner sectionSpinner) {
        LinearLayout checkboxControl = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_checkbox, null);
        View separator = checkboxControl.findViewById(R.id.horizontal_line_view);
        TextView labelView = styleCaptionView(checkboxControl, this.currentForm.getTextViewLabelOrientation());
        labelView.setText("");
        if (currentProject != null) {
            checkboxControl.setBackgroundColor(currentProject.getCntlBgColor());
            separator.setBackgroundColor(currentProject.getCntlBgStrokeColor());
        } else {
            checkboxControl.setBackgroundColor(appSettings.getControlBackgroundColor());
            separator.setBackgroundColor(appSettings.getControlStrokeColor());
        }
        ViewStyler.styleTextView(getApplicationContext(), currentProject, labelView);
        if (currentProject != null) {
            checkboxControl.setBackgroundColor(currentProject.getCntlBgColor());
            separator.setBackgroundColor(currentProject.getCntlBgStrokeColor());
        } else {
            checkboxControl.setBackgroundColor(appSettings.getControlBackgroundColor());
            separator.setBackgroundColor(appSettings.getControlStrokeColor());
        }
        ViewStyler.styleTextView(getApplicationContext(), currentProject, labelView);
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
        // The spinner needs at least one item. A first item of exactly two spaces keeps the pole
        // id field disabled until the checkbox handler changes it.
        if (sectionSpinner.getItemAtPosition(0).toString().equals("  ")) {
            polesIdField.setClickable(false);
            polesIdField.setEnabled(false);
        }
        // The checkbox handler gets the spinner and field, so its state can be worked out against
        // the current selection.
        actionCheckbox.setOnClickListener(view -> updateTextBoxState(actionCheckbox, sectionSpinner, polesIdField, view));
        sectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (adapterView != null) {
                    TextView spinnerText = (TextView) view;
                    try {
                        ViewStyler.styleTextView(MainActivity.this.getApplicationContext(), MainActivity.currentProject, spinnerText);
                    } catch (NullPointerException e) {
                        ErrorLogger.log(e);
                    } catch (Exception ignored) {

                    }
                }
                // Gives the selected GPS a value before the prefix concatenations below, so the
                // field never starts with the text "null".
                if (MainActivity.getSelectedGps(MainActivity.this) == null) {
                    MainActivity.setSelectedGps(MainActivity.this, "SCHEDULE NOT AVAILABLE");
                }
                // surveyType must hold a decimal integer, or parseInt throws. Types 17, 18 and 22
                // ask for the next id without a section. Types 19 to 21 pass the selected spinner
                // text as the section. Any other type leaves the pole id field unchanged.
                switch (Integer.parseInt(GlobalState.surveyType)) {
                    case 17: {
                        String nextPoleId = MainActivity.this.activeTask.nextPoleId(MainActivity.sessionHelper.getUserId(MainActivity.projectId), GlobalState.surveyType, null);
                        polesIdField.setText("" + MainActivity.getSelectedGps(MainActivity.this) + nextPoleId);
                        break;
                    }
                    case 18: {
                        String nextPoleId = MainActivity.this.activeTask.nextPoleId(MainActivity.sessionHelper.getUserId(MainActivity.projectId), GlobalState.surveyType, null);
                        polesIdField.setText("" + MainActivity.getSelectedGps(MainActivity.this) + nextPoleId);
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
                        // For type 22 the GPS prefix is used only when no next id comes back.
                        // Otherwise the returned id replaces the field as it is.
                        if (nextPoleId.equalsIgnoreCase("")) {
                            polesIdField.setText("" + MainActivity.getSelectedGps(MainActivity.this) + nextPoleId);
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

    public final LinearLayout addRelativeLayout(Context context, ViewGroup viewGroup, ControlBean controlBean) {
        LinearLayout relativeLayout = new LinearLayout(context);
        // The tag is the control tag name plus "relParent", e.g. "pole" becomes "polerelParent",
        // so the row can be found by tag later.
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
        // A permanent denial finishes the activity and points the user to system settings. A plain
        // denial toasts and finishes only for request code 125; other codes are ignored.
        if (PermissionHelper.isPermanentlyDenied(this, permissions)) {
            finish();
            new PermissionSettingsDialog.Builder(this).build().show();
        } else if (requestCode == permissionRequestCode.intValue()) {
            showToast(getResources().getString(R.string.permission_denied));
            finish();
        }
    }

    /**
     * The history stack is static, so it outlives this instance. Each back step pops one entry,
     * relaunches this activity with that form and its parameter string, and finishes the current
     * screen. An empty stack just closes.
     */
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
        // Runtime permission checks exist only from API 23. A result other than 0 (granted) shows
        // a toast and places no call.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextPermissions.check(this, "android.permission.CALL_PHONE") != 0) {
                Toast.makeText(getApplicationContext(), "Sorry, Permission not guranteed for make a call", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        startActivity(intent);
    }

    /**
     * Precondition: currentForm, sessionHelper and projectId must be set before this runs.
     */
    public final void initializeData(Bundle bundle) {
        // With events on, the location service is both started and bound, so it keeps running
        // after unbinding, and a first fix is fetched asynchronously.
        if (this.eventsInitialized) {
            this.locationTextView.setVisibility(View.VISIBLE);
            Intent intent = new Intent(this, LocationUpdateService.class);
            startService(intent);
            bindService(intent, this.locationConnection, Context.BIND_AUTO_CREATE);
            new LocationFetchTask().execute(new Void[0]);
        }
        // Controls, events and forms already held are reused only when non-empty. Formulas, role
        // and child forms are always reloaded below.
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
        this.childForms = filterFormsByRole(this.forms, this.defaultValues);
        // The form is built only on a fresh start. With saved state the views are restored, and
        // building again would duplicate them.
        if (bundle == null) {
            if (!(this.formTitle == null || this.formTitle.isEmpty())) {
                applyDefaultValues(this.formTitle);
            }
            buildForm(this.controls);
        }
        // Only project "68" loads project data here, and only when this form is not marked
        // offline.
        if (!sessionHelper.isOfflineFor(this.currentForm.getFormId()) && projectId.equalsIgnoreCase("68")) {
            if (NetworkUtil.isNetworkAvailable(this)) {
                this.connectionState = new ProjectDataLoader(this, "", null, null, null);
                this.connectionState.new LoadTask(this).execute(new Void[0]);
            } else {
                Toast.makeText(getApplicationContext(), "Network Problem!! Check connection and try again.", Toast.LENGTH_SHORT).show();
            }
        }
        // Records the access time in epoch milliseconds.
        sessionHelper.updateLastAccessTime(new Date().getTime());
        this.fileCounter = FileCounter.getFileCounterObject(this);
        updateHelpVisibility();
    }

    @Override
    public void onFinished() {
    }

    /**
     * Returns true when it has started an async load, so the caller can wait for it. An empty
     * event list counts as loaded; only null triggers a reload.
     */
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

    public final void showMessageDialog(String mes, final String str) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Massage");
        builder.setMessage(mes);
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // str must not be null. An empty string skips the follow-up toast.
                if (!str.equalsIgnoreCase("")) {
                    MainActivity.showToastFor(MainActivity.this, str);
                }
            }
        });
        // Not cancelable, so only the button can close the dialog and run the follow-up.
        builder.setCancelable(false);
        builder.show();
    }
}
