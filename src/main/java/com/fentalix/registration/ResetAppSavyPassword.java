/*
 * Collects a mobile number, an OTP and a new password and hands them to PasswordResetTask, an
 * AsyncTask. The task's onPostExecute shows the result's text, or else the stored failure's
 * message, as a long toast. onCreate binds the three input fields and reads the access key and
 * session token from AppPreferenceStore into fields.
 */
package com.fentalix.registration;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.fentalix.ATTENDANCE.R;

import org.ksoap2.serialization.SoapObject;

import unnamed.AppPreferenceStore;
import unnamed.BaseActivity;

/**
 * This class will let the user reset the password.
 */

public class ResetAppSavyPassword extends BaseActivity {

    // UI Views
    public TextInputEditText otpEditText, mobileEditText, newPasswordEditText;
    public AppPreferenceStore userSession;
    public String accessKey, sessionToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_app_savy_password);

        otpEditText = (TextInputEditText) findViewById(R.id.otpForPassword);
        newPasswordEditText = (TextInputEditText) findViewById(R.id.newPassword);
        mobileEditText = (TextInputEditText) findViewById(R.id.passResetMobile);

        userSession = new AppPreferenceStore(getApplicationContext());
        accessKey = userSession.getServerUserId();
        sessionToken = userSession.getRegToken();
    }


    public void resetPassword(View view) {
        String mobileNo, newPassword, otp;
        mobileNo = mobileEditText.getText().toString();
        otp = otpEditText.getText().toString();
        newPassword = newPasswordEditText.getText().toString();

        // A new task is created on every tap because an AsyncTask instance can be executed only
        // once.
        new PasswordResetTask(mobileNo, otp, newPassword).execute();
    }


    /**
     * Non-static inner class, so onPostExecute can call the enclosing activity's
     * getApplicationContext.
     */
    public class PasswordResetTask extends AsyncTask<Void, Void, SoapObject> {

        public final String mobileNo, otp, newPassword;
        /**
         * Consulted only when the result is null.
         */
        public Exception failure;

        public PasswordResetTask(String mobileNo, String otp, String password) {
            this.mobileNo = mobileNo;
            this.newPassword = password;
            this.otp = otp;
        }

        @Override
        public SoapObject doInBackground(Void... params) {
            return null;
        }

        @Override
        public void onPostExecute(SoapObject result) {
            // The result takes precedence over failure; when both are null, no toast is shown.
            if (result != null) {
                Toast.makeText(getApplicationContext(), result.toString(), Toast.LENGTH_LONG).show();
            } else if (failure != null) {
                Toast.makeText(getApplicationContext(), failure.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
