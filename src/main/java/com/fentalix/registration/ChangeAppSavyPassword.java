/*
 * Lets a user set a new password in one of two modes chosen by the ACTION_TYPE intent extra. In
 * CHANGEPASSWORD mode the mobile number and category come from the stored profile. With any other
 * value the mobile number comes from a mobileNo extra; ForgotAppSavyPassword starts this screen
 * with FORGOTPASSWORD. onCreate binds the views, and configureForm then hides the old-password
 * field unless it is needed. getOtp checks the new password pair and asks LoginApi for an OTP,
 * while resetPassword validates the whole form and sends the reset request. Server replies come
 * back through the AppSavyCallback methods, are parsed into a flat map by task code, and are
 * routed to the forgot or reset handlers, which show messages or dialogs.
 */
package com.fentalix.registration;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import unnamed.UserProfile;

/**
 * This activity :
 * 1. Change Password : will let the User change his password
 * 2. During Forgot Password : will let the User change to new password bypassing old password using OTP sent from forgot
 */
public class ChangeAppSavyPassword extends BaseActivity implements AppSavyCallback {

    public EditText newPasswordEditText, retypePasswordEditText, otpEditText, oldPasswordEditText;
    public Button getOtpButton, resetButton;
    public TextView headingView;
    public LinearLayout otpLayout;
    /**
     * Read from the profile only in CHANGEPASSWORD mode and left at 0 otherwise. A value of 2
     * hides the old-password field, and when the reset request is built, 1 is sent as "U" and
     * every other value as "V".
     */
    public int category;
    /**
     * Snapshots of the form taken on each getOtp or submit; mobileNo is fixed once in onCreate.
     */
    public String mobileNo, password, oldPassword, otp, actionType;
    public AppPreferenceStore userSession;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_app_savy_password);

        userSession = new AppPreferenceStore(getApplicationContext());
        // Needs the intent to carry extras, because getString is called on the returned Bundle. A
        // missing ACTION_TYPE key falls back to empty, which selects the non-CHANGEPASSWORD branch
        // below.
        actionType = getIntent().getExtras().getString("ACTION_TYPE", "");
        UserProfile userProfile = userSession.getProfile();

        // Case-insensitive match, so "changepassword" selects this branch too.
        if (actionType.equalsIgnoreCase("CHANGEPASSWORD")) {
            category = userProfile.getCategory();
            mobileNo = userProfile.getMobileNo();
        } else {
            // In this branch category stays at its default 0, so submitChangePassword later sends
            // CATEGORY "V".
            mobileNo = getIntent().getExtras().getString("mobileNo", "");
        }
        headingView = (TextView) findViewById(R.id.headingChange);
        newPasswordEditText = (EditText) findViewById(R.id.newPasswordEditText);
        oldPasswordEditText = (EditText) findViewById(R.id.oldPassword);
        retypePasswordEditText = (EditText) findViewById(R.id.retypeNewPasswordEditText);
        otpEditText = (EditText) findViewById(R.id.otpForPassword);

        getOtpButton = (Button) findViewById(R.id.getOtp);
        resetButton = (Button) findViewById(R.id.resetPassword);
        otpLayout = (LinearLayout) findViewById(R.id.otpLayout);
        // Must run after the findViewById calls above, since configureForm writes to headingView,
        // resetButton and oldPasswordEditText.
        configureForm();
    }

    /**
     * Shows the old-password field only in CHANGEPASSWORD mode for a category other than 2; in
     * every other case the field is hidden. submitChangePassword checks that visibility to decide
     * whether the old password is validated.
     */
    public final void configureForm() {
        if (actionType.equalsIgnoreCase("CHANGEPASSWORD")) {
            headingView.setText("CHANGE PASSWORD");
            resetButton.setText("CHANGE PASSWORD");
            if (category == 2) {
                oldPasswordEditText.setVisibility(View.GONE);
            }
        } else
            oldPasswordEditText.setVisibility(View.GONE);
    }

    /**
     * Button handler that checks only the new and retyped passwords, not the OTP or the old
     * password. It then builds the OTP request from the stored profile rather than from the form,
     * so the login, mobile, email and security data sent are the profile's.
     */
    public void getOtp(View view) {
        password = newPasswordEditText.getText().toString();
        String retypePass = retypePasswordEditText.getText().toString();
        otp = otpEditText.getText().toString();
        View focusView = null;
        String message = "";

        // Checks run in order and the first failure wins. For example, "abc" passes the empty
        // check but gets validatePassword's length message, so the retype field is never examined.
        if (password.equals("")) {
            focusView = newPasswordEditText;
            message = "Password in Mandatory";

        } else if (!validatePassword(password).equalsIgnoreCase(""))  {
            focusView = newPasswordEditText;
            message = validatePassword(password);

        } else if (retypePass.equalsIgnoreCase(""))  {
            focusView = retypePasswordEditText;
            message = "Retype Password";

        } else if (!retypePass.equals(password))  {
            focusView = retypePasswordEditText;
            message = "Password Mismatch";
        }

        // Every branch above that sets message also sets focusView, so focusView is non-null here.
        if (!message.equalsIgnoreCase("")) {
            focusView.requestFocus();
            new ErrorNotifier().showMessage(getApplicationContext(), getOtpButton, message);
            return;
        }

        Map<String, Object> request = new HashMap<String, Object>();

        AppPreferenceStore prefs = new AppPreferenceStore(getApplicationContext());
        UserProfile userProfile = prefs.getProfile();
        request.put("APPSAVYLOGIN", userProfile.getAppSavyLogin());
        request.put("MOBILENO", userProfile.getMobileNo());
        request.put("EMAILID", userProfile.getEmailId());
        request.put("QUESTIONID", userProfile.getQuestionId());
        request.put("ANSWER", userProfile.getAnswer());
        request.put("TYPE", actionType);

        if (NetworkUtil.isConnected(ChangeAppSavyPassword.this)) {
            // Replaces the QUESTIONID value put above with its String.valueOf form.
            request.put("QUESTIONID", String.valueOf(userProfile.getQuestionId()));

            requestOtp(request, prefs.getRegToken(), userProfile.getAppSavyLogin());
        } else {
            new ErrorNotifier().showMessage(ChangeAppSavyPassword.this, newPasswordEditText, "Please Check Your Network Connection");
        }
    }

    /**
     * Hands the request to LoginApi.forgotPassword with this activity as callback. This activity
     * handles the reply in onResponse or onError under task code FORGOT_PASSWORDA.
     */
    public final void requestOtp(Map<String, Object> request, String appsavyKey, String sessionToken) {
        LoginApi.forgotPassword(this, request, sessionToken, appsavyKey);

    }

    /**
     * Validate password with regular expression
     *
     * @param password password for validation
     * @return an error message, or an empty string for a valid password
     */
    public static String validatePassword(final String password) {

        // Rules are tested in a fixed order and only the first failing rule's message is returned.
        // For example, "abcdefgh" is long enough and has letters but no capital, so the
        // capital-letter message is returned although the special-character and digit rules also
        // fail. "Abcdef@1" passes every rule and yields "".
        if (password.length() < 8) {
            return "Password is less than 8 character";
        }

        // Each pattern is wrapped in .* because matches() must cover the whole string. A password
        // with no letters gets this message rather than the capital-letter one.
        if (!password.matches(".*[a-zA-Z]+.*")) {
            return "password must contain at least one Alphabet character";
        }

        if (!password.matches(".*[A-Z]+.*")) {
            return "password must contain at least one Capital Alphabet character";
        }

        // Only @ # $ % ^ & + = count as special; "Abcdefg!1" still fails here because ! is not in
        // the set.
        if (!password.matches(".*[@#$%^&+=]+.*")) {
            return "password must contain at least one Special character";
        }

        if (!password.matches(".*[0-9]+.*")) {
            return "password must contain at least one digit character";
        }

        return "";
    }

    /**
     * Validates the whole form in a fixed order and then sends the reset request. The visibility
     * of the old-password field and of the OTP layout decides whether those inputs are checked, so
     * hidden inputs never block submission. An empty new password has no separate check; it fails
     * validatePassword's length rule.
     */
    public final void submitChangePassword() {

        password = newPasswordEditText.getText().toString();
        String retypePass = retypePasswordEditText.getText().toString();
        otp = otpEditText.getText().toString();
        oldPassword = oldPasswordEditText.getText().toString();

        View focusView = null;
        String message = "";

        if (oldPasswordEditText.getVisibility() == View.VISIBLE && oldPassword.equalsIgnoreCase("")) {
            focusView = oldPasswordEditText;
            message = "Current Password is Mandatory";
        } else if (oldPasswordEditText.getVisibility() == View.VISIBLE && oldPasswordEditText.length() < 6) {
            focusView = oldPasswordEditText;
            message = "Password must be 6 character";
        } else if (!validatePassword(password).equalsIgnoreCase("")) {
            focusView = newPasswordEditText;
            message = validatePassword(password);

        } else if (retypePass.equalsIgnoreCase("")) {
            focusView = retypePasswordEditText;
            message = "Retype Password";

        } else if (!retypePass.equals(password)) {
            focusView = retypePasswordEditText;
            message = "Password Mismatch";
        } else if (otpLayout.getVisibility() == View.VISIBLE && otp.equals("")) {
            focusView = otpEditText;
            message = "Otp in Mandatory";
        } else if (otpLayout.getVisibility() == View.VISIBLE && otp.length() != 6) {
            focusView = otpEditText;
            message = "Password must be 6 character";
        }

        // Unlike getOtp, the error is shown without moving focus to the offending field.
        if (!message.equalsIgnoreCase("")) {
            new ErrorNotifier().showMessage(focusView.getContext(), focusView, message);
        } else {
            if (NetworkUtil.isConnected(ChangeAppSavyPassword.this)) {
                Map<String, Object> request = new HashMap<String, Object>();
                request.put("MOBILENO", mobileNo);
                request.put("PASSWORD", password);
                request.put("OTP", otp);
                request.put("OLDPASSWORD", oldPassword);
                // Category 1 maps to "U"; 0 (the forgot-password mode), 2 and any other value map
                // to "V".
                request.put("CATEGORY", category == 1 ? "U" : "V");
                request.put("TYPE", actionType);
                request.put("IDENTIFIER_HASHCODE", userSession.getBlank());
                // The reply is handled in onResponse or onError under task code RESET_PASSWORDA.
                sendChangeRequest(request, userSession.getServerUserId(), userSession.getRegToken());
            } else {
                new ErrorNotifier().showMessage(ChangeAppSavyPassword.this, newPasswordEditText, "Please Check Your Network Connection");
            }

        }
    }

    public final void sendChangeRequest(Map<String, Object> request, String appsavyKey, String sessionToken) {
        LoginApi.resetPassword(ChangeAppSavyPassword.this, request, appsavyKey, sessionToken);
    }

    /**
     * Dispatches by task code, compared case-insensitively, and ignores any other code. When
     * parsing throws, the exception goes to the same handler with a null map, so it is reported
     * like a transport failure.
     */
    @Override
    public void onResponse(String taskCode, String response) {
        ProjectXmlParser xmlParser = new ProjectXmlParser();
        if (taskCode.equalsIgnoreCase("FORGOT_PASSWORDA")) {
            try {
                ResponseMap<String, String> responseMap = xmlParser.parseFlatMap(response);
                handleForgotResponse(responseMap, null);
            } catch (Exception e) {
                handleForgotResponse(null, e);
            }
        } else if (taskCode.equalsIgnoreCase("RESET_PASSWORDA")) {
            try {
                ResponseMap<String, String> responseMap = xmlParser.parseFlatMap(response);
                handleResetResponse(responseMap, null);
            } catch (Exception e) {
                handleResetResponse(null, e);
            }
        }
    }

    @Override
    public void onFormEvent(String taskCode, String serverMessage, String nID) {

    }

    /**
     * Sends transport failures through the same handlers that parse failures use.
     */
    @Override
    public void onError(String taskCode, Throwable failure) {
        if (taskCode.equalsIgnoreCase("FORGOT_PASSWORDA")) {
            handleForgotResponse(null, failure);
        } else if (taskCode.equalsIgnoreCase("RESET_PASSWORDA")) {
            handleResetResponse(null, failure);
        }
    }

    /**
     * Handles the response of the OTP request
     *
     * @param failure failure
     */
    public final void handleForgotResponse(ResponseMap<String, String> result, Throwable failure) {
        // A failure takes precedence over the result. When both are null, nothing is shown.
        if (failure != null) {
            new ErrorNotifier().showMessage(getApplicationContext(), oldPasswordEditText, "Request not processed : "
                    + failure.getMessage());
        } else if (result != null) {
            String message = result.get("MESSAGE");
            // failure is always null in this branch, so handleOtpResponse takes its message path.
            handleOtpResponse(message, failure);
        }

    }

    /**
     * Handles the OTP response
     *
     * @param failure failure
     */
    public final void handleOtpResponse(String message, Throwable failure) {
        ErrorNotifier notifier = new ErrorNotifier();
        if (failure != null) {
            new ErrorNotifier().showMessage(getApplicationContext(), oldPasswordEditText, "Request not processed : "
                    + getString(R.string.error_communication));
        } else {
            // Success is recognised only by the substring "OTP SEND" in the server message. On
            // success the OTP button is disabled, so a second OTP cannot be requested from this
            // screen.
            if (message.contains("OTP SEND")) {
                notifier.showMessage(ChangeAppSavyPassword.this, getOtpButton, "OTP Sent To Your Registered Mobile No.");
                getOtpButton.setEnabled(false);
            } else {
                notifier.showMessage(ChangeAppSavyPassword.this, getOtpButton, "Error in Sending Otp");
            }
        }
    }

    /**
     * handle the password reset response from the server
     *
     * @param result  Response from the Server
     * @param failure failure
     */
    public final void handleResetResponse(ResponseMap<String, String> result, Throwable failure) {
        if (failure != null) {
            new ErrorNotifier().showMessage(getApplicationContext(), oldPasswordEditText, "Request not processed : "
                    + failure.getMessage());
        } else if (result != null) {
            String status = result.get("STATUS");
            String message = result.get("MESSAGE");
            // Prefers RESULTMESSAGE whenever that key is present, even if its value is empty, and
            // otherwise falls back to MESSAGE.
            String resultMessage = result.containsKey("RESULTMESSAGE") ?
                    result.get("RESULTMESSAGE") : message;
            showResetResult(status, resultMessage);
        }
    }

    public final void showResetResult(String resultCode, String message) {

        // Only status "4" counts as success; any other status, including a different string, shows
        // the failure dialog.
        if (resultCode.equalsIgnoreCase("4")) {
            new ErrorNotifier().showSuccessDialog(ChangeAppSavyPassword.this
                    , "Password Reset/Change!", message);
        } else {
            new ErrorNotifier().showFailureDialog(ChangeAppSavyPassword.this
                    , "Password Reset/Change! Fail", message, true);

        }
    }

    /**
     * Click handler bound from the layout; the work is done in submitChangePassword.
     */
    public void resetPassword(View view) {
        submitChangePassword();
    }
}
