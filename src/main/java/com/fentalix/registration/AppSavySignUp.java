/*
 * Runs a two-step sign-up screen: a form whose input is checked locally, then a SOAP registration
 * call, then one-time-password verification. validateForm fills userParams, starts the Play
 * services SMS retriever and registers SmsReceiver; RegisterTask sends those params and, on status
 * 0, stores userId, token and userProfile. It then calls showOtpView to swap the form for the OTP
 * panel and start a countdown. OtpVerifyTask reads userId, token, imei and userProfile, which are
 * shared through fields. It runs when the user submits a code or when SmsReceiver pulls six digits
 * from an incoming SMS, and on success it opens FirstScreenActivity.
 */
package com.fentalix.registration;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.fentalix.ATTENDANCE.R;
import com.fentalix.datadesignstudio.FirstScreenActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import dmax.dialog.SpotsDialog;

import unnamed.AppPreferenceStore;
import unnamed.BaseActivity;
import unnamed.ErrorNotifier;
import unnamed.LoginApi;
import unnamed.DeviceIdHelper;
import unnamed.NetworkUtil;
import unnamed.SettingsHelper;
import unnamed.UserProfile;

public class AppSavySignUp extends BaseActivity {
    /**
     * userId and token are replaced by RegisterTask from the server reply; token starts as the
     * intent extra. imei is set during validateForm. OtpVerifyTask reads all three, so it only has
     * real values after a successful registration.
     */
    private String userId, mobileNo, appSavyId,token,imei;
    private CountDownTimer countDownTimer;
    private LinearLayout otpLayout;
    private TextView statusText;
    private Button registerButton,validateButton;
    /**
     * Built only when registration succeeds; OtpVerifyTask marks it verified and saves it again.
     */
    private UserProfile userProfile;
    private AppPreferenceStore prefs;
    private EditText nameEdit, emailEdit, userNameEdit, passwordEdit,answerEdit,otpEdit;
    private Spinner questionSpinner, countrySpinner,stateSpinner;
    /**
     * Recreated on every validateForm call and filled only when every check passes; it is the
     * request body RegisterTask sends.
     */
    private Map<String, Object> userParams;
    /**
     * Non-null while registered on the application context; it is set to null after each
     * unregister so the receiver is registered at most once and never unregistered twice.
     */
    private BroadcastReceiver smsReceiver;




    /**
     * Background OTP check: doInBackground calls the verify service and keeps any exception in
     * error instead of throwing. onPostExecute, on the UI thread, reports a failure or, when
     * STATUS parses to 0, records the user as verified.
     */
    public class OtpVerifyTask extends AsyncTask<String, Void, SoapObject> {

        private final AlertDialog dialog;
        private HashMap<String, String> response;
        private Exception error;

        OtpVerifyTask() {
            dialog = new SpotsDialog(AppSavySignUp.this, R.style.Custom);
        }

        @Override
        public SoapObject doInBackground(String... params) {
            String otp = params[0];

            try {
                // The project id is parsed from a fixed string and passed unchanged to the
                // service.
                int projectId = Integer.parseInt("241");
                return LoginApi.verifyOtp(userId, otp, imei, projectId, "0", userId, token,prefs.getBlank());
            } catch (final Exception e) {
                error = e;
            }

            return null;
        }

        @Override
        public void onPreExecute() {
            // The window feature must be requested before show(); the transparent background
            // leaves only the spinner visible.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            // Any exception from show() is swallowed, so the task still runs without a visible
            // dialog.
            try {
                dialog.show();
            } catch (Exception ignore) {

            }

        }

        @Override
        public void onPostExecute(SoapObject result) {
            if (dialog.isShowing()) {
                dialog.cancel();
            }
            // A stored exception means result is null; returning here keeps parseSoapToMap from
            // being given a null object.
            if (error != null) {
                new ErrorNotifier().show(getApplicationContext(), otpEdit,
                        AppSavySignUp.this.getString(R.string.error_communication));
                return;
            }

            try {
                response = parseSoapToMap(result);
            } catch (Exception ex) {
                new ErrorNotifier().show(getApplicationContext(), otpEdit,
                        AppSavySignUp.this.getString(R.string.error_communication));
                return;
            }

            // Success needs a STATUS that parses to 0. A missing or non-numeric STATUS yields -1
            // and fails without a message; only a present, non-zero STATUS shows its code, for
            // example "Sign Up Error Code : 3".
            if (response == null || !response.containsKey("STATUS") || getIntValue(response, "STATUS", "inttype") != 0) {
                if (response != null && response.containsKey("STATUS") && getIntValue(response, "STATUS", "") != 0) {
                    new ErrorNotifier().show(getApplicationContext(), otpEdit, "Sign Up Error Code : " + getIntValue(response, "STATUS", ""));
                }
            } else {
                // On success the registration status and the verified profile are saved before
                // leaving, and finish() removes this screen from the back stack.
                AppPreferenceStore pref = new AppPreferenceStore(getApplicationContext());
                pref.saveRegistrationStatus("Verified");
                userProfile.setVerified(true);
                pref.saveProfile(userProfile);
                startActivity(new Intent(AppSavySignUp.this, FirstScreenActivity.class));
                finish();
            }
        }
    }

    /*************************************************
     * RegisterTask
     *************************************************/


    public class RegisterTask extends AsyncTask<Void, Void, String> {

        private final AlertDialog dialog;
        private final Map<String, Object> params;
        private HashMap<String, String> response;
        private Exception error;
        private final String prefix, suffix, extra;

        RegisterTask(Map<String, Object> params, String extra) {
            dialog = new SpotsDialog(AppSavySignUp.this, R.style.Custom);
            this.params = params;
            this.prefix = "";
            this.suffix = "";
            this.extra = extra;
        }

        @Override
        public String doInBackground(Void... params) {
            try {
                // Parsing also runs here, off the UI thread, so a malformed reply also ends in
                // error and "fail"; onPostExecute checks error and not the returned string.
                SoapObject requestResult = LoginApi.registerUser(this.params, this.prefix, this.suffix, this.extra);
                response = parseSoapToMap(requestResult);
                return "success";
            } catch (Exception ex) {
                error = ex;
            }
            return "fail";
        }

        @Override
        public void onPostExecute(String result) {

            if (dialog.isShowing()) {
                dialog.cancel();
            }

            if (error != null) {
                new ErrorNotifier().show(getApplicationContext(), otpEdit, AppSavySignUp.this.getString(R.string.error_communication));
                return;
            }

            int status;
            String errorcode = response.get("STATUS");

            if (errorcode == null) {
                errorcode = "-1";
            }

            // A reply without STATUS counts as -1 and falls into the generic error branch. Status
            // 0 is success and 4 means the login name is already taken.
            status = response.containsKey("STATUS") ?
                    Integer.parseInt(errorcode) :
                    -1;

            if (status == 0) {
                userId = response.get("USERID");
                AppPreferenceStore pref = new AppPreferenceStore(getApplicationContext());
                // The saved registration record combines current field text and spinner values
                // with the USERID and TOKEN from the reply. The token saved here is the one
                // OtpVerifyTask later sends.
                pref.saveRegistration(nameEdit.getText().toString(), mobileNo, imei, "RNF", emailEdit.getText().toString(), passwordEdit.getText().toString(), countrySpinner.getSelectedItem().toString(), stateSpinner.getSelectedItem().toString(), response.get("USERID"));
                token = response.get("TOKEN");
                pref.saveRegToken(token);
                userProfile = new UserProfile(userId, getStringValue(params, "MOBILENO"), false);
                userProfile.setUserName(getStringValue(params, "USERNAME"));
                userProfile.setEmailId(getStringValue(params, "EMAILID"));
                // QUESTIONID was stored as the spinner position Integer; getStringValue turns it
                // into text and it is parsed back here.
                userProfile.setQuestionId(Integer.parseInt(getStringValue(params, "QUESTIONID")));
                userProfile.setAnswer(getStringValue(params, "ANSWER"));
                userProfile.setRemarks("");
                userProfile.setExtraInfo("");
                pref.saveProfile(userProfile);
                // Only this success path switches the screen to OTP entry.
                showOtpView();

            } else if (status == 4) {
                new ErrorNotifier().show(getApplicationContext(), userNameEdit, "User Already Exist");
                userNameEdit.requestFocus();
            } else {
                new ErrorNotifier().show(getApplicationContext(), userNameEdit, "Error In Registering User");
            }
        }

        @Override
        public void onPreExecute() {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            try {
                dialog.show();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns the first rule the password breaks, checked in this order: length, letter, capital,
     * special character from @#$%^&+=, digit. An empty string means it is valid. "abcdefgh" fails
     * the capital rule, "Abcdefgh" fails the special rule, and "Abcdef@1" passes.
     */
    public static String validatePassword(String pass) {
        String err = "";
        if (pass.length() < 8) {
            return "Password is less than 8 character";
        }

        if (!pass.matches(".*[a-zA-Z]+.*")) return "password must contain at least one Alphabet character";

        if (!pass.matches(".*[A-Z]+.*")) return "password must contain at least one Capital Alphabet character";
        if (!pass.matches(".*[@#$%^&+=]+.*")) return "password must contain at least one Special character";

        if (!pass.matches(".*[0-9]+.*")) return "password must contain at least one digit character";
        return err;
    }

    /**
     * Flattens the first child of the SOAP reply into a name-to-text map. ksoap prints an empty
     * element as "anyType{}", and that is stored as "". A repeated property name keeps the last
     * value.
     */
    private HashMap<String, String> parseSoapToMap(SoapObject soapObject) {
        HashMap<String, String> map = new HashMap<>();
        SoapObject resultObject = (SoapObject) soapObject.getProperty(0);

        for (int i = 0; i < resultObject.getPropertyCount(); i++) {

            PropertyInfo property = new PropertyInfo();
            resultObject.getPropertyInfo(i, property);

            map.put(property.getName(), property.getValue().toString().equalsIgnoreCase("anyType{}") ? ""
                    : property.getValue().toString());
        }

        return map;
    }

    /**
     * Returns -1 when the key is absent or its text is not an integer; for example "12a" gives -1
     * and "0" gives 0.
     */
    private int getIntValue(Map<String, String> map, String itemKey, String SPEC) {
        int retInt = -1;
        Object value = map.get(itemKey);

        if (value == null) {
            return retInt;
        }

        try {
            retInt = Integer.parseInt(value.toString());
        } catch (Exception ignored) {
        }

        return retInt;

    }

    /**
     * Returns "" for an absent key, otherwise the value's toString(), so Integer values such as
     * QUESTIONID come back as digits.
     */
    private String getStringValue(Map<String, Object> map, String itemKey) {
        String retStr = "";
        Object value = map.get(itemKey);

        if (value == null) {
            return retStr;
        }

        retStr = value.toString();

        return retStr;

    }

    private boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Hides every form input and shows the OTP panel, so the same screen serves both steps.
     */
    private void showOtpView() {
        nameEdit.setVisibility(View.GONE);
        emailEdit.setVisibility(View.GONE);
        userNameEdit.setVisibility(View.GONE);
        passwordEdit.setVisibility(View.GONE);
        answerEdit.setVisibility(View.GONE);
        registerButton.setVisibility(View.GONE);
        countrySpinner.setVisibility(View.GONE);
        stateSpinner.setVisibility(View.GONE);
        questionSpinner.setVisibility(View.GONE);

        otpLayout.setVisibility(View.VISIBLE);

        // Counts down two minutes in one-second ticks. When the timer finishes it only changes the
        // status text.
        countDownTimer = new CountDownTimer(2 * 60 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Each unit is the remainder after the larger one is removed. For 90000 ms, hours
                // are 0, minutes are 1 - 0 = 1 and seconds are 90 - 60 = 30, giving "Please Wait
                // 00:01:30".
                String time = "Please Wait " + String.format(Locale.US, "%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(
                                TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                statusText.setText(time);
            }

            public void onFinish() {
                statusText.setText("Time Over");
            }
        }.start();

    }

    public void onRegisterClick(View view) {
        if (validateForm()) {
            if (NetworkUtil.isConnected(this)) {
                // validateForm has just rebuilt userParams, and the current token travels as the
                // task's extra argument.
                new RegisterTask(userParams, token).execute();
            } else {
                new ErrorNotifier().show(this, view, "Please Check Your Network Connection");
            }
        }
    }


    private boolean validateForm() {
        // *First check form for invalid or mandatory data

        String personName = nameEdit.getText().toString();
        String emailAddress = emailEdit.getText().toString();
        String userName = userNameEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String securityAnswer = answerEdit.getText().toString();

        // Cleared first so params from an earlier, failed attempt never leak into this one.
        userParams = new HashMap<>();

        // Checks run in the order of the form. The first failure shows its message, usually moves
        // focus to the field and stops, so only one error appears at a time.
        if (TextUtils.isEmpty(personName)) {
            new ErrorNotifier().show(getApplicationContext(), nameEdit, "Name is Required");
            nameEdit.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(emailAddress)) {
            new ErrorNotifier().show(getApplicationContext(), emailEdit, "Email is Required");
            emailEdit.requestFocus();
            return false;
        }

        if (!isValidEmail(emailAddress)) {
            new ErrorNotifier().show(getApplicationContext(), emailEdit, "Entered Email is Invalid");
            emailEdit.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(userName)) {
            new ErrorNotifier().show(getApplicationContext(), userNameEdit, "User Name is Required");
            userNameEdit.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(password)) {
            new ErrorNotifier().show(getApplicationContext(), passwordEdit, "Password is Required");
            passwordEdit.requestFocus();
            return false;
        }

        if (!validatePassword(password).equalsIgnoreCase("")) {
            new ErrorNotifier().show(getApplicationContext(), passwordEdit, validatePassword(password));
            passwordEdit.requestFocus();
            return false;
        }

        // Position 0 of the question spinner counts as no selection.
        if (questionSpinner.getSelectedItemPosition() == 0) {
            new ErrorNotifier().show(getApplicationContext(), questionSpinner, "SecurityQuestion Not Set");
            return false;
        }

        if(TextUtils.isEmpty(securityAnswer)) {
            new ErrorNotifier().show(getApplicationContext(), answerEdit, "Answer is Mandatory");
            answerEdit.requestFocus();
            return false;
        }


        // A state is required only when the country is India, matching the listener in onCreate
        // that shows the state spinner just for India.
        if(countrySpinner.getSelectedItem().toString().equalsIgnoreCase("India")) {
            if (stateSpinner.getSelectedItemPosition()==0) {
                new ErrorNotifier().show(getApplicationContext(), stateSpinner, "State not selected");
                return false;
            }
        }

        userParams.put("USERNAME", personName);
        userParams.put("MOBILENO", mobileNo);
        userParams.put("PASSWORD", password);
        userParams.put("EMAILID", emailAddress);
        userParams.put("COUNTRY", countrySpinner.getSelectedItem().toString());
        // Position 0 is stored as "", otherwise the selected item object itself.
        userParams.put("STATE", stateSpinner.getSelectedItemPosition()==0 ? "":stateSpinner.getSelectedItem());
        userParams.put("SOURCE", "Android");
        // The assignment also stores the device id in the imei field, which RegisterTask saves and
        // OtpVerifyTask sends.
        userParams.put("IMEINO", imei = DeviceIdHelper.getDeviceId((getApplicationContext())));
        userParams.put("APPSAVYLOGIN", userName);
        userParams.put("QUESTIONID", questionSpinner.getSelectedItemPosition());
        userParams.put("ANSWER", securityAnswer);
        userParams.put("IDENTIFIER_HASHCODE",prefs.getBlank());
        // Listening for the SMS starts before the registration request is sent, so a code that
        // arrives quickly is not missed.
        startSmsRetriever();
        if (smsReceiver == null) {
            smsReceiver = new SmsReceiver();
            // set google play service for autofill OTP
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
            // The receiver only accepts broadcasts from senders that hold the Play services SEND
            // permission. It is registered on the application context, so every unregister uses
            // that context too.
            getApplicationContext().registerReceiver(smsReceiver, intentFilter,
                    "com.google.android.gms.auth.api.phone.permission.SEND", null);
        }
        return true;
    }

    /**
     * Consumes only the IME send action, showing a toast; any other action returns false and keeps
     * the default handling.
     */
    private final TextView.OnEditorActionListener editorActionListener=new TextView.OnEditorActionListener(){

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                Toast.makeText(getApplicationContext(),"Handled",Toast.LENGTH_LONG).show();
                handled = true;
            }
            return handled;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_savy_sign_up);


        Intent intent=getIntent();
        mobileNo=intent.getStringExtra("MobileNo");
        token=intent.getStringExtra("Token");
        appSavyId=intent.getStringExtra("appSavyId");
        prefs = new AppPreferenceStore(this);
        // When the store reports the flag, the helper's hash key is written back with the flag set
        // to false.
        if (prefs.isSmsHashKeyPresent()) {
            SettingsHelper helper = new SettingsHelper(this);
            prefs.setSmsHashKey(false, helper.getHashKey());
        }
        statusText=(TextView)findViewById(R.id.textView2);
        otpLayout=(LinearLayout)findViewById(R.id.otpLayout);
        otpEdit=(EditText)findViewById(R.id.otpInputEditText);
        registerButton=(Button)findViewById(R.id.regUserBtn);
        validateButton=(Button)findViewById(R.id.valOtpBtn);
        countrySpinner=(Spinner)findViewById(R.id.cnt);
        stateSpinner=(Spinner)findViewById(R.id.cntStat);
        questionSpinner=(Spinner)findViewById(R.id.sqcurityQuestionProfile);
        nameEdit = (EditText) findViewById(R.id.nameEditText);
        emailEdit = (EditText) findViewById(R.id.emailEditText);
        userNameEdit = (EditText) findViewById(R.id.dUserName);
        passwordEdit = (EditText) findViewById(R.id.pPassword);
        answerEdit = (EditText) findViewById(R.id.securityAnsEditText);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The state selector is only shown for India
                String country = parent.getItemAtPosition(position).toString();
                if(country.equalsIgnoreCase("India")){
                    stateSpinner.setVisibility(View.VISIBLE);
                }else{
                    stateSpinner.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Toast.makeText(getApplicationContext(),"Nothing Selected", Toast.LENGTH_LONG).show();
            }
        });

        nameEdit.setOnEditorActionListener(editorActionListener);

        // A login name passed in by the caller is filled in and locked, so the user cannot change
        // it.
        if(appSavyId!=null && !appSavyId.equalsIgnoreCase("")){
            userNameEdit.setText(appSavyId);
            userNameEdit.setFocusable(false);
            userNameEdit.setEnabled(false);
        }
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRegisterClick(v);
            }
        });
    }

    // Starts listening for the OTP SMS; success and failure are ignored
    private void startSmsRetriever() {
        Task<Void> smsRetrieverTask = SmsRetriever.getClient(this).startSmsRetriever();
        smsRetrieverTask.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }
        });
        smsRetrieverTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters on the same application context used to register, and clears the field so
        // SmsReceiver will not try again.
        if (smsReceiver != null) {
            getApplicationContext().unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Only an exactly empty entry is rejected; anything else, including spaces, is sent to the
     * server as typed.
     */
    public void validateOtp(View view) {
        String otp = otpEdit.getText().toString();

        if (otp.equalsIgnoreCase("")) {
            new ErrorNotifier().show(getApplicationContext(), otpEdit, "Please Enter OTP");
        } else {
            new OtpVerifyTask().execute(otp);
        }
    }

    /**
     * Handles the Play services SMS broadcast. Only status code 0, the success code, is acted on,
     * and other codes such as a timeout are ignored.
     */
    private class SmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                Status status = null;
                if (extras != null) {
                    status = (Status) extras.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS");
                }
                if (status != null) {
                    switch (status.getStatusCode()) {
                        case 0:
                            String otpMessage = (String) extras.get("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
                            // It unregisters itself first so a later SMS cannot submit the code a
                            // second time.
                            if (smsReceiver != null) {
                                AppSavySignUp.this.getApplicationContext().unregisterReceiver(smsReceiver);
                                smsReceiver = null;
                            }
                            // The code is filled in for the user to see, the countdown stops, and
                            // verification starts right away without a tap.
                            otpEdit.setText(extractOtp(otpMessage));
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            statusText.setText("OTP Detected,Tab On Register");
                            new OtpVerifyTask().execute(extractOtp(otpMessage));
                            break;
                    }
                }
            }
        }
    }

    /**
     * Returns the first run of six digits, or "" if there is none. "Code 1234567" gives "123456"
     * because find() takes the first six digits of a longer run.
     */
    private String extractOtp(String otpMessage) {
        Pattern pattern = Pattern.compile("(\\d{6})");
        Matcher matcher = pattern.matcher(otpMessage);
        String otpCode = "";
        if (matcher.find()) {
            otpCode = matcher.group(0);  // 6 digit
        }

        return otpCode;
    }
}
