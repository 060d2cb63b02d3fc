/*
 * Shows the signed-in user's profile and lets the user edit name, mobile and email; a separate
 * flow changes the mobile number through OTP verification. onCreate reads the cached profile and
 * ids from AppPreferenceStore, fills the form, and asks LoginApi for a fresh profile. LoginApi
 * reports back through the AppSavyCallback methods onResponse and onError, which pick a handle*
 * method by request name. Each request first shows progressHelper, and those callbacks dismiss it.
 * Editing runs in order: EDIT enables the fields, and leaving the mobile field may trigger an OTP
 * request. UPDATE validates the form, stores the map in pendingProfileData and sends it, and the
 * update reply copies that map into profileBean and the session.
 */
package com.fentalix.registration;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.fentalix.ATTENDANCE.R;
import com.fentalix.datadesignstudio.FirstScreenActivity;

import java.util.HashMap;
import java.util.Map;

import dmax.dialog.SpotsDialog;

import unnamed.AppPreferenceStore;
import unnamed.AppSavyCallback;
import unnamed.BaseActivity;
import unnamed.ErrorLogger;
import unnamed.ErrorNotifier;
import unnamed.LoadingDialog;
import unnamed.LoginApi;
import unnamed.NetworkUtil;
import unnamed.ProjectXmlParser;
import unnamed.ResponseMap;
import unnamed.UserProfile;

/**
 * Every LoginApi call passes this activity as the callback, so replies for all request kinds
 * arrive in the same onResponse and onError.
 */
public class AppSavyProfileActivity extends BaseActivity implements AppSavyCallback {

    public EditText nameField;
    public EditText mobileField;
    public EditText otpField;
    public EditText emailField;
    /**
     * Holds the OTP returned in MESSAGE of a STATUS 1 OTP reply; submitProfileForm compares the
     * typed OTP against it, ignoring case. It stays empty until such a reply arrives.
     */
    public String expectedOtp = "";
    public TextView appSavyIdView;
    /**
     * Server user id from the session. It is sent as the login id for the profile fetch, mobile
     * check and profile update, and written back into profileBean after an update.
     */
    public String currentLoginId;
    public LoadingDialog progressHelper;
    /**
     * Value of session.getPlantNo(), passed as the last argument of the mobile-check and
     * profile-update requests.
     */
    public String registeredMobile;
    /**
     * Profile shown on screen: first the cached copy from the session, then replaced by a fetched
     * one, and changed in place after a successful update. It is null until one of these sets it.
     */
    public UserProfile profileBean;
    public Button editButton;
    public Button changePasswordButton;
    public String blankValue;
    /**
     * True when the activity is started with the securityQuestionAnswer extra. It hides the name,
     * mobile and email inputs, and a successful update then opens FirstScreenActivity instead of
     * showing a dialog.
     */
    public boolean securityQuestionAnswered;
    public AppPreferenceStore session;
    /**
     * Last map sent by submitProfileForm. handleProfileUpdateResponse reads its values back, so it
     * must be set before sendProfileUpdate is called.
     */
    public Map<String, Object> pendingProfileData = new HashMap<>();
    public AlertDialog customDialog;
    public RadioButton profileChangeRadio;
    public RadioButton mobileChangeRadio;
    public EditText newMobileField;
    public EditText mobileOtpField;
    public Button changeMobileButton;
    /**
     * Number typed in the change-mobile view when GET OTP was pressed; the verify step sends this
     * stored value, not the field's current text.
     */
    public String newMobileNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_savy_profile);
        progressHelper = LoadingDialog.getInstance(this);
        session = new AppPreferenceStore(getApplicationContext());
        currentLoginId = session.getServerUserId();
        registeredMobile = session.getPlantNo();
        blankValue = "";

        profileBean = session.getProfile();
        profileChangeRadio = (RadioButton) findViewById(R.id.profileChangeRadioBtn);
        mobileChangeRadio = (RadioButton) findViewById(R.id.mobileChangeRadioBtn);

        Intent intent = getIntent();
        securityQuestionAnswered = intent.getBooleanExtra("securityQuestionAnswer", false);

        nameField = (EditText) findViewById(R.id.textInputEditTextProfileName);
        mobileField = (EditText) findViewById(R.id.textInputEditTextProfileMobileNo);
        otpField = (EditText) findViewById(R.id.otpForMobile);
        emailField = (EditText) findViewById(R.id.textInputEditTextProfileEmail);

        LinearLayout profileLayout = (LinearLayout) findViewById(R.id.profile_layout);
        LinearLayout changeMobileLayout = (LinearLayout) findViewById(R.id.change_mobileLayout);

        // The two radio buttons switch between the profile layout and the change-mobile layout.
        // Each time the change-mobile layout is shown, setupChangeMobileView runs again, which
        // clears newMobileNumber and binds the button listener anew.
        profileChangeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (profileChangeRadio.isChecked()) {
                    profileLayout.setVisibility(View.VISIBLE);
                    changeMobileLayout.setVisibility(View.GONE);
                } else {
                    delegateSetupChangeMobile(AppSavyProfileActivity.this);
                    profileLayout.setVisibility(View.GONE);
                    changeMobileLayout.setVisibility(View.VISIBLE);
                }
            }

        });
        mobileChangeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mobileChangeRadio.isChecked()) {
                    delegateSetupChangeMobile(AppSavyProfileActivity.this);
                    profileLayout.setVisibility(View.GONE);
                    changeMobileLayout.setVisibility(View.VISIBLE);
                } else {
                    profileLayout.setVisibility(View.VISIBLE);
                    changeMobileLayout.setVisibility(View.GONE);
                }
            }
        });

        appSavyIdView = (TextView) findViewById(R.id.appSavyId);
        editButton = (Button) findViewById(R.id.edit_btn);
        changePasswordButton = (Button) findViewById(R.id.chPass_btn);

        if (securityQuestionAnswered) {
            nameField.setVisibility(View.GONE);
            mobileField.setVisibility(View.GONE);
            emailField.setVisibility(View.GONE);
        }

        // The cached profile fills the form at once, so the form is not blank while the fetch
        // below is in flight.
        if (profileBean != null) {
            populateProfileFields(profileBean);
        }

        // Validation runs when the mobile field loses focus. Example with a saved 1234567890:
        // typing 12345 fails the length check here. Typing 1234567890 again makes
        // validateNewMobileNo return "0" and nothing happens. A different ten-digit number returns
        // "1", and checkMobileAvailable asks the server for an OTP.
        mobileField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // With no profile the old number is empty, so any ten-digit entry counts as a
                    // change.
                    String oldMobile = profileBean != null ? profileBean.getMobileNo() : "";
                    String newMobile = AppSavyProfileActivity.this.mobileField.getText().toString();

                    if (newMobile.length() != 10) {
                        new ErrorNotifier().showMessage(getApplicationContext(), AppSavyProfileActivity.this.mobileField, getString(R.string.invalid_mobile_no));
                        AppSavyProfileActivity.this.mobileField.setEnabled(true);
                        AppSavyProfileActivity.this.mobileField.setFocusable(true);
                        return;
                    }

                    String error = delegateValidateNewMobile(AppSavyProfileActivity.this, oldMobile, newMobile);
                    if (error.equalsIgnoreCase("0")) {
                        return;
                    }
                    if (error.equalsIgnoreCase("1")) {
                        delegateCheckMobile(AppSavyProfileActivity.this, AppSavyProfileActivity.this.mobileField.getText().toString(), AppSavyProfileActivity.this.registeredMobile);
                    } else {
                        new ErrorNotifier().showMessage(AppSavyProfileActivity.this.mobileField.getContext(), AppSavyProfileActivity.this.mobileField, error);
                        AppSavyProfileActivity.this.mobileField.requestFocus();
                    }
                }
            }
        });

        // The fetch runs only when online; otherwise the cached values set above stay on screen.
        if (NetworkUtil.isConnected(this)) {
            fetchProfile();
        } else {
            new ErrorNotifier().showMessage(this, nameField, "Please Check Your Network Connection");
        }

        customDialog = new SpotsDialog(this, R.style.Custom);
    }

    /**
     * Binds the change-mobile inputs and gives the button a two-step role read from its own label.
     * While the label reads GET OTP, a click validates the new number and requests an OTP for it.
     * Once onResponse has relabelled the button UPDATE MOBILE, a click validates the six-character
     * OTP and sends it for verification.
     */
    public final void setupChangeMobileView() {
        // Cleared on every call, so switching the radios away and back discards a number stored
        // earlier.
        newMobileNumber = "";
        newMobileField = findViewById(R.id.newMobileNo);
        mobileOtpField = findViewById(R.id.otpForMobileChange);
        changeMobileButton = (Button) findViewById(R.id.change_mobileBtn);
        progressHelper = LoadingDialog.getInstance(this);

        changeMobileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view) {
                // Both steps need the network, so this check comes before the label is read.
                if (!NetworkUtil.isConnected(AppSavyProfileActivity.this)) {
                    new ErrorNotifier().showMessage(view.getContext(), view, "Please Check Your Network Connection....");
                    return;
                }
                // The label text marks the step; any other label, including UPDATE MOBILE, takes
                // the verify branch.
                if (delegateGetChangeMobileButton(AppSavyProfileActivity.this).getText().toString().equals("GET OTP")) {
                    delegateSetNewMobileNumber(AppSavyProfileActivity.this, delegateGetNewMobileField(AppSavyProfileActivity.this).getText().toString());
                    String newMobileNo = delegateGetNewMobileNumber(AppSavyProfileActivity.this);
                    String message = delegateValidateMobile(AppSavyProfileActivity.this, newMobileNo);
                if (message.equals("1")) {
                    // Sends the user id from profileBean, not currentLoginId, together with the
                    // plant number from the session.
                    delegateSendOtp(AppSavyProfileActivity.this, newMobileNo, profileBean.getUserId(), session.getPlantNo());
                } else {
                    new ErrorNotifier().showMessage(view.getContext(),  view, message);
                    return;
                }
            }
            else {
                    String mobileOtp = delegateGetMobileOtpField(AppSavyProfileActivity.this).getText().toString();
                    String message = delegateValidateOtp(AppSavyProfileActivity.this, mobileOtp);
                    if (message.equals("1")) {
                        String newMobileNo = delegateGetNewMobileNumber(AppSavyProfileActivity.this);
                        // Verifies against the number stored at the GET OTP step.
                        delegateVerifyMobileOtp(AppSavyProfileActivity.this, newMobileNo, profileBean.getUserId(), mobileOtp, session.getPlantNo());
                    } else {
                        new ErrorNotifier().showMessage(view.getContext(), view, message);

                    }
                }
            }

        });
    }

    // Static accessors used by the anonymous listeners.
    public static String delegateGetNewMobileNumber(AppSavyProfileActivity appSavyProfileActivity) {
        return appSavyProfileActivity.newMobileNumber;
    }

    public static EditText delegateGetMobileOtpField(AppSavyProfileActivity appSavyProfileActivity) {
        return appSavyProfileActivity.mobileOtpField;
    }

    public static Button delegateGetChangeMobileButton(AppSavyProfileActivity appSavyProfileActivity) {
        return appSavyProfileActivity.changeMobileButton;
    }

    public static EditText delegateGetNewMobileField(AppSavyProfileActivity appSavyProfileActivity) {
        return appSavyProfileActivity.newMobileField;
    }

    public static void delegateSetNewMobileNumber(AppSavyProfileActivity appSavyProfileActivity, String newMobileNumber) {
        appSavyProfileActivity.newMobileNumber = newMobileNumber;
    }

    public static void delegateSendOtp(AppSavyProfileActivity appSavyProfileActivity, String newMobileNo, String loginId, String registeredMobile) {
        appSavyProfileActivity.sendOtpRequest(newMobileNo, loginId, registeredMobile);
    }

    public static void delegateCheckMobile(AppSavyProfileActivity appSavyProfileActivity, String newMobileNo, String registeredMobile) {
        appSavyProfileActivity.checkMobileAvailable(newMobileNo, registeredMobile);
    }

    public static void delegateSetupChangeMobile(AppSavyProfileActivity appSavyProfileActivity) {
        appSavyProfileActivity.setupChangeMobileView();
    }

    public static String delegateValidateMobile(AppSavyProfileActivity appSavyProfileActivity, String mobile) {
        return appSavyProfileActivity.validateMobileNo(mobile);
    }

    public static String delegateValidateNewMobile(AppSavyProfileActivity appSavyProfileActivity, String oldMobile, String newMobile) {
        return appSavyProfileActivity.validateNewMobileNo(oldMobile, newMobile);
    }

    public static String delegateValidateOtp(AppSavyProfileActivity appSavyProfileActivity, String otp) {
        return appSavyProfileActivity.validateOtp(otp);
    }

    public static void delegateVerifyMobileOtp(AppSavyProfileActivity appSavyProfileActivity, String newMobileNo, String loginId, String otp, String registeredMobile) {
        appSavyProfileActivity.verifyMobileOtp(newMobileNo, loginId, otp, registeredMobile);

    }


    /**
     * Empty or null input is rejected before the platform email pattern is applied.
     */
    public final boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Returns "1" for valid input, otherwise the message to show; callers compare the result
     * against "1". Example: "" gives the blank message, and "12345" gives Invalid Mobile No.
     */
    public final String validateMobileNo(String mobile) {
        if (mobile.equalsIgnoreCase("")) {
            return "Mobile No Can't be blank";
        }
        if (mobile.length() != 10) {
            return "Invalid Mobile No";
        }
        return "1";
    }

    /**
     * Returns "0" when the number is unchanged, so callers can skip further work. It returns "1"
     * for a new ten-digit number, or else an error message. The equality check runs first, so an
     * unchanged number is never reported as invalid, even if it is not ten characters.
     */
    public final String validateNewMobileNo(String registeredMobile, String newMobile) {
        if (registeredMobile.equalsIgnoreCase(newMobile)) {
            return "0";
        }
        if (newMobile.equalsIgnoreCase("")) {
            return "Mobile No Can't be blank";
        }
        if (newMobile.length() != 10) {
            return "Invalid Mobile No";
        }
        return "1";
    }

    /**
     * Same "1"-or-message contract. The OTP must be exactly six characters, and its content is not
     * checked here; for example, "12345" gives the length message.
     */
    public final String validateOtp(String otp) {
        if (otp.equalsIgnoreCase("")) {
            return "OTP Can't be blank";
        }
        if (otp.length() != 6) {
            return "OTP Must be 6 Character Long";
        }
        return "1";
    }

    /**
     * Handles the OTP reply for the profile form's mobile field. STATUS 1 locks the mobile field,
     * shows otpField and keeps MESSAGE as the OTP that submitProfileForm will compare. STATUS 2
     * restores the saved number and shows the server message. Other statuses change nothing.
     */
    public final void handleOtpResponse(ResponseMap<String, String> map, Throwable e) {
        // onResponse and onError pass a null map with an exception, so the error is handled before
        // the map is read.
        if (e != null) {
            new ErrorNotifier().showAlert(this, "ERROR", e.getMessage(), false);
            return;
        }
        if (map.get("STATUS").equals("1")) {
            mobileField.setEnabled(false);
            otpField.setVisibility(View.VISIBLE);
            expectedOtp = map.get("MESSAGE");
            otpField.requestFocus();
            new ErrorNotifier().showAlert(this, "Mobile Number Change", "Please Enter OTP which is sent on Mobile No:" + mobileField.getText() + ". After Disappearing this window", false);
        } else if (map.get("STATUS").equals("2")) {
            mobileField.setText(profileBean.getMobileNo());
            new ErrorNotifier().showAlert(this, "Mobile Validation", map.get("MESSAGE"), false);
        }
    }

    /**
     * The loader shown here is dismissed at the end of onResponse or onError, whatever request
     * name arrives.
     */
    public final void fetchProfile() {
        progressHelper.show("", this);
        LoginApi.getProfile(AppSavyProfileActivity.this, currentLoginId, "", session.getPlantNo());
    }


    /**
     * Acts only when e is null or map is null. A map with RESULTMESSAGE shows that message with a
     * login note and saves registration status NR. Any other map becomes the new profileBean,
     * fills the form, reveals the change-password button and is cached in the session. A null map
     * shows a communication error when e is set, or profile not found otherwise.
     */
    public final void handleProfileResponse(ResponseMap<String, String> map, Throwable e) {
        if (e == null || map == null) {
            if (map != null) {
                if (map.containsKey("RESULTMESSAGE")) {
                    String msg = map.get("RESULTMESSAGE") + ",Redirected for login";
                    showSnackbar(appSavyIdView, msg);
                    session.saveRegistrationStatus("NR");
                    return;
                }
                UserProfile profile = new UserProfile(map);
                profileBean = profile;
                populateProfileFields(profile);
                changePasswordButton.setVisibility(View.VISIBLE);
                session.saveProfile(profile);
            } else {
                new ErrorNotifier().showMessage(getApplicationContext(), nameField,
                        e != null ? getString(R.string.error_communication) : "profile not found");
            }
        }
    }

    /**
     * Used for both the cached and the fetched profile; it overwrites whatever the user has typed.
     */
    public final void populateProfileFields(UserProfile profile) {
        appSavyIdView.setText("User Id : " + profile.getUserId());
        nameField.setText(profile.getName());
        mobileField.setText(profile.getMobileNo());
        emailField.setText(profile.getEmailId());
    }

    public final void sendOtpRequest(String newMobileNo, String loginId, String registeredMobile) {
        progressHelper.show("", this);
        LoginApi.sendUpdateMobileOtp(AppSavyProfileActivity.this, loginId, newMobileNo, registeredMobile);
    }

    /**
     * The first press enables the three inputs and relabels the button UPDATE; every press after
     * that submits, so the button label holds the edit state.
     */
    public final void toggleEditProfile() {
        if (editButton.getText().equals("EDIT")) {
            nameField.setEnabled(true);
            emailField.setEnabled(true);
            mobileField.setEnabled(true);
            editButton.setText("UPDATE");
        } else {
            submitProfileForm();
        }
    }

    /**
     * Checks run in order and stop at the first failure: focus, name, mobile length, email, then
     * OTP.
     */
    public final void submitProfileForm() {
        // If the mobile field still has focus, clearing it fires the focus listener's validation
        // and possible OTP request instead of a submit. The user must then press UPDATE again.
        if (mobileField.isFocused()) {
            mobileField.clearFocus();
            return;
        }

        Map<String, Object> data = new HashMap<>();
        String name = nameField.getText().toString();
        if (name.equalsIgnoreCase("")) {
            new ErrorNotifier().showMessage(getApplicationContext(), otpField, "Name is Mandatory");
            nameField.requestFocus();
            return;
        }

        String mobile = mobileField.getText().toString();
        if (mobile.length() != 10) {
            new ErrorNotifier().showMessage(this, mobileField, getString(R.string.invalid_mobile_no));
            mobileField.requestFocus();
            return;
        }

        String email = emailField.getText().toString();
        // Email is checked only while its field is shown, so with the inputs hidden an empty email
        // passes.
        if (emailField.getVisibility() == View.VISIBLE && !isValidEmail(email)) {
            new ErrorNotifier().showMessage(getApplicationContext(), emailField, "Invalid Email Id");
            emailField.requestFocus();
            return;
        }

        String otp = "";
        // The OTP is compared locally against expectedOtp only when otpField is visible, which
        // handleOtpResponse arranges after a STATUS 1 reply.
        if (otpField.getVisibility() == View.VISIBLE) {
            otp = otpField.getText().toString();
            if (otp.equalsIgnoreCase("")) {
                new ErrorNotifier().showMessage(getApplicationContext(), otpField, "Please Enter OTP");
                otpField.requestFocus();
                return;
            }
            if (!expectedOtp.equalsIgnoreCase(otp)) {
                new ErrorNotifier().showMessage(getApplicationContext(), otpField, "Invalid Otp");
                otpField.requestFocus();
                return;
            }
        }

        // Fixed values fill AADHAARNO, UNIQUEKEY, QUESTIONID and ANSWER. QUESTIONID must stay
        // numeric, because the update reply handler parses it with Integer.parseInt.
        data.put("APPSAVYLOGIN", currentLoginId);
        data.put("NAME", name);
        data.put("MOBILENO", mobile);
        data.put("EMAILID", email);
        data.put("AADHAARNO", "");
        data.put("UNIQUEKEY", "");
        data.put("QUESTIONID", "0");
        data.put("ANSWER", "NA");

        if (NetworkUtil.isConnected(this)) {
            // Saved before sending so the reply handler can copy these values into profileBean.
            pendingProfileData = data;
            sendProfileUpdate(data, currentLoginId, registeredMobile);
        } else {
            new ErrorNotifier().showMessage(this, editButton, "Please Check Your Network Connection");
        }
    }

    public final void sendProfileUpdate(Map<String, Object> data, String appsavyLoginID, String plantNo) {
        progressHelper.show("", this);
        LoginApi.updateProfile(AppSavyProfileActivity.this, data, "", appsavyLoginID, plantNo);
    }

    /**
     * Sends currentLoginId with the new number to request an OTP for the profile form.
     */
    public final void checkMobileAvailable(String newMobileNo, String registeredMobile) {
        progressHelper.show("", this);
        LoginApi.requestMobileOtp(AppSavyProfileActivity.this, currentLoginId, newMobileNo, registeredMobile);
    }

    /**
     * Uses the same e/map condition as the profile handler. RESULTMESSAGE or STATUS 2 shows a
     * failure alert and hides the edit button. Otherwise profileBean, built from the reply if
     * absent, takes the submitted values from pendingProfileData and is saved to the session.
     */
    public final void handleProfileUpdateResponse(ResponseMap<String, String> map, Throwable e) {
        if (e == null || map == null) {
            if (map != null) {
                try {
                    if (map.containsKey("RESULTMESSAGE")) {
                        new ErrorNotifier().showAlert(this, "Profile Updation", "Profile Update Fail, Please contact to admin", false);
                        editButton.setVisibility(View.GONE);
                        return;
                    }

                    if (map.containsKey("STATUS") && map.get("STATUS").equalsIgnoreCase("2")) {
                        new ErrorNotifier().showAlert(this, "Profile Updation", "Update Fail, Error Code 2, Please contact to admin", false);
                        editButton.setVisibility(View.GONE);
                        return;
                    }

                    if (profileBean == null) {
                        profileBean = new UserProfile(map);
                    }
                    profileBean.setUserId(currentLoginId);
                    profileBean.setName(pendingProfileData.get("NAME").toString());
                    profileBean.setMobileNo(pendingProfileData.get("MOBILENO").toString());
                    profileBean.setEmailId(pendingProfileData.get("EMAILID").toString());
                    profileBean.setQuestionId(Integer.parseInt(pendingProfileData.get("QUESTIONID").toString()));
                    profileBean.setAnswer(pendingProfileData.get("ANSWER").toString());
                    profileBean.setUniqueKey(pendingProfileData.get("UNIQUEKEY").toString());
                    profileBean.setAadhaarNo(pendingProfileData.get("AADHAARNO").toString());

                    session.saveProfile(profileBean);

                    // After a security-question flow the user moves on to FirstScreenActivity and
                    // this screen closes; otherwise a success dialog is shown.
                    if (securityQuestionAnswered) {
                        Intent profileIntent = new Intent(this, FirstScreenActivity.class);
                        startActivity(profileIntent);
                        finish();
                    } else {
                        new ErrorNotifier().showInfoDialog(this, "Profile Updation", "Profile Updated Successfully");
                    }
                } catch (Exception ignored) {
                    ErrorLogger.log(ignored);
                }
            } else {
                showSnackbar(editButton, getString(R.string.error_communication));
            }
        }
    }

    /**
     * Click handler for the edit button; it routes to toggleEditProfile.
     */
    public void getProfile(View v) {
        toggleEditProfile();
    }

    /**
     * Passes profileBean, which may be null, as an extra to ContactAdminActivity.
     */
    public void cntAdmin(View v) {
        Intent i = new Intent(getApplicationContext(), ContactAdminActivity.class);
        i.putExtra("profileBean", profileBean);
        startActivity(i);
    }

    public void close(View v) {
        finish();
    }

    /**
     * Opens ChangeAppSavyPassword with ACTION_TYPE set to CHANGEPASSWORD and closes this screen.
     */
    public void reSetPassword(View v) {
        Intent i = new Intent(this, ChangeAppSavyPassword.class);
        i.putExtra("ACTION_TYPE", "CHANGEPASSWORD");
        startActivity(i);
        finish();
    }

    /**
     * Long-duration snackbar anchored to the given view.
     */
    public final void showSnackbar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the action only dismisses the snackbar
                    }
                }).show();
    }

    /**
     * Shows the loader, which onResponse or onError dismisses.
     */
    public final void verifyMobileOtp(String newMobileNo, String loginId, String otp, String registeredMobile) {
        progressHelper.show("", this);
        LoginApi.verifyUpdateMobileOtp(AppSavyProfileActivity.this, loginId, newMobileNo, otp, registeredMobile);
    }

    /**
     * Required by AppSavyCallback; form events are ignored here.
     */
    @Override
    public void onFormEvent(String requestName, String jsonPayload, String requestId) {
    }

    /**
     * Routes a reply by request name. The first chain matches names ignoring case and turns a
     * parse failure into a handler call with a null map and an exception. The second block matches
     * the change-mobile names exactly and only prints a parse failure. The loader is dismissed
     * last in every case, including names that no branch matches.
     */
    @Override
    public void onResponse(String requestName, String jsonPayload) {
        ProjectXmlParser parser = new ProjectXmlParser();

        if (requestName.equalsIgnoreCase("GET_PROFILEA")) {
            try {
                handleProfileResponse(parser.parseFlatMap(jsonPayload), null);
            } catch (Exception e) {
                handleProfileResponse(null, new Exception("error"));
                ErrorLogger.log(e);
            }
        } else if (requestName.equalsIgnoreCase("UPDATE_PROFILEA")) {
            try {
                handleProfileUpdateResponse(parser.parseFlatMap(jsonPayload), null);
            } catch (Exception e) {
                handleProfileUpdateResponse(null, new Exception("error"));
                ErrorLogger.log(e);
            }
        } else if (requestName.equalsIgnoreCase("GET_OTPA")) {
            try {
                handleOtpResponse(parser.parseFlatMap(jsonPayload), null);
            } catch (Exception e) {
                handleOtpResponse(null, new Exception("error"));
                ErrorLogger.log(e);
            }
        }

        try {
            if (requestName.equals("SendUpdateMobileOTP")) {
                ResponseMap<String, String> response = parser.parseFlatMap(jsonPayload);
                if (response.containsKey("STATUS") && response.containsKey("MESSAGE")) {
                    String status = response.get("STATUS");
                    String message = response.get("MESSAGE");
                    // Only the message OTP SEND, ignoring case, advances the flow; relabelling the
                    // button makes the next click take the verify branch in setupChangeMobileView.
                    // Any other message is shown under the new number field. A reply missing
                    // STATUS or MESSAGE changes nothing.
                    if (message != null && message.equalsIgnoreCase("OTP SEND")) {
                        newMobileField.setEnabled(false);
                        mobileOtpField.setVisibility(View.VISIBLE);
                        changeMobileButton.setText("UPDATE MOBILE");
                    } else {
                        new ErrorNotifier().showMessage(newMobileField.getContext(), newMobileField, message);
                    }
                }
            }

            if (requestName.equals("VerifyUpdateMobileOTP")) {
                ResponseMap<String, String> response = parser.parseFlatMap(jsonPayload);
                if (response.containsKey("STATUS") && response.containsKey("MESSAGE")) {
                    String status = response.get("STATUS");
                    String message = response.get("MESSAGE");
                    // STATUS 4 is the only status shown in an info dialog; any other status shows
                    // the server message under the field. Neither path updates profileBean or the
                    // session.
                    if (status != null && status.equals("4")) {
                        new ErrorNotifier().showInfoDialog(this, "Mobile Number Change", message);
                    } else {
                        new ErrorNotifier().showMessage(newMobileField.getContext(), newMobileField, message);
                    }
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        progressHelper.dismiss();

    }

    /**
     * On failure, each request name known to the first chain gets its handler with a null map and
     * an exception, which shows an error. For the change-mobile requests, only the loader is
     * dismissed.
     */
    @Override
    public void onError(String requestName, Throwable t) {
        if (requestName.equalsIgnoreCase("GET_PROFILEA")) {
            handleProfileResponse(null, new Exception("error"));
        } else if (requestName.equalsIgnoreCase("UPDATE_PROFILEA")) {
            handleProfileUpdateResponse(null, new Exception("error"));
        } else if (requestName.equalsIgnoreCase("GET_OTPA")) {
            handleOtpResponse(null, new Exception("error"));
        }
        progressHelper.dismiss();
    }

}
