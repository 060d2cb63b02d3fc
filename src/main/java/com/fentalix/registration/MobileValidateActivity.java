/*
 * Runs the phone-number registration screen. The user enters a 10-digit mobile number, and the
 * server's check reply decides what comes next: OTP entry, a registration form, a block countdown
 * or a jump to login. The OTP can be typed or taken from an SMS caught through the SMS Retriever
 * broadcast. One action button drives every step, and its label ("Next", "Validate" or "Register")
 * picks what handleSubmit does. Server replies come back through onResponse and onError, which
 * route them by action name. Fields such as failedAttempts, userId, imei, otpToken, questionId and
 * the button's tag carry results from one step to the next.
 */
package com.fentalix.registration;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.fentalix.ATTENDANCE.R;
import com.fentalix.datadesignstudio.FirstScreenActivity;
import com.fentalix.java_beans.Register;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import dmax.dialog.SpotsDialog;
import pub.devrel.easypermissions.AppSettingsDialog;

import unnamed.AppLogger;
import unnamed.AppPreferenceStore;
import unnamed.AppSavyCallback;
import unnamed.AppSavyRepository;
import unnamed.BaseActivity;
import unnamed.DeviceIdHelper;
import unnamed.ErrorLogger;
import unnamed.ErrorNotifier;
import unnamed.LoginApi;
import unnamed.NetworkUtil;
import unnamed.PermissionHelper;
import unnamed.ProjectXmlParser;
import unnamed.ResponseMap;
import unnamed.RootChecker;
import unnamed.SettingsHelper;
import unnamed.UserProfile;

/**
 * Implements the server callback interface so replies come back to onResponse and onError. It also
 * takes the permission helper's grant, denial and rationale callbacks.
 */
public class MobileValidateActivity extends BaseActivity implements AppSavyCallback, PermissionHelper.PermissionCallbacks, PermissionHelper.RationaleCallbacks {

    /**
     * Device identifier read before an OTP request and again when the registration form is
     * collected. It is passed to OTP validation and saved with a successful registration, and
     * stays null until the first read.
     */
    public String imei;
    public EditText mobileNoEditText;
    public EditText otpEditText;
    public Button actionButton;
    public AppPreferenceStore userSession;
    /**
     * Passed with the permission request and checked in the denial callbacks, so only this request
     * shows the toast or asks again.
     */
    public static Integer PERMISSION_REQUEST_CODE = 125;

    /**
     * Counts failed OTP validations. Once it reaches 5, a click starts a one-minute block instead
     * of submitting. It resets to 0 after a successful validation or when a block countdown
     * finishes.
     */
    public int failedAttempts;

    /**
     * Set from MESSAGE in a status 6 or 7 check reply, or from USERID after a successful
     * registration. It is the first argument sent to validateOtp and goes into the saved profiles.
     */
    public String userId;
    /**
     * TOKEN from a status 1 or 5 check reply, sent back as OTPTOKEN with the registration form.
     */
    public String otpToken;
    public EditText nameEditText;
    public EditText emailEditText;
    public EditText userNameEditText;
    public EditText passwordEditText;
    public TextView timerText, blockMsgText;
    /**
     * Non-null only while registered on the application context. startCountdown registers it, and
     * the receiver unregisters and clears it after one successful SMS.
     */
    public BroadcastReceiver smsReceiver;
    public IntentFilter smsIntentFilter;
    /**
     * Holds only the most recently started countdown; a received SMS cancels this one.
     */
    public CountDownTimer countDownTimer;
    public Register registerRequest;
    /**
     * Time of the previous back press in milliseconds, used for the press-twice-to-exit rule.
     */
    public long lastBackPressTime;
    public RelativeLayout registerLayout;
    public AlertDialog progressDialog;
    /**
     * Taken from QUESTIONID in a check reply and copied onto every profile built afterwards.
     */
    public int questionId;
    /**
     * Copy of the map sent with the last register request. onRegisterResponse reads the submitted
     * values from it, since the server reply does not carry them.
     */
    private HashMap<String, Object> submittedRegistration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_validate);
        mobileNoEditText = findViewById(R.id.mobile_no_edit_text);

        // The root dialog is asynchronous, so setup goes on while it is shown; choosing Exit
        // finishes the activity later.
        RootChecker rootChecker = new RootChecker(this);
        if (rootChecker.isRooted())
            showRootAlert();

        progressDialog = new SpotsDialog(this, R.style.Custom);
        userSession = new AppPreferenceStore(this);
        // When the store reports an SMS hash key, it is written again with the flag false and the
        // value from SettingsHelper.
        if (userSession.isSmsHashKeyPresent())
        {
            SettingsHelper settingsHelper = new SettingsHelper(this);
            userSession.setSmsHashKey(false,settingsHelper.getValue());
        }

        timerText = findViewById(R.id.timer);
        blockMsgText = findViewById(R.id.blockMsg);
        otpEditText = findViewById(R.id.mobile_no_otp_edit_text);
        actionButton = findViewById(R.id.action_next);
        registerLayout = findViewById(R.id.layout_register);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once five attempts have failed, a click only starts the one-minute block. Its
                // onFinish re-enables the button and resets the count.
                if (failedAttempts < 5) {
                    handleSubmit();
                } else {
                    startCountdown(60000,"block_1_min");
                }
            }
        });
        // Permissions are requested after the views exist, because the denial callbacks show
        // toasts and may ask again.
        requestPermissions();
    }

    /**
     * Starts a countdown that ticks every second, then makes sure the SMS receiver is registered.
     * For the two block actions, every tick disables the button and shows the block message, and
     * onFinish re-enables it and resets failedAttempts. Any other action, "validate" from
     * requestOtp, shows the time left each tick and reports at the end that no OTP arrived,
     * leaving the button as it is.
     */
    public final void startCountdown(long timer, String action) {  // action - block_1_min, block_1_hour, validate

        countDownTimer = new CountDownTimer(timer, 1000) {
            public void onTick(long millisUntilFinished) {
                if (action.equalsIgnoreCase("block_1_min")) {
                    actionButton.setEnabled(false);
                    blockMsgText.setVisibility(View.VISIBLE);
                    timerText.setVisibility(View.GONE);
                    blockMsgText.setText(getString(R.string.user_1_min_blocked));
                } else if (action.equalsIgnoreCase("block_1_hour")) {
                    actionButton.setEnabled(false);
                    blockMsgText.setVisibility(View.VISIBLE);
                    timerText.setVisibility(View.GONE);
                    blockMsgText.setText(getString(R.string.user_1_hour_blocked));
                } else {
                    // Hours, then minutes and seconds with the larger units taken off. For 119500
                    // ms: hours 0, minutes 1 − 0 = 1, seconds 119 − 60 = 59, giving "00:01:59".
                    String hms = String.format(Locale.US, "%02d:%02d:%02d",
                            TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                    String text = "Please Wait " + hms;
                    timerText.setText(text);
                }

            }

            public void onFinish() {
                // A block's end clears the counter, so five more validation failures are allowed
                // before the next one-minute block.
                if (action.equalsIgnoreCase("block_1_hour") || action.equalsIgnoreCase("block_1_min")) {
                    actionButton.setEnabled(true);
                    blockMsgText.setVisibility(View.VISIBLE);
                    blockMsgText.setText("Now you can try again");
                    timerText.setVisibility(View.GONE);
                    failedAttempts = 0;
                } else {
                    // The receiver stays registered after the timeout, so an OTP SMS that arrives
                    // late is still handled.
                    timerText.setText("Time Over! OTP not detected.");
                }
            }
        }.start();
        // The SMS receiver is created and registered, on the application context, only while none
        // is registered, however many countdowns are started.
        if (smsReceiver == null) {
            smsReceiver = new SmsReceiver();
            smsIntentFilter = new IntentFilter();
            smsIntentFilter.addAction("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
            getApplicationContext().registerReceiver(smsReceiver, smsIntentFilter);
        }
    }

    /**
     * Starts the SMS Retriever before anything else, so an OTP SMS sent in reply to the request
     * can be caught. It then starts a two-minute (120000 ms) countdown, which also registers the
     * receiver, shows progress and sends the check. onResponse and onError handle that check under
     * CHECK_MOBILEREGISTRATIONA.
     */
    public final void requestOtp(String mobNo) {
        fetchSettings();
        startCountdown(120000, "validate");
        progressDialog.show();
        LoginApi.checkMobileRegistration(this, mobNo, imei, userSession.getBlank());
    }

    /**
     * Asks Play services to watch for one matching SMS for a limited time. The SMS arrives as an
     * SMS_RETRIEVED broadcast to SmsReceiver. Both listeners are empty, so whether starting
     * succeeded is ignored and typing the OTP remains the fallback.
     */
    public final void fetchSettings() {
        Task<Void> startSmsRetrievalTask = SmsRetriever.getClient(this).startSmsRetriever();
        startSmsRetrievalTask.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }
        });
        startSmsRetrievalTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    public final void showRootAlert() {
        AlertDialog.Builder rootAlert = new AlertDialog.Builder(this);
        rootAlert.setTitle("Root Alert");
        rootAlert.setMessage("You are using rooted device, so your data can be lost.Do you want to proceed ?");

        rootAlert.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                finish();
            }
        });

        rootAlert.setPositiveButton("Agree", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        // Not cancelable, so the user must press Agree or Exit.
        rootAlert.setCancelable(false);
        rootAlert.show();
    }

    public final void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * If any permission was denied with "don't ask again", the user is sent to the app settings
     * dialog. Otherwise, for this screen's request code, a toast is shown and the request repeats,
     * so plain denials loop until the permissions are granted or permanently denied.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (PermissionHelper.somePermissionPermanentlyDenied(this, perms))
            new AppSettingsDialog.Builder(this).build().show();
        else {
            if (requestCode == PERMISSION_REQUEST_CODE) {
                showToast("Permission denied. App will ask permission whenever required");
                requestPermissions();
            }
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
    }

    /**
     * A declined rationale only shows the toast and does not ask again, unlike a plain denial.
     */
    @Override
    public void onRationaleDenied(int requestCode) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            showToast("Permission denied. App will ask permission whenever required");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to PermissionHelper with this activity as the callback target, which
        // leads to the grant or denial methods above.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public final void requestPermissions() {
        // Below Android 6 permissions are granted at install, so nothing is requested there. From
        // Android 13 on, notification permission is added to location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions = new String[]{Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION};
            } else {
                permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
            }
            if (!PermissionHelper.hasPermissions(this, permissions))
                PermissionHelper.requestPermissions(this, "Please grant permission to proceed forward.", PERMISSION_REQUEST_CODE, permissions);
        }
    }

    @Override
    public void onBackPressed() {
        // A second press within 3000 ms exits. The time is updated on every press: presses at 0
        // and 2500 ms exit, while presses at 0 and 3500 ms only show the toast again.
        if (lastBackPressTime + 3000 > System.currentTimeMillis()) {
            super.onBackPressed();
            finish();
        } else {
            Toast.makeText(this, "Press back again to leave the app.", Toast.LENGTH_LONG).show();
        }
        lastBackPressTime = System.currentTimeMillis();
    }

    /**
     * Checks only that the mobile number is present and exactly 10 characters long. Then it needs
     * a network and branches on the button label: "Next" requests an OTP, "Validate" checks the
     * typed OTP, and "Register" sends the form.
     */
    public final void handleSubmit() {
        blockMsgText.setVisibility(View.GONE);
        View focusView = null;
        mobileNoEditText.setError(null);
        String mobileNumber = mobileNoEditText.getText().toString();
        boolean cancel = false;

        if (TextUtils.isEmpty(mobileNumber)) {
            new ErrorNotifier().show(this, mobileNoEditText, "Mobile Number is Required");
            focusView = mobileNoEditText;
            cancel = true;
        } else if (mobileNumber.length() != 10) {
            new ErrorNotifier().show(this, mobileNoEditText, getResources().getString(R.string.invalid_mobile_no));
            focusView = mobileNoEditText;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else if (NetworkUtil.isNetworkAvailable(this)) {
            if (actionButton.getText().toString().equalsIgnoreCase("Next")) {
                // The device id is read before the OTP request and sent with it; without it the
                // request is not made.
                imei = DeviceIdHelper.getDeviceId(getApplicationContext());
                if (imei == null) {
                    new ErrorNotifier().show(getApplicationContext(), focusView, "Declined Imei Access");
                    return;
                }
                requestOtp(mobileNumber);
            } else if (actionButton.getText().toString().equalsIgnoreCase("Validate")) {
                // The OTP must be exactly 6 characters. It is validated against the userId set by
                // a status 6 or 7 check reply, not the typed number.
                String otp = otpEditText.getText().toString();
                if (TextUtils.isEmpty(otp)) {
                    otpEditText.setError(getString(R.string.error_field_required));
                } else if (otp.length() != 6) {
                    otpEditText.setError("otp is not 6 digit long");
                } else {
                    validateOtp(userId, otp, imei);
                }
            } else if (actionButton.getText().toString().equalsIgnoreCase("Register")) {
                // collectRegistrationData returns an empty map when any field fails, so only a
                // complete form is sent. The map is kept so the reply handler can save the values
                // that were submitted.
                HashMap<String, Object> modelMap = collectRegistrationData();
                if(modelMap.size() > 0) {
                    submittedRegistration = modelMap;
                    progressDialog.show();
                    LoginApi.registerUser(this, modelMap, "", "", "");
                }
            }
        } else {
            new ErrorNotifier().show(this, mobileNoEditText, "Please Check Your Network Connection");
        }
    }

    /**
     * Sends the mobile value, OTP and device id to the server with a fixed project id and the
     * stored hash value. The reply arrives under the ValidateOTPA action.
     */
    public final void validateOtp(String mobileNo, String otp, String deviceId) {
        progressDialog.show();
        AppSavyRepository appSavyRepository = new AppSavyRepository(this);
        int projectId = Integer.parseInt("241");
        appSavyRepository.validateOtp(mobileNo, otp, deviceId, projectId, userSession.getBlank());
    }

    @Override
    public void onResponse(String action, String xml) {
        // Routes each reply by action name, ignoring case. Every path ends by hiding the progress
        // dialog, even for actions it does not handle.
        ProjectXmlParser xmlParser = new ProjectXmlParser();

        if (action.equalsIgnoreCase("CHECK_MOBILEREGISTRATIONA")) {
            try {
                ResponseMap<String, String> map = xmlParser.parseSimpleMap(xml);
                onCheckRegistrationResponse(map, null);
            } catch (Exception ex) {
                // An unreadable check reply is passed on as an empty map plus the exception, so
                // the handler shows a communication error.
                onCheckRegistrationResponse(new ResponseMap<>(), ex);
            }
        } else if (action.equalsIgnoreCase("ValidateOTPA")) {
            // If parsing fails, the parse error is passed on to onValidateOtpResponse.
            ResponseMap<String, String> map = new ResponseMap<>();
            Throwable parseError = null;
            try {
                map = xmlParser.parseSimpleMap(xml);
            } catch (Exception ex) {
                parseError = ex;
            }
            onValidateOtpResponse(map, parseError);
        } else if (action.equalsIgnoreCase("REGISTERUSERWITHIMEIAPPSAVYANDOTPA")) {
            // The values submitted with the request are saved. Any exception in parsing or saving
            // is reported as a registration error.
            ResponseMap<String, String> responseMap = new ResponseMap<>();
            try {
                responseMap = xmlParser.parseFlatMap(xml);
                onRegisterResponse(responseMap, submittedRegistration);
            } catch (Exception ex) {
                ErrorLogger.logError(ex);
                new ErrorNotifier().show(getApplicationContext(), userNameEditText, "Error In Registering User");
            }
        }

        // Hidden rather than dismissed so it can be shown again on the next request; onDestroy
        // dismisses it.
        if (progressDialog.isShowing())
            progressDialog.hide();
    }

    /**
     * Button tag 7 comes from a status 7 check reply. It sends the user to FirstScreenActivity and
     * saves a Verified registration locally; any other tag leads to the login activity. A thrown
     * error or STATUS "1" counts as a failed attempt. STATUS "0" resets the count and moves on. A
     * reply with fewer than two entries, or any other status, does nothing.
     */
    public final void onValidateOtpResponse(ResponseMap<String, String> responseMap, Throwable throwable) {
        boolean isProduction = true;
        if (actionButton.getTag() != null && (Integer) actionButton.getTag() == 7)
            isProduction = false;
        if (throwable != null) {
            failedAttempts++;
            new ErrorNotifier().show(getApplicationContext(), mobileNoEditText, "Error in otp validation ");
        } else if (responseMap != null && responseMap.size() >= 2 && responseMap.get("STATUS").equals("1")) {
            failedAttempts++;
            new ErrorNotifier().show(getApplicationContext(), mobileNoEditText, responseMap.get("MESSAGE"));
        } else if (responseMap != null && responseMap.size() >= 2 && responseMap.get("STATUS").equals("0")) {
            failedAttempts = 0;
            // For example, a tag of 6 opens the login activity and a tag of 7 opens
            // FirstScreenActivity.
            Intent intent = new Intent(MobileValidateActivity.this, (isProduction) ? AppSavyLoginActivity.class : FirstScreenActivity.class);
            AppPreferenceStore userSession = new AppPreferenceStore(getApplicationContext());
            UserProfile model = new UserProfile(userId, mobileNoEditText.getText().toString(), true);
            model.setQuestionId(questionId);
            // The profile is both handed to the next activity as an extra and stored in
            // preferences.
            intent.putExtra("profileBean", model);
            userSession.saveProfile(model);
            if(!isProduction) {
                userSession.saveRegistration("", model.getMobileNo(), DeviceIdHelper.getDeviceId(getApplicationContext()),
                        "Verified", "", "", "", "", userId);
                model.setVerified(true);
            }
            startActivity(intent);
            finish();
        }
    }

    /**
     * On STATUS 0 it saves the submitted values together with USERID and TOKEN, stores a profile
     * and opens FirstScreenActivity. Every key read from modelMap is put by
     * collectRegistrationData whenever it returns a non-empty map, and only such maps are sent.
     * Status 4 reports an existing user name; any other status shows a generic error.
     */
    public final void onRegisterResponse(ResponseMap<String, String> responseMap, Map<String, Object> modelMap) {
        // A missing or null STATUS maps to -1 and shows the generic error. A non-numeric STATUS
        // throws here, and the caller reports that exception as a registration error.
        String status = responseMap.get("STATUS");
        if(status == null) status = "-1";
        int statusCode = responseMap.containsKey("STATUS") ? Integer.parseInt(status) : -1;
        if (statusCode == 0) {
            userId = responseMap.get("USERID");

            AppPreferenceStore userSession = new AppPreferenceStore(getApplicationContext());
            userSession.saveRegistration(
                    modelMap.get("USERNAME").toString(),
                    modelMap.get("MOBILENO").toString(),
                    imei, "Verified",
                    modelMap.get("EMAILID").toString(),
                    modelMap.get("PASSWORD").toString(),
                    modelMap.get("COUNTRY").toString(),
                    modelMap.get("STATE").toString(),
                    responseMap.get("USERID"));
            userSession.saveRegToken(responseMap.get("TOKEN"));

            UserProfile userProfile = new UserProfile(userId, modelMap.get("MOBILENO").toString(), true);
            userProfile.setName(modelMap.get("USERNAME").toString());
            userProfile.setEmail(modelMap.get("EMAILID").toString());
            // The profile gets empty country and state, while saveRegistration above gets the
            // map's fixed values.
            userProfile.setCountry("");
            userProfile.setState("");
            userSession.saveProfile(userProfile);
            Intent loginIntent = new Intent(MobileValidateActivity.this, FirstScreenActivity.class);
            startActivity(loginIntent);
            finish();
        } else if (statusCode == 4) {
            new ErrorNotifier().show(getApplicationContext(), userNameEditText, "User Already Exist");
            userNameEditText.requestFocus();
        } else
            new ErrorNotifier().show(getApplicationContext(), userNameEditText, "Error In Registering User");

    }

    /**
     * Sends errors down the same routes as onResponse. For ValidateOTPA the map is null, so only
     * the throwable branch in onValidateOtpResponse runs.
     */
    @Override
    public void onError(String action, Throwable t) {
        if (action.equalsIgnoreCase("CHECK_MOBILEREGISTRATIONA")) {
            onCheckRegistrationResponse(new ResponseMap<>(), t);
        } else if (action.equalsIgnoreCase("ValidateOTPA")) {
            onValidateOtpResponse(null, t);
        } else if (action.equalsIgnoreCase("REGISTERUSERWITHIMEIAPPSAVYANDOTPA")) {
            t.printStackTrace();
            new ErrorNotifier().show(getApplicationContext(), otpEditText, getString(R.string.error_communication));
        }

        if (progressDialog.isShowing())
            progressDialog.hide();
    }

    /**
     * Required by the implemented callback interface; this screen has no use for form events.
     */
    @Override
    public void onFormEvent(String vtoken, String googleToken, String imei) {
    }

    public void onProgress(int progress) {
    }

    /**
     * A reply counts as successful only if it contains STATUS. Without STATUS, RESULTMESSAGE is
     * shown in preference to MESSAGE, and nothing is shown if neither exists. With STATUS, its
     * number chooses the next screen state in the switch below.
     */
    public final void onCheckRegistrationResponse(ResponseMap<String, String> response, Throwable throwable) {
        String result = "fail";
        if (response.containsKey("STATUS"))
            result = "success";

        ErrorNotifier notifier = new ErrorNotifier();

        if (throwable != null) {
            notifier.show(getApplicationContext(), otpEditText, getString(R.string.error_communication));
        } else if (result.equalsIgnoreCase("fail")) {
            if (response.containsKey("RESULTMESSAGE"))
                notifier.show(getApplicationContext(), otpEditText, response.get("RESULTMESSAGE"));
            else if (response.containsKey("MESSAGE"))
                notifier.show(getApplicationContext(), otpEditText, response.get("MESSAGE"));
        } else {
            int statusCode = Integer.parseInt(response.get("STATUS"));
            AppPreferenceStore userSession = new AppPreferenceStore(getApplicationContext());
            // QUESTIONID is read before the switch so any profile built in it carries the value.
            if (response.containsKey("QUESTIONID"))
                questionId = Integer.parseInt(response.get("QUESTIONID"));
            switch (statusCode) {
                // Statuses 0, 2 and 4 only show the server message, as a notice and as a dialog;
                // the screen stays on number entry.
                case 0:
                case 2:
                case 4:
                    notifier.show(getApplicationContext(), mobileNoEditText, response.get("MESSAGE"));
                    notifier.showDialog(mobileNoEditText, response.get("MESSAGE"), "OK");
                    break;

                // Statuses 1 and 5 open the registration form. A null MESSAGE, or one starting
                // with "OPEN REGISTRATION", becomes empty, so the user-name field shows the mobile
                // number instead.
                case 1:
                case 5:
                    otpToken = response.get("TOKEN");
                    String otpMsg = response.get("MESSAGE");
                    if (otpMsg == null || otpMsg.startsWith("OPEN REGISTRATION"))
                        otpMsg = "";
                    showOtpScreen(otpMsg);
                    break;
                // Status 3 skips OTP and goes straight to the login activity with a saved profile
                // built from the current userId.
                case 3:
                    Intent intent = new Intent(MobileValidateActivity.this, AppSavyLoginActivity.class);
                    UserProfile userProfile = new UserProfile(userId, mobileNoEditText.getText().toString(), true);
                    userProfile.setQuestionId(questionId);
                    intent.putExtra("profileBean", userProfile);
                    userSession.saveProfile(userProfile);
                    startActivity(intent);
                    finish();
                    break;
                // Statuses 6 and 7 switch to OTP entry. The tag keeps the status for
                // onValidateOtpResponse. The countdown text is shown only for 6, and the token is
                // stored only for 7.
                case 6:
                case 7:
                    mobileNoEditText.setEnabled(false);
                    if (statusCode == 6)
                        timerText.setVisibility(View.VISIBLE);
                    otpEditText.setVisibility(View.VISIBLE);
                    otpEditText.requestFocus();
                    showKeyboard();
                    actionButton.setText("Validate");
                    actionButton.setTag(statusCode);
                    // The server's MESSAGE becomes the id sent with OTP validation.
                    userId = response.get("MESSAGE");
                    registerRequest = new Register();
                    registerRequest.setMobileNo(userId);
                    if(statusCode == 7) {
                        userSession.saveRegToken(response.get("TOKEN"));
                    }
                    break;
                case 8: // Block User for one hour
                    notifier.show(getApplicationContext(), mobileNoEditText, response.get("MESSAGE"));
                    notifier.showDialog(mobileNoEditText, response.get("MESSAGE"), "OK");
                    // Blocks for 3600000 ms (one hour). Starting this countdown also registers the
                    // SMS receiver if none is registered.
                    startCountdown(3600000, "block_1_hour");
                    break;
                case 9: // Block User for one minute
                    notifier.show(getApplicationContext(), mobileNoEditText, response.get("MESSAGE"));
                    notifier.showDialog(mobileNoEditText, response.get("MESSAGE"), "OK");
                    // Blocks for 60000 ms, the same as the five-failure block in the click
                    // handler.
                    startCountdown(60000, "block_1_min");
                    break;
                case 10:
                    notifier.show(getApplicationContext(), mobileNoEditText, response.get("MESSAGE"));
                    notifier.showDialog(mobileNoEditText, response.get("MESSAGE"), "OK");
                    break;
                // Unknown status codes change nothing.
                default:
                    break;
            }
        }
    }

    /**
     * Opens the keyboard on whichever view has focus, so callers first request focus on the field
     * they want. If nothing has focus, nothing happens.
     */
    public final void showKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if (view != null) {
            try {
                inputMethodManager.showSoftInput(view, 0);
            } catch (Exception e) {
                ErrorLogger.logError(e);
            }
        }
    }

    /**
     * Returns the first run of six consecutive digits, or "" if none. "Code 123456 expires" gives
     * "123456". A longer run such as "1234567" also gives "123456", because find needs no digit
     * boundary.
     */
    public final String extractOtpFromSms(String message) {
        Pattern numberPattern = Pattern.compile("(\\d{6})");
        Matcher matcher = numberPattern.matcher(message);
        if (matcher.find()) {
            return matcher.group(0);
        } else {
            return "";
        }
    }

    /**
     * Shows the registration layout, labels the number the OTP went to and sets the button to
     * "Register". The user-name field gets the server message or else the mobile number. It is
     * locked in both cases, since the lines after the branch disable it regardless.
     */
    public final void showOtpScreen(String serverMessage) {
        TextView textId = findViewById(R.id.textView2);
        EditText userName = findViewById(R.id.dUserName);
        textId.setText("OTP Sent To " + mobileNoEditText.getText());
        if (serverMessage != null && !serverMessage.equalsIgnoreCase("")) {
            userName.setText(serverMessage);
            userName.setEnabled(false);
            userName.setFocusable(false);
        } else
            userName.setText(mobileNoEditText.getText());
        userName.setEnabled(false);
        userName.setFocusable(false);
        mobileNoEditText.setEnabled(false);
        View stateContainer = findViewById(R.id.cnt_state_reg);
        View regUserButton = findViewById(R.id.regUserBtn);
        // The state picker and the separate register button are hidden, so registration goes
        // through the action button.
        stateContainer.setVisibility(View.GONE);
        otpEditText.setVisibility(View.VISIBLE);
        regUserButton.setVisibility(View.GONE);
        actionButton.setText("Register");
        registerLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Unregisters only a receiver that is still registered, since SmsReceiver clears the field
     * after unregistering itself. The dialog is dismissed so its window does not outlive the
     * activity. Any exception is logged rather than thrown from teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (smsReceiver != null)
                getApplicationContext().unregisterReceiver(smsReceiver);
            if(progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            ErrorLogger.logError(ex);
        }
    }

    /**
     * Inner class so it can reach the activity's timer, fields and validateOtp. Only the success
     * status (0) is acted on; other statuses, such as a timeout, are ignored.
     */
    public class SmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if ("com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())) {
                    Bundle extras = intent.getExtras();
                    Status status = null;
                    if (extras != null) {
                        status = (Status) extras.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS");
                    }

                    if (status != null) {
                        switch (status.getStatusCode()) {
                            case 0: // success
                                // Get SMS message contents
                                String message = (String) extras.get("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");

                                // Extract one-time code from the message and complete verification
                                // by sending the code back to your server.
                                countDownTimer.cancel();
                                // The OTP is shown in its field whichever path follows.
                                otpEditText.setText(extractOtpFromSms(message));

                                // Unregistering here means only the first retrieved SMS is used. A
                                // later countdown registers a new receiver.
                                if (smsReceiver != null) {
                                    getApplicationContext().unregisterReceiver(smsReceiver);
                                    smsReceiver = null;
                                }

                                // While the registration form is open, the code only fills the
                                // field and the user submits the form. During OTP entry it
                                // validates immediately with userId and imei.
                                if(actionButton.getText().toString().equalsIgnoreCase("Register")) {
                                    otpEditText.setText(extractOtpFromSms(message));
                                }
                                else {
                                    validateOtp(userId, extractOtpFromSms(message), imei);
                                }
                                break;
                        }
                    }
                }
            } catch (Exception ex) {
                // Any failure while reading the SMS is logged, and the user can still type the
                // OTP.
                AppLogger.log("Exception in SMS detction ", ex);
            }
        }
    }

    /**
     * Looks up the form fields on every call and checks them in order: name, email, user name,
     * password, then OTP. At the first failure it shows that error, focuses the field and returns
     * the empty map. Only when all pass is the map filled, with the name under USERNAME, the
     * user-name field under APPSAVYLOGIN, fixed country, state, source and build id, and the
     * device id read again. For example, the password "abcdefgh" fails the digit rule and gives an
     * empty map.
     */
    public final HashMap<String, Object> collectRegistrationData() {
        nameEditText = findViewById(R.id.nameEditText);
        emailEditText = findViewById(R.id.emailEditText);
        userNameEditText = findViewById(R.id.dUserName);
        passwordEditText = findViewById(R.id.pPassword);

        String name = nameEditText.getText().toString();
        String email = emailEditText.getText().toString();
        String userName = userNameEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        HashMap<String, Object> modelMap = new HashMap<>();

        if (TextUtils.isEmpty(name)) {
            new ErrorNotifier().show(getApplicationContext(), nameEditText, "Name is Required");
            nameEditText.requestFocus();
        } else if (TextUtils.isEmpty(email)) {
            new ErrorNotifier().show(getApplicationContext(), emailEditText, "Email is Required");
            emailEditText.requestFocus();
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            new ErrorNotifier().show(getApplicationContext(), emailEditText, "Entered Email is Invalid");
            emailEditText.requestFocus();
        } else if (TextUtils.isEmpty(userName)) {
            new ErrorNotifier().show(getApplicationContext(), userNameEditText, "User Name is Required");
            userNameEditText.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            new ErrorNotifier().show(getApplicationContext(), passwordEditText, "Password is Required");
            passwordEditText.requestFocus();
        } else if (!validatePassword(password).equalsIgnoreCase("")) {
            new ErrorNotifier().show(getApplicationContext(), passwordEditText, validatePassword(password));
            passwordEditText.requestFocus();
        } else if (!validateOtpInput()) {
            otpEditText.requestFocus();
        } else {
            modelMap.put("USERNAME", name);
            modelMap.put("MOBILENO", mobileNoEditText.getText().toString());
            modelMap.put("PASSWORD", password);
            modelMap.put("EMAILID", email);
            modelMap.put("COUNTRY", "India");
            modelMap.put("STATE", "Delhi");
            modelMap.put("SOURCE", "Android");
            imei = DeviceIdHelper.getDeviceId(getApplicationContext());
            modelMap.put("IMEINO", imei);
            modelMap.put("APPSAVYLOGIN", userName);
            modelMap.put("OTP", otpEditText.getText().toString());
            modelMap.put("OTPTOKEN", otpToken);
            modelMap.put("PROJECTID", Integer.parseInt("241"));
            modelMap.put("IDENTIFIER_HASHCODE", userSession.getBlank());
            modelMap.put("BUILDID", "com.fentalix.ATTENDANCE");
        }
        return modelMap;
    }

    /**
     * Applies the same six-character rule as the Validate step, with its own messages, and returns
     * false on the first failure.
     */
    public final boolean validateOtpInput() {
        String otp = otpEditText.getText().toString();
        if (TextUtils.isEmpty(otp)) {
            new ErrorNotifier().show(getApplicationContext(), otpEditText, "OTP is Mandatory");
            return false;
        } else if (otp.length() != 6) {
            new ErrorNotifier().show(getApplicationContext(), otpEditText, "OTP is not 6 digit long");
            return false;
        }
        return true;
    }

    /**
     * Returns the message for the first rule broken, or "" when the password is valid. The rules
     * are at least 8 characters, an ASCII letter and an ASCII digit. "password" passes length and
     * letters but fails the digit rule; "passw0rd" returns "".
     */
    public static String validatePassword(String password) {
        if (password.length() < 8) {
            return "Password is less than 8 character";
        }
        if (!(password.matches(".*[a-zA-Z]+.*"))) {
            return "password must contain at least Alphabet character";
        }
        if (!(password.matches(".*[0-9]+.*"))) {
            return "password must contain at least one digit character";
        }
        return "";
    }

}
