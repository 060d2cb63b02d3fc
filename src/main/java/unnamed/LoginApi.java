package unnamed;

import android.app.Activity;

import org.ksoap2.serialization.SoapObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Account registration/login calls. The Activity methods post through AppSavyRepository and answer
 * the activity's AppSavyCallback under the service name; a null login/token means the stored session.
 * The SoapObject methods are synchronous SOAP calls returning the {Method}Result.
 */
public class LoginApi {
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> values = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) values.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return values;
    }

    static void send(Activity activity, String method, Map<String, Object> body, String formId, String login, String token) {
        AppSavyRepository repository = new AppSavyRepository(activity);
        repository.sendAsync(method, body, formId, login == null ? repository.appsavyLoginId : login, token == null ? repository.token : token);
    }

    public static void checkMobileRegistration(Activity activity, String mobile, String imei, String hash) {
        send(activity, "CHECK_MOBILEREGISTRATIONA", map("MOBILENO", mobile, "IMEINO", imei, "IDENTIFIER_HASHCODE", hash), "", "", "");
    }

    public static void registerUser(Activity activity, Map<String, Object> user, String formId, String login, String token) {
        send(activity, "REGISTERUSERWITHIMEIAPPSAVYANDOTPA", user, formId, login, token);
    }

    /** Answers onFormEvent(tag, login id, reply); the login id is the reply's APPSAVYLOGIN, else the id entered. */
    public static void checkLogin(Activity activity, final String id, String mobile, String password, String deviceId, String hash) {
        final AppSavyCallback cb = (AppSavyCallback) activity;
        new AppSavyRepository(new AppSavyCallback() {
            @Override public void onResponse(String tag, String body) {
                String login = null;
                try { login = new ProjectXmlParser().parseFlatMap(body).get("APPSAVYLOGIN"); } catch (Exception ignored) { }
                cb.onFormEvent(tag, login == null ? id : login, body);
            }
            @Override public void onFormEvent(String tag, String value, String body) { cb.onFormEvent(tag, value, body); }
            @Override public void onError(String tag, Throwable error) { cb.onError(tag, error); }
        }, "", "", "", "").sendAsync("CHECK_APPASAVYLOGINREGISTRATIONA", map("APPSAVYLOGIN", id, "MOBILENO", mobile,
                "PASSWORD", password, "IMEINO", deviceId, "IDENTIFIER_HASHCODE", hash), "", "", "");
    }

    public static void getProfile(Activity activity, String loginId, String formId, String mobile) {
        send(activity, "GET_PROFILEA", map("APPSAVYLOGIN", loginId, "MOBILENO", mobile), formId, null, null);
    }

    public static void updateProfile(Activity activity, Map<String, Object> profile, String formId, String loginId, String mobile) {
        send(activity, "UPDATE_PROFILEA", profile, formId, loginId, null);
    }

    public static void sendUpdateMobileOtp(Activity activity, String loginId, String newMobile, String mobile) {
        send(activity, "SendUpdateMobileOTP", map("APPSAVYLOGIN", loginId, "NEWMOBILENO", newMobile, "MOBILENO", mobile), "", null, null);
    }

    public static void requestMobileOtp(Activity activity, String loginId, String newMobile, String mobile) {
        send(activity, "GET_OTPA", map("APPSAVYLOGIN", loginId, "NEWMOBILENO", newMobile, "MOBILENO", mobile), "", null, null);
    }

    public static void verifyUpdateMobileOtp(Activity activity, String loginId, String newMobile, String otp, String mobile) {
        send(activity, "VerifyUpdateMobileOTP", map("APPSAVYLOGIN", loginId, "NEWMOBILENO", newMobile, "OTP", otp, "MOBILENO", mobile), "", null, null);
    }

    public static void forgotPassword(Activity activity, Map<String, Object> request, String token, String login) {
        send(activity, "FORGOT_PASSWORDA", request, "", login, token);
    }

    public static void resetPassword(Activity activity, Map<String, Object> request, String login, String token) {
        send(activity, "RESET_PASSWORDA", request, "", login, token);
    }

    public static void contactToAdmin(Activity activity, Map<String, Object> request, String login, String token) {
        send(activity, "CONTACT_TO_ADMINA", request, "", login, token);
    }

    public static void getHierarchyProjects(Activity activity, String loginId, String token) {
        send(activity, "GET_HIERARCHYPROJECTSA", map("APPSAVYLOGIN", loginId), "", loginId, token);
    }

    /** SOAP goes to ServerConfig.getServiceUrl() whatever url is given. */
    public static SoapObject callService(Map<String, Object> params, String url, String method) throws Exception {
        return FormUploadService.callSoapService(method, params, "", "", "");
    }

    public static SoapObject registerUser(Map<String, Object> user, String formId, String login, String token) throws Exception {
        return FormUploadService.callSoapService("REGISTERUSERWITHIMEIAPPSAVYANDOTPA", user, formId, login, token);
    }

    public static SoapObject verifyOtp(String mobile, String otp, String imei, int projectId, String formId, String login,
                                       String token, String hash) throws Exception {
        return FormUploadService.callSoapService("ValidateOTPA", map("MOBILENO", mobile, "OTP", otp, "IMEINO", imei,
                "PROJECT_ID", projectId, "IDENTIFIER_HASHCODE", hash), formId, login, token);
    }
}
