/*
 * Starts the forgot-password flow. The user enters an id and a mobile number and, through a
 * spinner, chooses whether the OTP goes to the mobile (flag M) or to an email (flag E).
 * submitForgotForm validates these fields and sends a request through LoginApi.forgotPassword. The
 * reply reaches onResponse or onError and is handled by handleForgotResponse. When the server
 * message contains "OTP SEND", the activity opens ChangeAppSavyPassword in FORGOTPASSWORD mode
 * with the mobile number and closes itself.
 */
package com.fentalix.registration;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.fentalix.ATTENDANCE.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppPreferenceStore;
import unnamed.AppSavyCallback;
import unnamed.BaseActivity;
import unnamed.ErrorNotifier;
import unnamed.LoginApi;
import unnamed.NetworkUtil;
import unnamed.ProjectXmlParser;
import unnamed.ResponseMap;

public class ForgotAppSavyPassword extends BaseActivity implements AppSavyCallback {

    public EditText appSavyIdEditText, emailEditText, mobileEditText;
    public EditText securityAnswerEditText;
    public Spinner questionSpinner, otpOptionSpinner;
    /**
     * contactFlag starts as "M" and is changed only by the OTP-option listener set up in onCreate.
     */
    public String appSavyId, mobileNo, contactFlag = "M", email, securityAnswer;
    public long selectedQuestion;
    public Button getOtpButton, clearFormButton, exitButton;
    public AppPreferenceStore userSession;
    public boolean matchQuestionId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        // Extras are optional here; with none, mobileNo becomes empty and the mobile field stays
        // editable.
        Bundle args = this.getIntent().getExtras();
        if (args != null) {
            mobileNo = args.getString("MobileNo", "");
            matchQuestionId = args.getBoolean("matchQuestionId", false);
        } else {
            mobileNo = "";
        }

        appSavyIdEditText = (EditText) findViewById(R.id.forgotAppSavyId);
        mobileEditText = (EditText) findViewById(R.id.forgotAppSavyMobile);
        emailEditText = (EditText) findViewById(R.id.forgotAppSavyEmail);
        securityAnswerEditText = (EditText) findViewById(R.id.forgotSecurityAnswer);
        otpOptionSpinner = (Spinner) findViewById(R.id.otpOption);
        userSession = new AppPreferenceStore(ForgotAppSavyPassword.this);
        questionSpinner = (Spinner) findViewById(R.id.forgotSpinner);
        getOtpButton = (Button) findViewById(R.id.getOtpButton);
        clearFormButton = (Button) findViewById(R.id.clearForm);
        exitButton = (Button) findViewById(R.id.exitBtn);
        // A number supplied by the caller is shown and locked, so the submitted mobile matches it.
        if (mobileNo != null && !mobileNo.equalsIgnoreCase("")) {
            mobileEditText.setText(mobileNo);
            mobileEditText.setEnabled(false);
        }

        otpOptionSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Position 1 selects email delivery and reveals the email field; every
                        // other position selects mobile and hides it. Hiding does not clear the
                        // text, but the email is only validated and sent when the flag is "E".
                        if (position == 1) {
                            contactFlag = "E";
                            emailEditText.setVisibility(View.VISIBLE);
                        } else {
                            contactFlag = "M";
                            emailEditText.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                }
        );
    }

    /**
     * it's clear the form
     *
     * @param view view
     */
    public void clearEntry(View view) {
        // Leaves the mobile field and the OTP option untouched, so a caller-supplied locked number
        // survives a clear.
        appSavyIdEditText.setText("");
        emailEditText.setText("");
        questionSpinner.setSelection(0);
        securityAnswerEditText.setText("");
        appSavyIdEditText.requestFocus();
    }

    /**
     * Get the OTP
     *
     * @param view view
     */
    public void getOtp(View view) {
        submitForgotForm();
    }

    /**
     * it's exit the form
     *
     * @param view view
     */
    public void exitForm(View view) {
        finish();
    }

    @Override
    public void onResponse(String taskCode, String response) {
        ProjectXmlParser xmlParser = new ProjectXmlParser();
        if (taskCode.equalsIgnoreCase("FORGOT_PASSWORDA")) {
            try {
                ResponseMap<String, String> responseMap = xmlParser.parseFlatMap(response);
                handleForgotResponse(responseMap, null);
            } catch (Exception e) {
                handleForgotResponse(new ResponseMap<String, String>(), e);
            }
        }
    }

    @Override
    public void onFormEvent(String taskCode, String serverMessage, String nID) {
    }

    @Override
    public void onError(String taskCode, Throwable failure) {
        if (taskCode.equalsIgnoreCase("FORGOT_PASSWORDA")) {
            handleForgotResponse(new ResponseMap<String, String>(), failure);
        }
    }

    public final void sendForgotRequest(Map<String, Object> request, String appSavyLoginId, String sessionToken) {
        LoginApi.forgotPassword(this, request, sessionToken, appSavyLoginId);
    }

    /**
     * Simple method to validate email
     */
    public final boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * While success to submit the form parse the response and make view changes
     */
    public final void handleForgotResponse(ResponseMap<String, String> result, Throwable failure) {
        if (failure != null) {
            // Transport and parse failures both arrive here with an empty map and the exception,
            // and the exception wins.
            new ErrorNotifier().showMessage(getApplicationContext(), mobileEditText, "Request not processed : " + failure.getMessage());
        } else if (result != null) {
            // Success is recognised only by the substring "OTP SEND"; any other message shows the
            // generic validation error. The mobileNo passed on is the value read from the form at
            // submit time.
            if (result.get("MESSAGE").contains("OTP SEND")) {
                Intent i = new Intent(getApplicationContext(), ChangeAppSavyPassword.class);
                i.putExtra("ACTION_TYPE", "FORGOTPASSWORD");
                i.putExtra("mobileNo", mobileNo);
                startActivity(i);
                // Finishing removes this screen from the back stack, so Back from the
                // change-password screen does not return here.
                finish();
            } else {
                new ErrorNotifier().showMessage(getApplicationContext(), mobileEditText, "Error : Provided " +
                        "User-id/Mobile or Email not validated.Please Contact to Admin");
            }

        }
    }

    /**
     * Gathers the data from View and sends the Server
     */
    public final void submitForgotForm() {
        // Reads the fields into instance fields, validates them in order with the first failure
        // winning, then builds and sends the request only when connected.
        String errorMessage = null;
        View errorView = null;

        // Gathers the data from View
        appSavyId = appSavyIdEditText.getText().toString();
        mobileNo = mobileEditText.getText().toString();
        email = emailEditText.getText().toString();
        selectedQuestion = questionSpinner.getSelectedItemPosition();
        securityAnswer = securityAnswerEditText.getText().toString();

        // Check validity of the values
        if (appSavyId.equals("")) {
            errorMessage = "AppSavy Id is Mandatory";
            errorView = appSavyIdEditText;
        } else if (mobileNo.equals("")) {
            errorMessage = "Mobile No is Mandatory";
            errorView = mobileEditText;
        } else if (mobileNo.length() != 10) {
            errorMessage = "Mobile No length must be 10";
            errorView = mobileEditText;

        } else if (contactFlag.equalsIgnoreCase("E") && !isValidEmail(email)) {
            errorMessage = "Email is Invalid";
            errorView = emailEditText;
        }

        if (errorMessage != null) {
            new ErrorNotifier().showMessage(getApplicationContext(), errorView, errorMessage);
        } else {
            if (NetworkUtil.isConnected(ForgotAppSavyPassword.this)) {
                Map<String, Object> request = new HashMap<String, Object>();
                request.put("APPSAVYLOGIN", appSavyId);
                request.put("IDENTIFIER_HASHCODE", userSession.getBlank());
                // CONTACT holds the mobile or the email depending on the flag, and CONTACT_FLAG
                // tells the server which one it is.
                if (contactFlag.equalsIgnoreCase("M")) {
                    request.put("CONTACT", mobileNo);
                } else {
                    request.put("CONTACT", email);
                }
                request.put("CONTACT_FLAG", contactFlag);
                request.put("TYPE", "RESET_PASSWORD");
                request.put("LOGIN_FLAG", "D");
                sendForgotRequest(request, userSession.getRegToken(), appSavyId);

            } else {
                new ErrorNotifier().showMessage(ForgotAppSavyPassword.this, emailEditText, "Please Check Your Network Connection");
            }
        }
    }

}
