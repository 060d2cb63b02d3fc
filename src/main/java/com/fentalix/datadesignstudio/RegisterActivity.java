/*
 * Collects a user's name, mobile number, email, password, country and state, checks them, and
 * sends a registration request to the server on a background task. The server replies with a
 * '#'-separated string whose first field picks the path. "3" carries an OTP that the activity
 * validates itself with OtpValidationTask. "0" saves the registration and hands off to the
 * ValidateOTP screen. Any other code shows the server's message. A validated OTP saves the
 * registration as "Verified", registers the device id and opens FirstScreenActivity. The steps
 * share state through the fields registerRequest, mobileNumber, errorMessage, alreadyRegistered
 * and progressDialog, so validateInput must succeed before RegisterTask runs, and
 * RegisterTask.onPreExecute must create progressDialog before any later step dismisses it.
 */
package com.fentalix.datadesignstudio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.java_beans.Register;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.transport.HttpResponseException;
import org.xmlpull.v1.XmlPullParserException;

import dmax.dialog.SpotsDialog;

import unnamed.AppLogger;
import unnamed.AppPreferenceStore;
import unnamed.BaseActivity;
import unnamed.DeviceIdHelper;
import unnamed.ErrorLogger;
import unnamed.ResponseMap;
import unnamed.NetworkUtil;
import unnamed.SettingsHelper;
import unnamed.SyncRepository;
import unnamed.ViewStyler;

public class RegisterActivity extends BaseActivity {

    /**
     * Bound in initViews, which onCreate calls before the user can press register; validateInput
     * reads all four fields.
     */
    public EditText nameEdit,mobileEdit,emailEdit,passwordEdit;
    public TextView statusText;
    public Button registerButton;
    public Spinner countrySpinner,stateSpinner;
    /**
     * Built by validateInput only when every check passes. RegisterTask later sets its status, OTP
     * and mobile number. OtpValidationTask reads getOtp, which is set only on the server's "3"
     * reply.
     */
    public Register registerRequest;
    /**
     * settingsStore is built on the application context and deviceStore on the activity; both are
     * created in initPreferences and are null until then.
     */
    public AppPreferenceStore settingsStore,deviceStore;
    /**
     * Set true below API 23 or by onRequestPermissionsResult; it stays at its current value when
     * every permission was already granted.
     */
    public boolean permissionsGranted;
    // Progress Dialog
    public AlertDialog progressDialog;
    /**
     * When true, openOtpScreen finishes without launching ValidateOTP.
     */
    public volatile boolean skipOtpScreen = false;
    /**
     * initialMobileNo comes from the "MobileNo" extra, with null turned into "". errorMessage is
     * non-null only after RegisterTask.doInBackground failed. mobileNumber starts as the typed
     * number and is replaced by the server's third field.
     */
    public String initialMobileNo,errorMessage,mobileNumber="";
    /**
     * True after a "0" reply; uiHandler uses it to choose between the "Detecting Otp, " and
     * "Registering, " prefixes.
     */
    public boolean alreadyRegistered;

    // Starts OTP validation
    public final Runnable startOtpValidation = new Runnable() {
        // Builds a new OtpValidationTask on each run, because an AsyncTask instance can be
        // executed only once.
        public void run() {
            OtpValidationTask otpValidationTask = new OtpValidationTask();
            otpValidationTask.execute();
        }
    };

    /**
     * Created during activity construction, so it binds to the main thread's looper.
     */
    public final Handler handler = new Handler();

    /**
     * Every call in this class passes finish as false, so closing the dialog leaves the form open
     * for correction.
     */
    private void onRegistrationDialogClosed(boolean finish, DialogInterface dialog, int which) {
        if(finish) this.finish();
    }

    /**
     * Must run before anything reads settingsStore; initViews calls it first because it pre-fills
     * the name from settingsStore.
     */
    public final void initPreferences() {
        settingsStore  = new AppPreferenceStore(getApplicationContext());
        settingsStore.saveAppVersion(37);
        deviceStore = new AppPreferenceStore(this);

    }

    public final boolean isValidEmail(CharSequence email) {
        // A null or empty value returns false before Android's EMAIL_ADDRESS pattern is tried.
        return !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Used for the "0" reply. It needs progressDialog to be non-null, which
     * RegisterTask.onPreExecute guarantees. The activity finishes whether or not ValidateOTP is
     * started.
     */
    public final void openOtpScreen() {
        Intent intentReg = new Intent(this, ValidateOTP.class);
        intentReg.putExtra("verifyOtp", "verifyOtp");
        if (!skipOtpScreen) {
            startActivity(intentReg);
        }
        if (progressDialog.isShowing()) {
            // Dismissal errors, such as a window already gone, are swallowed so finish() still
            // runs.
            try {
                progressDialog.dismiss();
            } catch (Exception ignore) {
            }
        }
        finish();
    }

    /**
     * Runs after a successful OTP check. Device registration is best effort: FirstScreenActivity
     * is started even when the call fails or there is no device id.
     */
    public final void registerDeviceAndStart(){

        new AsyncTask<Void, Void, String>() {
            // The results travel through these task fields, not the return value; doInBackground
            // sets them and onPostExecute reads them on the UI thread.
            boolean registered;
            Exception exception;
            String deviceUniqueId="",countryCode="";
            @Override
            public String doInBackground(Void... voids) {

                try {
                    deviceUniqueId= settingsStore.getDeviceUniqueId();
                    // An empty stored id skips the network call, so registered stays false and
                    // nothing is saved.
                    if (!deviceUniqueId.equalsIgnoreCase("")) {
                        countryCode="241";

                        SyncRepository repository=new SyncRepository(getApplicationContext());
                        // The ""+ turns the server user id into the string the repository call
                        // takes.
                        registered = repository.registerDeviceId(deviceUniqueId,""+ settingsStore.getServerUserId(),countryCode );
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    exception = e;
                }
                return "";
            }

            @Override
            public void onPostExecute(String otpCountryDetail) {
                progressDialog.dismiss();
                // The id is saved with the true flag only when the call returned true and nothing
                // was thrown.
                if (exception == null && registered) {
                    if (!deviceUniqueId.equalsIgnoreCase("")) {
                        settingsStore.saveDeviceUniqueId(deviceUniqueId,true);
                    }
                }

                Intent intentStart = new Intent(RegisterActivity.this, FirstScreenActivity.class);
                startActivity(intentStart);
                RegisterActivity.this.finish();
            }

        }.execute(null, null, null);
    }

    /**
     * On API 23 and above it gathers only the six permissions not yet granted and asks for them in
     * one request. If all are granted, no request is made.
     */
    public final void checkAndRequestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            int phoneStatePermission = ContextCompat.checkSelfPermission(RegisterActivity.this, android.Manifest.permission.READ_PHONE_STATE);
            int locationPermission = ContextCompat.checkSelfPermission(RegisterActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION);
            int readStoragePermission = ContextCompat.checkSelfPermission(RegisterActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
            int writeStoragePermission = ContextCompat.checkSelfPermission(RegisterActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int cameraPermission = ContextCompat.checkSelfPermission(RegisterActivity.this, android.Manifest.permission.CAMERA);
            int audioPermission = ContextCompat.checkSelfPermission(RegisterActivity.this, android.Manifest.permission.RECORD_AUDIO);

            List<String> permissions = new ArrayList<String>();

            if (phoneStatePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(android.Manifest.permission.READ_PHONE_STATE);
            }
            if (locationPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (readStoragePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(android.Manifest.permission.CAMERA);
            }
            if (audioPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(android.Manifest.permission.RECORD_AUDIO);
            }

            if (!permissions.isEmpty()) {
                // Request code 1 is the one onRequestPermissionsResult matches.
                requestPermissions(permissions.toArray(new String[permissions.size()]), 1);
            }
        }else{
            permissionsGranted =true;
        }
    }

    public final void setupSpinners() {
        // The state adapter always holds the Indian state list; validateInput treats its position
        // 0 as "nothing selected".
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(this, R.layout.layout_spinner_item, getResources().getStringArray(R.array.country));

        final ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(this, R.layout.layout_spinner_item, getResources().getStringArray(R.array.india_state));

        countrySpinner.setAdapter(countryAdapter);
        stateSpinner.setAdapter(stateAdapter);

    }

    /**
     * Every caller passes finish as false, so the dialog only reports the outcome.
     */
    public final void showRegistrationStatus(String message, final boolean finish) {

        AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
        builder.setTitle("Registration!");
        builder.setMessage(message);
        builder.setPositiveButton("OK", (dialog, which) -> onRegistrationDialogClosed(finish, dialog, which));

        try {
            // Showing a dialog can throw once the activity window is no longer valid, for example
            // when a task finishes late. The error is swallowed so that case does not crash.
            builder.show();
        } catch (Exception ignore) {
        }
    }


    public final void showToast(String message, int duration) {
        Toast.makeText(this, message, duration).show();
    }

    public final void setStatusText(String text) {
        statusText.setText(text);
    }

    public final void initViews() {
        initPreferences();

        ViewStyler.applyActionBarBackground(
                getApplicationContext(), null, getActionBarCompat());

        // Shows the status text that uiHandler writes through setStatusText.
        statusText = findViewById(R.id.time_laps_text_view1);

        nameEdit = findViewById(R.id.register_name);
        mobileEdit = findViewById(R.id.register_mobile);
        registerButton = findViewById(R.id.register);
        emailEdit = findViewById(R.id.register_email);
        passwordEdit = findViewById(R.id.register_password);
        countrySpinner = findViewById(R.id.country_spinner);
        stateSpinner = findViewById(R.id.country_state);

        nameEdit.setText(settingsStore.getUserName());
        // Pre-fills the number passed in the "MobileNo" extra, or leaves the field empty.
        mobileEdit.setText(initialMobileNo);

        ViewStyler.applyDefaultEditTextColors(getApplicationContext(), mobileEdit);
        ViewStyler.applyDefaultEditTextColors(getApplicationContext(), nameEdit);
        ViewStyler.applyDefaultEditTextColors(getApplicationContext(), emailEdit);
        ViewStyler.applyDefaultEditTextColors(getApplicationContext(), passwordEdit);
        ViewStyler.applyDefaultButtonStyle(getApplicationContext(), registerButton);

        setupSpinners();
        // The country comparison ignores case. Picking India shows the state spinner and resets it
        // to the placeholder at position 0, so the user must choose a state again; any other
        // country hides it.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                String sel=parent.getSelectedItem().toString();
                if (!sel.equalsIgnoreCase("India")) {
                    stateSpinner.setVisibility(View.GONE);

                } else {
                    stateSpinner.setVisibility(View.VISIBLE);
                    stateSpinner.setSelection(0);
                    countrySpinner.requestFocus();

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Permissions are checked again every time the views are set up.
        checkAndRequestPermissions();


    }

    /**
     * Checks run in a fixed order and stop at the first failure, which puts an error on that field
     * and focuses it. For example, India with the 5-digit number "98765" passes the empty check
     * but fails the 10-digit rule. India needs 10 digits, Malaysia 11, and other countries have no
     * length check.
     */
    public final boolean validateInput() {

        String name = nameEdit.getText().toString();
        String mobile = mobileEdit.getText().toString();
        String email = emailEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String country = countrySpinner.getSelectedItem().toString();
        // The state is read even while its spinner is hidden, so non-India countries still send
        // whatever item that spinner holds.
        String state = stateSpinner.getSelectedItem().toString();

        if (name.equalsIgnoreCase("")) {
            nameEdit.setError("Name is Empty");
            nameEdit.requestFocus();
            return false;

        }
        if (mobile.equalsIgnoreCase("")) {
            mobileEdit.setError("Mobile No. is Empty");
            mobileEdit.requestFocus();
            return false;

        }if ((mobile.length() != 10) && country.equalsIgnoreCase("India")) {
            mobileEdit.setError("Mobile No. is Not correct");
            mobileEdit.requestFocus();
            return false;
        }if (country.equalsIgnoreCase("Malaysia") && mobile.length() != 11) {
            mobileEdit.setError("Mobile No. is Not correct");
            mobileEdit.requestFocus();
            return false;
        }
        if (email.equalsIgnoreCase("")) {
            emailEdit.setError("EmailId is Empty");
            emailEdit.requestFocus();
            return false;
        }

        // The empty check comes first so a blank email gets its own message before the format
        // check.
        if (!isValidEmail(email)) {
            emailEdit.setError("Email Id is not correct");
            emailEdit.requestFocus();
            return false;
        }
        if (password.equalsIgnoreCase("")) {
            passwordEdit.setError("Password is Empty");
            passwordEdit.requestFocus();
            return false;
        }
        // A 5-character password such as "abc12" is rejected here.
        if (password.length()<6) {
            passwordEdit.setError("Password is less than 6 character");
            passwordEdit.requestFocus();
            return false;
        }
        // Position 0 is the placeholder entry, so India requires a real state to be chosen.
        if (country.equalsIgnoreCase("india") && stateSpinner.getSelectedItemPosition()==0){
            Toast.makeText(getApplicationContext(), "Please Select State", Toast.LENGTH_SHORT).show();
            stateSpinner.requestFocus();
            return false;
        }


        registerRequest = new Register();

        registerRequest.setEmail(email);
        registerRequest.setMobileNo(mobile);
        registerRequest.setPassword(password);
        registerRequest.setState(state);
        registerRequest.setCountry(country);
        registerRequest.setUserName(name);
        // Kept for OtpValidationTask; a server reply may overwrite it.
        mobileNumber=mobile;
        // Sends "Android_" followed by the device's OS release string.
        registerRequest.setSource("Android_"+Build.VERSION.RELEASE);
        registerRequest.setImei(DeviceIdHelper.getImei(getApplicationContext()));
        // deviceStore.getBlank() is also the last argument OtpValidationTask passes to
        // validateOtp.
        registerRequest.setIdentifier_hashcode(deviceStore.getBlank());


        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);

        // Get the Intent that started this activity and extract the string
        Intent intent = getIntent();
        // Read before initViews, which puts this value in the mobile field.
        initialMobileNo = intent.getStringExtra("MobileNo");
        if (initialMobileNo == null) initialMobileNo = "";

        initViews();

        // When deviceStore reports the SMS hash key flag, the key from SettingsHelper is saved
        // with the flag argument false.
        if (deviceStore.isSmsHashKeyPresent()) {
            SettingsHelper settingsHelper = new SettingsHelper(this);
            deviceStore.setSmsHashKey(false, settingsHelper.getHashKey());
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked. That entry belongs to whichever missing
        // permission was listed first: if only CAMERA was missing, it is the camera result. An
        // empty array, as for a cancelled request, counts as denied.
        if (requestCode == 1) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionsGranted =true;
                Toast.makeText(getApplicationContext(),"Permission Granted, Now you can Proceed",Toast.LENGTH_SHORT).show();
            }else {
                permissionsGranted =false;
            }
        }
    }

    public void registerAndOTPValidation(View v) {

        // Hides the soft keyboard first so validation errors and dialogs are not covered.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        if (validateInput()) {
            if (NetworkUtil.isOnline(this)) {
                try {
                    // Disabling the button stops a second tap from starting a parallel
                    // RegisterTask; RegisterTask.onPostExecute turns it back on.
                    registerButton.setEnabled(false);
                    RegisterTask registerTask = new RegisterTask();
                    registerTask.execute();

                } catch (Exception e) {
                    // If starting the task throws, the button is re-enabled so the user can try
                    // again.
                    registerButton.setEnabled(true);
                    ErrorLogger.log(e);
                }
            } else {
                NetworkUtil.showNetworkError(this);
            }
        }
    }

    /**
     * Bound to the main looper, so it can update statusText whichever thread sends the message. A
     * non-null errorMessage replaces the progress text; otherwise msg.obj must be non-null.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String currentTimeLaps;

            if (errorMessage != null) {
                currentTimeLaps = errorMessage;
            }
            else {
                currentTimeLaps = (alreadyRegistered ? "Detecting Otp, " : "Registering, ");
                currentTimeLaps += msg.obj.toString();
            }
            setStatusText(currentTimeLaps);
        }
    };

    // Sends the registration request and handles the server reply
    public class RegisterTask extends AsyncTask<Void, Void, String> {

        /**
         * Stays "" when the server call throws. Every exception also sets errorMessage, so
         * onPostExecute then takes the error branch.
         */
        public String response="";

        /**
         * Runs on the UI thread before execute, clearing a failure left over from an earlier
         * attempt.
         */
        public RegisterTask(){
            errorMessage = null;
        }

        @Override
        public void onPostExecute(String result) {

            registerButton.setEnabled(true);

            // Each failure type sets its own errorMessage, but the user sees the same generic
            // dialog for all of them.
            if (errorMessage != null)
            {
                showRegistrationStatus("Try After some time",false);
                try {progressDialog.dismiss();}
                catch (Exception ignore){}
            }
            else
            {
                // For example, "3#123456#9876543210#tok" splits into the code 3, the OTP 123456,
                // the mobile number and a token. The token is saved only when there are exactly
                // four fields.
                String[] newsplit=result.split("#");
                if(!newsplit[0].equalsIgnoreCase("0")){

                    // OTP detect
                    if (newsplit[0].equalsIgnoreCase("3")) {
                        alreadyRegistered = false;
                        registerRequest.setStatus("RNV");
                        registerRequest.setOtp(newsplit[1].trim());
                        registerRequest.setMobileNo(newsplit[2].trim());
                        mobileNumber = newsplit[2];

                        settingsStore.saveRegistration(
                                registerRequest.getUserName(),
                                registerRequest.getMobileNo(),
                                registerRequest.getImei(),
                                registerRequest.getStatus(),
                                registerRequest.getEmail(),
                                registerRequest.getPassword(),
                                registerRequest.getCountry(),
                                registerRequest.getState(),
                                newsplit[2]
                        );

                        if (newsplit.length == 4) {
                            settingsStore.saveRegToken(newsplit[3]);
                        }

                        OtpValidationTask otpValidationTask = new OtpValidationTask();
                        otpValidationTask.execute();
                        // The return keeps this reply out of the message-handling code below.
                        return;
                    }

                    try {progressDialog.dismiss();}
                    catch (Exception ignore){}
                    // The second field is shown as the server's message. An empty reply splits
                    // into [""], which is not "0" and has one field, so it is logged and the
                    // generic dialog appears.
                    if (newsplit.length > 1) {
                        showToast(newsplit[1],Toast.LENGTH_SHORT);
                        showRegistrationStatus(newsplit[1],false);
                    }
                    else {
                        AppLogger.logError(result,(new Exception()));
                        showRegistrationStatus("Try After some time",false);
                    }
                }
                else {

                    // A "0" reply must have at least three fields, because the third is read as
                    // the mobile number.
                    alreadyRegistered = true;
                    registerRequest.setStatus("RNV");
                    settingsStore.saveRegistration(
                            registerRequest.getUserName(),
                            registerRequest.getMobileNo(),
                            registerRequest.getImei(),
                            registerRequest.getStatus(),
                            registerRequest.getEmail(),
                            registerRequest.getPassword(),
                            registerRequest.getCountry(),
                            registerRequest.getState(),
                            newsplit[2]
                    );

                    if (newsplit.length == 4) {
                        settingsStore.saveRegToken(newsplit[3]);
                    }
                    mobileNumber = newsplit[2];
                    openOtpScreen();
                }
            }

        }

        @Override
        public void onPreExecute() {

            // Cleared at the start of each attempt so the status prefix does not keep a value from
            // an earlier reply.
            alreadyRegistered = false;

            // A new dialog is made on every attempt and replaces the earlier reference that the
            // later steps dismiss.
            progressDialog = new SpotsDialog(RegisterActivity.this, R.style.Custom);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            final Window window = progressDialog.getWindow();
            // A transparent background leaves only the dialog's own content visible.
            if (window != null) window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            try { progressDialog.show(); }
            catch (Exception ex) {
                ErrorLogger.log(ex);
            }

        }

        @Override
        public String doInBackground(Void... voids) {
            // The specific exception types are caught before the general Exception so each gets
            // its own errorMessage; all of them are logged.
            try {
                SyncRepository repository=new SyncRepository(getApplicationContext());
                 response=repository.registerUser(registerRequest);
            }

            catch (HttpResponseException e) {
                errorMessage = "Desired response is not coming from server.";
                ErrorLogger.log(e);
            }

            catch (IOException e) {
                errorMessage = "Failed to connect with server. Network is unreachable";
                ErrorLogger.log(e);
            }

            catch (XmlPullParserException e) {
                errorMessage = "Error occurred while parsing response.";
                ErrorLogger.log(e);
            }

            catch (Exception ex) {
                errorMessage = "Response error! Try after some time.";
                ErrorLogger.log(ex);

            }

            return response;
        }

        @Override
        public void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }


    /**
     * Validates the OTP with the server using mobileNumber, the request's OTP and IMEI, country
     * code 241 and the deviceStore identifier. The reply fields STATUS, MESSAGE and GCM are joined
     * into the same '#' format RegisterTask parses.
     */
    public class OtpValidationTask extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... strings) {

            String otpDetectStatus,ping,fcmKey,result;
            int countryCode;

            try {

                countryCode= Integer.parseInt("241");
                SyncRepository repository=new SyncRepository(getApplicationContext());
                ResponseMap<String, String> otpDetail=repository.validateOtp(mobileNumber,registerRequest.getOtp(),registerRequest.getImei(),countryCode,deviceStore.getBlank());
                otpDetectStatus= otpDetail.get("STATUS");
                ping= otpDetail.get("MESSAGE");
                fcmKey= otpDetail.get("GCM");

                // For example, STATUS "0", MESSAGE "OK" and GCM "key" give "0#OK#key". A missing
                // field is null, and concat then throws into the catch below.
                result=otpDetectStatus.concat("#").concat(ping.concat("#").concat(fcmKey));

            } catch (Exception e) {
                // The exception's message becomes the result; it can be null, which onPostExecute
                // handles first. A message such as "timeout" splits into one field and ends in the
                // generic dialog.
                return e.getMessage();
            }
            return result;
        }

        @Override
        public void onPostExecute(String result) {

            if (result == null) {
                try {progressDialog.dismiss();}
                catch (Exception ignore){}
                Toast.makeText(getApplicationContext(), "Connectivity error : unable to validate otp, Try after some time", Toast.LENGTH_LONG).show();
                return;
            }

            String[] splitString = result.split("#");
            // The server message is shown for any reply with at least two fields, including a
            // successful one.
            if (splitString.length >= 2) showToast(splitString[1],Toast.LENGTH_LONG);
            // Status "0" means the OTP was accepted. The registration is saved as "Verified" with
            // mobileNumber, and registerDeviceAndStart then dismisses the dialog and moves on.
            if(splitString[0].equalsIgnoreCase("0"))
            {

                registerRequest.setStatus("Verified");
                settingsStore.saveRegistration(
                        registerRequest.getUserName(),
                        registerRequest.getMobileNo(),
                        registerRequest.getImei(),
                        registerRequest.getStatus(),
                        registerRequest.getEmail(),
                        registerRequest.getPassword(),
                        registerRequest.getCountry(),
                        registerRequest.getState(),
                        mobileNumber
                );
                registerDeviceAndStart();
            }else if (splitString.length >= 2) {
                try {progressDialog.dismiss();}
                catch (Exception ignore){}
                showRegistrationStatus(splitString[1],false);
            } else {
                try {progressDialog.dismiss();}
                catch (Exception ignore){}
                showRegistrationStatus("Try After some time",false);
            }
        }

        @Override
        public void onPreExecute() {

        }


    }

}
