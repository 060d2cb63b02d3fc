/*
 * Login screen that loads a stored or passed-in profile, shows a captcha once the saved attempt
 * count reaches two, and requests location and notification permissions. signIn first checks that
 * the entered user name matches the profile, then validateInputs checks the fields and captcha and
 * sends the request through LoginApi. The reply comes back through onFormEvent or onError into
 * handleLoginResponse. On STATUS 4 it saves the registration and opens FirstScreenActivity; on any
 * other status it stores the server's attempt count. loginAttempts, captchaCode and profileBean
 * are shared state between these steps.
 */
package com.fentalix.registration;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.datadesignstudio.FirstScreenActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import unnamed.AppPreferenceStore;
import unnamed.AppSavyCallback;
import unnamed.BaseActivity;
import unnamed.DeviceIdHelper;
import unnamed.ErrorNotifier;
import unnamed.LoginApi;
import unnamed.NetworkUtil;
import unnamed.PermissionChecker;
import unnamed.ProjectXmlParser;
import unnamed.ResponseMap;
import unnamed.UserProfile;

public class AppSavyLoginActivity extends BaseActivity implements View.OnClickListener, AppSavyCallback {

    public EditText userNameInput;
    public EditText passwordInput;
    public UserProfile profileBean;
    public String mobileNo;
    /**
     * Set from the passed-in profile only when EachTimeLogin is false; a value of 0 makes a
     * successful login send the profile and ask for a security answer.
     */
    public int questionId;
    public TextView statusText,captchaText;
    public ImageButton reloadButton;
    public EditText captchaInput;
    /**
     * The last text from generateCaptcha; validateInputs compares it case-sensitively with the
     * user's input.
     */
    public String captchaCode;
    /**
     * Holds 62 characters: 26 lower-case, 26 upper-case and 10 digits.
     */
    public String captchaChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    /**
     * Loaded from preferences in onCreate and refreshed after each failed login; 2 or more
     * enforces the captcha, 4 or more also saves a block time.
     */
    public int loginAttempts;
    public LinearLayout captchaLayout,captchaContainer;
    public AppPreferenceStore loginPrefs;
    /**
     * fromMobilePage becomes true only on the non-EachTimeLogin path and is forwarded to
     * FirstScreenActivity.
     */
    public boolean permissionGranted,fromMobilePage=false,eachTimeLogin;
    public TextView loginTitle;


    public static String getAppLabel(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int labelRes = applicationInfo.labelRes;
        // When labelRes is 0 the label was set as plain text, so nonLocalizedLabel is used instead
        // of a string resource.
        return labelRes == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(labelRes);
    }

    /**
     * Both branches swap the transformation, write the text back and put the cursor at its end,
     * since setText moves it. Checked shows plain text.
     */
    private void togglePasswordVisibility(CompoundButton buttonView, boolean isChecked)
    {
        // hide password
        if(!isChecked)
        {
            String pass = passwordInput.getText().toString();
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordInput.setText(pass);
            passwordInput.setSelection(pass.length());
        }
        // show password
        else
        {
            String pass = passwordInput.getText().toString();
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordInput.setText(pass);
            passwordInput.setSelection(pass.length());
        }
    }

    public void cntAdmin(View view){
        Intent intent = new Intent(getApplicationContext(), ContactAdminActivity.class);
        intent.putExtra("profileBean",profileBean);
        startActivity(intent);
    }

    /**
     * A null or empty mobile number is sent as "". matchQuestionId is added only when the
     * profile's question id is non-zero.
     */
    public void forgotPassword(View view){
        Intent intent = new Intent(this, ForgotAppSavyPassword.class);
        if(mobileNo == null || mobileNo.equalsIgnoreCase("")) {
            intent.putExtra("MobileNo", "");
        }else{
            intent.putExtra("MobileNo", mobileNo);
        }
        if(profileBean.getQuestionId() != 0){
            intent.putExtra("matchQuestionId",true);
        }
        startActivity(intent);
    }

    @Override
    public void onResponse(String invocationTag, String requestDetails) {

    }



    /**
     * The order of checks matters: an empty id wins over an empty password, and the captcha is
     * only enforced from 2 stored attempts. For example, with 1 attempt and a wrong captcha the
     * request is still sent.
     */
    public final void validateInputs(){
        if(loginAttempts >=4){
            // At 4 or more attempts a block time is saved, but validation still goes on below.
            scheduleSessionExpiry();
        }

        String id = userNameInput.getText().toString();
        String password = passwordInput.getText().toString();
        // Records the captcha result as "success" or "fail" in statusText; the check further down
        // reads that text.
        if(captchaCode.equals(captchaInput.getText().toString())){
            statusText.setText("success");
        }else{
            statusText.setText("fail");
        }


            View focusView = null;
            boolean cancel = false;
            if (TextUtils.isEmpty(id)) {
                userNameInput.setError(getString(R.string.error_user_required));
                focusView = userNameInput;
                cancel = true;
            } else if (TextUtils.isEmpty(password)) {
                passwordInput.setError(getString(R.string.error_password_blank));
                focusView = passwordInput;
                cancel = true;
            } else if (!statusText.getText().toString().equals("success") && loginAttempts >= 2) {
                statusText.setVisibility(View.VISIBLE);
                Toast.makeText(this, getString(R.string.error_captcha_msg), Toast.LENGTH_SHORT).show();
                focusView = captchaInput;
                cancel = true;
            }
            if(cancel) {
                focusView.requestFocus();
            }else {
                // Without a network the request is not sent, and a message is shown against the
                // user name field.
                if (NetworkUtil.isNetworkAvailable(this)) {
                    sendLoginRequest(id,password,mobileNo);
                } else {
                    ErrorNotifier errorNotifier = new ErrorNotifier();
                    errorNotifier.showMessage(this, userNameInput, "Please Check Your Network Connection");
                }
            }

    }

    @Override
    public void onError(String invocationTag, Throwable exception) {
        // A login error reaches handleLoginResponse with an empty map and the exception, so the
        // user sees the communication error.
        if (invocationTag.equalsIgnoreCase("CHECK_APPASAVYLOGINREGISTRATIONA")) {
            handleLoginResponse(new ResponseMap<String,String>(), "", exception);
        } else  if (invocationTag.equals("GetProjectDetailsA")) {
            System.out.println("Error in method " +invocationTag + ", cause = " + exception.getMessage());
        }
    }

    public final void scheduleSessionExpiry(){
        // Saves now plus two minutes in epoch milliseconds. For example, 10:00:00 gives a block
        // time of 10:02:00.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE,2);
        long blockTime = cal.getTimeInMillis();
        loginPrefs.saveBlockTime(blockTime);

    }

    //send the login request with the device id
    public final void sendLoginRequest(String id,String password,String mobileNo){
        try {
            // Any exception from getting the device id or sending the login is only printed, so no
            // error is shown to the user.
            String deviceId = DeviceIdHelper.getDeviceId(getApplicationContext());
            LoginApi.checkLogin(this,id,mobileNo,password,deviceId,"");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // New 5-character captcha with random colours; the status is reset to "fail" and hidden,
        // and the old input is cleared.
        if (view.getId() == R.id.reloadBtn) {
                captchaText.setText(generateCaptcha(5));
                captchaContainer.setBackgroundColor(randomColor());
                captchaText.setTextColor(randomColor());
                statusText.setText("fail");
                statusText.setVisibility(View.GONE);
                captchaInput.setText("");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_savy_login);
        // Set up the login form.
        userNameInput = (EditText) findViewById(R.id.appSavyLogin);
        passwordInput = (EditText) findViewById(R.id.login_password);
        passwordInput.setLongClickable(false);
        loginPrefs = new AppPreferenceStore(getApplicationContext());

        try {
            // Defaults to false, which reads the profile from the intent; true reads it from
            // preferences instead.
            eachTimeLogin = getIntent().getBooleanExtra("EachTimeLogin",false);
        }catch (Exception e){
            e.printStackTrace();
        }

        if(!eachTimeLogin) {
            fromMobilePage = true;
            try {
                // A missing extras bundle throws NullPointerException, caught below, and a missing
                // profile falls back to a new empty UserProfile.
                profileBean = (UserProfile) getIntent().getExtras().getSerializable("profileBean");
                if (profileBean != null) {
                    mobileNo = profileBean.getMobileNo();
                    questionId = profileBean.getQuestionId();
                } else {
                    profileBean = new UserProfile();
                }
            } catch (NullPointerException e) {
                profileBean = new UserProfile();
            }
        }else{
            profileBean = loginPrefs.getProfile();
        }

        CheckBox checkBox = (CheckBox)findViewById(R.id.show_hide_password);
        captchaContainer = (LinearLayout) findViewById(R.id.captchaContainer);
        captchaLayout = (LinearLayout) findViewById(R.id.captchaLL);
        statusText = (TextView) findViewById(R.id.status);
        captchaInput = (EditText) findViewById(R.id.inputcapcha);
        reloadButton = (ImageButton) findViewById(R.id.reloadBtn);
        reloadButton.setOnClickListener(this);
        captchaText = (TextView) findViewById(R.id.captchaText);
        captchaText.setText(generateCaptcha(5));
        captchaContainer.setBackgroundColor(randomColor());

        Typeface captchaFont = Typeface.createFromAsset(getAssets(), "fonts/chalkduster.ttf");
        captchaText.setTypeface(captchaFont);
        // The stored count decides whether the captcha is shown at start; validateInputs uses it
        // to enforce the captcha.
        loginAttempts = loginPrefs.getAttemptCount();
        if(loginAttempts >= 2){
            captchaLayout.setVisibility(View.VISIBLE);
        }

        loginTitle = (TextView) findViewById(R.id.loginTitle);
        loginTitle.setText(getAppLabel(this));

        checkBox.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked)->
            togglePasswordVisibility(buttonView,isChecked)
        );


        TextView forgetPassword = (TextView)findViewById(R.id.forgot_password) ;
        TextView createAccount = (TextView)findViewById(R.id.createAccount) ;

        checkPermissions();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches checkPermissions. Only the first result counts: it is location
        // when that was requested, otherwise notifications.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    permissionGranted = true;
                    Toast.makeText(getApplicationContext(),"Permission Granted, Now you can Proceed",Toast.LENGTH_SHORT).show();

                } else {
                    permissionGranted = false;
                }
        }
    }


    @Override
    public void onFormEvent(String invocationTag, String hash, String xmlResponse) {
                ProjectXmlParser projectXmlParser = new ProjectXmlParser();
                if (invocationTag.equalsIgnoreCase("CHECK_APPASAVYLOGINREGISTRATIONA")) {
                    try {
                        handleLoginResponse(projectXmlParser.parseFlatMap(xmlResponse), hash, null);
                    } catch (Exception e) {
                        handleLoginResponse(new ResponseMap<String,String>(), hash, e);
                    }
                }
    }

    /**
     * STATUS must be an integer string, since parseInt's NumberFormatException is not caught here.
     * Status 4 means success; any other value is a failed login.
     */
    public final void handleLoginResponse(ResponseMap<String,String> response, String hash, Throwable exception){
        if(exception != null){
            new ErrorNotifier().showMessage(getApplicationContext(),userNameInput,getString(R.string.error_communication));
        }else{
            AppPreferenceStore regPrefs = new AppPreferenceStore(getApplicationContext());
            int status = Integer.parseInt(response.get("STATUS"));

            switch (status) {
                case 4:

                    // Saves the mobile number, device id, "Verified" state, typed password and
                    // hash as the registration record.
                    regPrefs.saveRegistration("", profileBean.getMobileNo(), DeviceIdHelper.getDeviceId(getApplicationContext()), "Verified", "", passwordInput.getText().toString(),
                            "","",hash);
                    profileBean.setVerified(true);

                    regPrefs.saveProfile(profileBean);
                    regPrefs.saveRegToken(response.get("TOKEN"));
                    // A missing or non-numeric COUNT saves 0 instead; loginPrefs then resets the
                    // count to 0 after a success anyway.
                    try{
                        regPrefs.saveAttemptCount(Integer.parseInt(response.get("COUNT")));
                    }catch (Exception e){
                        regPrefs.saveAttemptCount(0);
                    }

                    Intent intent = new Intent(this, FirstScreenActivity.class);
                    if(eachTimeLogin) {
                        intent.putExtra("EachTimeLogin", true);
                    }
                    intent.putExtra("fromMobilePage", fromMobilePage);
                    // A profile without a security question, id 0, is passed on so the next screen
                    // can collect an answer.
                    if(questionId == 0){
                        intent.putExtra("profileBean",profileBean);
                        intent.putExtra("securityQuestionAnswer",true);
                    }

                    loginPrefs.saveAttemptCount(0);
                    startActivity(intent);
                    finish();
                    break;
                default: {
                    new ErrorNotifier().showMessage(getApplicationContext(), passwordInput, getString(R.string.error_credential));
                    passwordInput.setText("");
                    passwordInput.requestFocus();
                    try{
                        // The server's COUNT becomes the new attempt count. For example, "2" shows
                        // the captcha, while "abc" saves 0 and leaves it as is.
                        regPrefs.saveAttemptCount(Integer.parseInt(response.get("COUNT")));
                    }catch (Exception e){
                        regPrefs.saveAttemptCount(0);
                    }
                    loginAttempts = regPrefs.getAttemptCount();
                    if(loginAttempts >= 2){
                        captchaLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Picks len random characters; Math.random() times 62 cast to int gives indexes 0 to 61. The
     * result is also stored in captchaCode. len must not be negative, since the loop only stops at
     * zero.
     */
    public String generateCaptcha(int len) {
        StringBuilder sb = new StringBuilder();
        while (len != 0) {
            int number = (int) (Math.random() * captchaChars.length());
            char ch = captchaChars.charAt(number);
            sb.append(ch);
            len--;
        }

        captchaCode = sb.toString();
        return captchaCode;
    }

    /**
     * nextInt(255) gives 0 to 254 for each channel, so a full 255 never occurs.
     */
    public final int randomColor() {
        Random rnd = new Random();
        int red = rnd.nextInt(255);
        int green = rnd.nextInt(255);
        int blue = rnd.nextInt(255);
        return Color.rgb(red, green, blue);
    }

    /**
     * Below Android M, permissionGranted is set true at once. From M on, only missing permissions
     * are requested with code 1, with notifications added from Tiramisu. When none are missing, no
     * request is made and permissionGranted keeps its prior value.
     */
    public final void checkPermissions(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int locationPermission = PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

            List<String> permissionRequests = new ArrayList<String>();
            if (locationPermission!= PackageManager.PERMISSION_GRANTED) {
                permissionRequests.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                int notificationPermission = PermissionChecker.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);
                if (notificationPermission!= PackageManager.PERMISSION_GRANTED) {
                    permissionRequests.add(Manifest.permission.POST_NOTIFICATIONS);
                }
            }

            if (!permissionRequests.isEmpty()) {
                requestPermissions(permissionRequests.toArray(new String[permissionRequests.size()]), 1);
            }
        }else{
            permissionGranted = true;
        }
    }



    public void signIn(View view){
        // Proceeds when the stored profile has no user name, or the typed name matches it ignoring
        // case. Otherwise both fields are cleared and the credential error is shown.
        if(profileBean.getUserName() == null || userNameInput.getText().toString().equalsIgnoreCase(profileBean.getUserName())){
            validateInputs();
        }else{
            Toast.makeText(this, getString(R.string.error_credential), Toast.LENGTH_LONG).show();
            userNameInput.setText("");
            passwordInput.setText("");
            userNameInput.requestFocus();
        }
    }
}
