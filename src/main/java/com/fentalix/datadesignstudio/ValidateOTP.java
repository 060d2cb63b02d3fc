/*
 * Lets a user enter the one-time password sent during registration, checks it with the server,
 * then registers the device id and moves on to the first screen. The registration details arrive
 * as a serialized "userData" extra or, if that is missing, are rebuilt from the preference store.
 * Tapping validate stores the OTP on the registration and starts OtpValidationTask; a "0" status
 * saves the registration as Verified and chains into finalizeRegistration, whose completion opens
 * FirstScreenActivity. initViews must run before any handler, because it creates the preference
 * store the other methods read.
 */
package com.fentalix.datadesignstudio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.java_beans.Register;

import unnamed.AppPreferenceStore;
import unnamed.BaseActivity;
import unnamed.ErrorLogger;
import unnamed.ResponseMap;
import unnamed.NetworkUtil;
import unnamed.SyncRepository;
import unnamed.ViewStyler;

public class ValidateOTP extends BaseActivity {

    public Button validateButton;
    public EditText otpField;
    public AppPreferenceStore userStore;
    public Register registration;
    public String registrationId;

    /**
     * Button handler that leaves this screen for RegisterActivity so a new OTP can be requested.
     */
    public void anotherOtpRequest(View v) {
        Intent i = new Intent(this, RegisterActivity.class);
        startActivity(i);
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_otp);
        Context context = this.getApplicationContext();
        ViewStyler.applyActionBarBackground(context, null, getActionBarView());
        try {
            // When the activity starts without extras, getExtras() returns null and the resulting
            // exception leaves registration null, to be rebuilt later by ensureRegistration.
            registration = (Register) getIntent().getExtras().getSerializable("userData");
        } catch (Exception e) {
            registration = null;
        }
        // Must follow setContentView, since it looks up the OTP field and button in that layout.
        initViews();
    }

    // Rebuilds the registration from the stored values when none was passed in
    public final void ensureRegistration() {
        // A registration passed through the intent is kept as is; otherwise every field is read
        // from userStore, so initViews must already have run.
        if (registration != null) return;
        registration = new Register();
        registration.setImei(userStore.getRegisteredImei());
        registration.setUserName(userStore.getRegisteredName());
        // The mobile number slot is filled from the stored server user id, the value validateOtp
        // later sends as the mobile number.
        registration.setMobileNo(userStore.getServerUserId());
        registration.setStatus(userStore.getRegistrationStatus());
        registration.setEmail(userStore.getRegisteredEmail());
        registration.setPassword(userStore.getRegisteredPassword());
        registration.setCountry(userStore.getRegisteredCountry());
        registration.setState(userStore.getRegisteredState());
        registration.setIdentifier_hashcode(userStore.getBlank());
    }

    public final void finalizeRegistration() {
        // Runs only after a successful OTP check. The background step sends the stored device
        // unique id, the server user id and the code "241" to SyncRepository; an empty device id
        // skips the call, leaving succeeded false.
        new AsyncTask<Void, Void, String>() {
            public ProgressDialog progressDialog;
            public Exception exception;
            public boolean succeeded;
            public String status = "", code = "";

            @Override
            public String doInBackground(Void... voids) {

                try {
                    status = userStore.getDeviceUniqueId();
                    if (!status.equalsIgnoreCase("")) {
                        code = "241";
                        succeeded = new SyncRepository(getApplicationContext()).registerDeviceId(status, "" + userStore.getServerUserId(), code);
                    }
                } catch (Exception e) {
                    exception = e;
                    ErrorLogger.log(e);
                }
                return "";
            }

            @Override
            public void onPostExecute(String s) {

                progressDialog.cancel();
                // The device id is saved as registered, and the toast shown, only when no
                // exception occurred and the server call succeeded.
                if (exception == null && succeeded) {
                    userStore.saveDeviceUniqueId(status, true);
                    Toast.makeText(getApplicationContext(), "DeviceID Registered Server", Toast.LENGTH_LONG).show();
                }
                // Navigation happens whatever the outcome, so a failed device-id call still moves
                // the user to FirstScreenActivity; the id is just not saved as registered.
                startActivity(new Intent(ValidateOTP.this, FirstScreenActivity.class));
                finish();
            }

            @Override
            public void onPreExecute() {
                // The dialog is not cancelable, so the user cannot leave until onPostExecute
                // cancels it.
                progressDialog = new ProgressDialog(ValidateOTP.this);
                progressDialog.setTitle("Configuring Application");
                progressDialog.setCancelable(false);
                progressDialog.setMessage("OTP Registration success, finalizing registration");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            }
        }.execute(null, null, null);
    }

    /**
     * finish decides whether pressing OK also closes this activity; the OTP failure path passes
     * false so the user can try again.
     */
    public void showAlert(final String msg, final boolean finish) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Registration!");
        builder.setMessage(msg);
        builder.setPositiveButton("OK",
                (dialogInterface, i) -> {
                    if (finish)
                        ValidateOTP.this.finish();
                });
        builder.show();
    }

    public final void showToast(String message, int length) {
        Toast.makeText(this, message, length).show();
    }

    public final void initViews() {
        // Created here, so initViews must run before ensureRegistration or either task reads
        // userStore.
        this.userStore = new AppPreferenceStore(getApplicationContext());
        this.otpField = (EditText) findViewById(R.id.otp_validate);
        this.validateButton = (Button) findViewById(R.id.otp_validate_button);
        ViewStyler.applyDefaultEditTextColors(this.getApplicationContext(), this.otpField);
        ViewStyler.applyDefaultButtonStyle(this.getApplicationContext(), this.validateButton);
    }

    public void validateOTPWithoutDetect(View v) {
        // Button handler. An empty entry marks the field with an error and sends nothing;
        // otherwise the network is checked before the task starts.
        final String otp = otpField.getText().toString();

        // Called before the empty check so registration is non-null both for setOtp and for the
        // task that reads it.
        ensureRegistration();
        if (otp.equalsIgnoreCase("")) {
            otpField.setError(getResources().getString(R.string.otp_not_provided_error_msg));
            otpField.requestFocus();
        } else {
            registration.setOtp(otp);
            if (NetworkUtil.isConnected(this)) {
                new OtpValidationTask().execute();
            } else {
                NetworkUtil.showNoConnectionMessage(this);
            }
        }
    }

    public class OtpValidationTask extends AsyncTask<String, Void, String> {
        public ProgressDialog progressDialog;

        @Override
        public String doInBackground(String... prams) {
            ResponseMap<String, String> response = null;
            try {
                int deviceType = Integer.parseInt("241");
                SyncRepository syncRepository = new SyncRepository(getApplicationContext());
                // The three response fields are joined as STATUS#MESSAGE#GCM, for example
                // "0#Verified#token"; any exception returns its message instead, which may be
                // null.
                response = syncRepository.validateOtp(registration.getMobileNo(), registration.getOtp(), registration.getImei(), deviceType, registration.getIdentifier_hashcode());
                return response.get("STATUS").concat("#").concat(response.get("MESSAGE")).concat("#").concat(response.get("GCM"));
            } catch (Exception e) {
                return e.getMessage();
            }
        }

        @Override
        public void onPostExecute(String pResult) {
            // Cancelled inside a try so a failure here does not stop the result from being
            // handled.
            try {
                progressDialog.cancel();
            } catch (Exception e) {
//                  ignore
            }

            // A null result comes only from an exception that carried no message.
            if (pResult == null) {
                Toast.makeText(getApplicationContext(), "Connectivity error : unable to validate otp, Try after some time",
                        Toast.LENGTH_LONG).show();

            } else {
                // Tracing "0#Verified#token" gives ["0","Verified","token"]: the message is
                // toasted and status "0" counts as success. An exception message such as "timeout"
                // splits into one element, so no toast or alert appears and nothing is saved. A
                // MESSAGE containing '#' splits further, and only the first two pieces are read.
                String[] resultArray = pResult.split("#");
                if (resultArray.length > 1) {
                    showToast(resultArray[1], Toast.LENGTH_SHORT);
                }
                if (resultArray[0].equalsIgnoreCase("0")) {
                    registration.setStatus("Verified");
                    // Persists the details with the new Verified status before the device id is
                    // registered.
                    userStore.saveRegistration(registration.getUserName(), registration.getMobileNo(),
                            registration.getImei(), registration.getStatus(), registration.getEmail(),
                            registration.getPassword(), registration.getCountry(), registration.getState(), "");
                    finalizeRegistration();
                } else {
                    if (resultArray.length > 1) {
                        // A failure status with a message opens the alert and keeps the activity
                        // open so another OTP can be entered.
                        showAlert(resultArray[1], false);
                    }
                }
            }
        }

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(ValidateOTP.this);
            progressDialog.setTitle("OTP Validation");
            progressDialog.setCancelable(false);
            // registration is already set here, because validateOTPWithoutDetect calls
            // ensureRegistration and setOtp before starting the task.
            progressDialog.setMessage("Validating OTP : " + registration.getOtp());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
    }
}
