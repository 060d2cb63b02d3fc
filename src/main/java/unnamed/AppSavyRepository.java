/*
 * Sends requests to the remote service under api/AppSavyServices/ and shapes the replies. Most
 * calls put their parameters in a map, turn it into a JSON string with Gson and send it with
 * headers from buildHeaders, which carry the form id, login id, token and role id. executeSync
 * blocks and hands back the raw response, while sendAsync queues the call and later passes the
 * body or error to the callback, tagged with the endpoint name. getProjectDetails and
 * validateProjectLogin go further and map the reply into an ApiResponse holding either parsed data
 * or an error message. Upload and auth calls use other clients from RetrofitClient, and
 * uploadDocument builds its own OkHttp request. Methods that read prefs or context need the
 * Context constructor, since the other constructor leaves both null.
 */
package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.fentalix.datadesignstudio.LoginActivity;
import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ApiResponse;
import com.fentalix.java_beans.ProjectBean;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * AppSavyRepository holds the outgoing AppSavy service calls.
 */
public class AppSavyRepository implements QueryXmlConstants {

    /**
     * Receiver for sendAsync results; null when the Context passed in does not implement
     * AppSavyCallback, and then async replies and failures reach no one.
     */
    public final AppSavyCallback callback;
    /**
     * Null under the five-argument constructor; getProjectDetails passes it to the parser.
     */
    public final Context context;
    /**
     * Null under the five-argument constructor, so getProjectDetails and validateProjectLogin,
     * which read it directly, need the Context constructor.
     */
    public final AppPreferenceStore prefs;

    // Request header values
    public final String formId;
    public final String appsavyLoginId;
    public final String token;
    /**
     * Headers are always built with this field's roleId, even by methods that take their own
     * formId, login id and token arguments.
     */
    public final String roleId;

    /**
     * @param context Results of async calls are delivered to it when it implements AppSavyCallback.
     */
    public AppSavyRepository(Context context) {
        this.context = context;
        this.callback = context instanceof AppSavyCallback
                ? (AppSavyCallback) context
                : null;
        this.prefs = new AppPreferenceStore(context);
        // The Context constructor always sends an empty form id.
        this.formId = "";
        this.appsavyLoginId = prefs.getServerUserId();
        this.token = prefs.getRegToken();
        // Read once here for whichever project is current at construction; because the field is
        // final, sending a different project's role needs a new repository.
        this.roleId = prefs.getRole(prefs.getCurrentProjectId());
    }

    public AppSavyRepository(AppSavyCallback callback, String formId, String appsavyLoginId,
                             String token, String roleId) {
        this.callback = callback;
        this.context = null;
        this.prefs = null;
        this.formId = formId;
        this.appsavyLoginId = appsavyLoginId;
        this.token = token;
        this.roleId = roleId;
    }

    /**
     * Blocking call; runs on the calling thread.
     */
    public HttpResponse<String> requestSync(String endpoint, Map<String, Object> map,
                                            String formId, String appLoginId, String token
    )
            throws Exception {
        // Builds and runs the same request as executeSync: the map becomes a JSON string, the
        // endpoint is appended to the service path, and the headers use the given ids with this
        // instance's roleId.
        ApiService api = RetrofitClient.getServiceClient().create(ApiService.class);
        String json = new Gson().toJson(map);
        return api.callService("api/AppSavyServices/" + endpoint, json,
                buildHeaders(formId, appLoginId, token, roleId)).execute();
    }

    /**
     * Behaves the same as requestSync and executeSync; the call blocks on the caller's thread.
     */
    public HttpResponse<String> postSync(String endpoint, Map<String, Object> map,
                                         String formId, String appLoginId, String token)
            throws Exception {
        ApiService api = RetrofitClient.getServiceClient().create(ApiService.class);
        String json = new Gson().toJson(map);
        return api.callService("api/AppSavyServices/" + endpoint, json,
                buildHeaders(formId, appLoginId, token, roleId)).execute();
    }

    /**
     * Uses only this instance's header fields, so it asks about the session whose login id and
     * token were stored at construction.
     */
    public HttpResponse<String> fetchSessionInfo()
            throws Exception {
        return RetrofitClient.getServiceClient().create(ApiService.class)
                .getSessionInfo(buildHeaders
                        (formId, appsavyLoginId, token, roleId)).execute();
    }

    /**
     * Trace: a 200 reply whose body contains "updation required" returns an ApiResponse with that
     * message and no error code, a 200 reply with neither marker phrase is parsed into a
     * ProjectBean, and a 403 reply gives error code 403 with message "Unauthorized". The null
     * check comes first and the authentication phrase is tested before the update phrase, so a
     * body holding both reports authentication.
     */
    public ApiResponse<ProjectBean> getProjectDetails(String projectId) throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("PROJECTID", projectId);
        map.put("MOBILENO", prefs.getServerUserId());
        map.put("UNIQEID", prefs.
                getRegisteredImei());
        map.put("SOURCE", "ANDROID");
        map.put("USERCATEGORY", "U");
        // Stored as an Integer, so Gson writes it as a JSON number rather than a string.
        map.put("APPVERSION", 37);
        map.put("APPID", "com.fentalix.ATTENDANCE");
        HttpResponse<String> res = executeSync("GetProjectDetailsA", map, formId,
                appsavyLoginId, token);
        ApiResponse<ProjectBean> apiResponse = new ApiResponse<>();
        if (res.code() == HttpURLConnection.HTTP_OK) {
            String response = res.body();
            if(response==null){
                apiResponse.setErrorMessage("No Response");
                return apiResponse;
            }
            else if(response.contains("Error in authentication")) {
                apiResponse.setErrorMessage("Error in authentication");
                return apiResponse;
            }
            else if(response.contains("updation required")) {
                apiResponse.setErrorMessage("updation required");
                return apiResponse;
            }
            else {
                // Needs a non-null context, so this branch relies on the Context constructor.
                apiResponse.setApiResponse(new ProjectXmlParser().parseProjectBean(context, response));
            }
        } else if (res.code() == 400) {
            // A 400 and every other non-200 code end the same way, differing only in the code
            // recorded.
            apiResponse.setErrorCode(400);
            apiResponse.setErrorMessage("Unauthorized");
        } else {
            apiResponse.setErrorCode(res.code());
            apiResponse.setErrorMessage("Unauthorized");
        }
        return apiResponse;
    }

    /**
     * Every string value except version and Content-Type goes through ValueEncoder.encode. A null
     * roleId becomes an empty string before encoding. buildLoginHeaders does not make that
     * replacement and also omits Content-Type.
     */
    public static Map<String, String> buildHeaders(
            String formId, String appLoginId, String token, String roleId) {
        if (roleId == null) roleId = "";
        Map<String, String> headers = new HashMap<>();
        headers.put("formId", ValueEncoder.encode(formId));
        headers.put("appsavylogin", ValueEncoder.encode(appLoginId));
        headers.put("token", ValueEncoder.encode(token));
        headers.put("sourcetype", ValueEncoder.encode("MOBILE"));
        headers.put("version", "1");
        headers.put("BUILDID", ValueEncoder.encode("com.fentalix.ATTENDANCE"));
        headers.put("DEVICETYPE", ValueEncoder.encode("Android"));
        headers.put("ROLEID", ValueEncoder.encode(roleId));
        headers.put("Content-Type", "application/json");
        return headers;
    }

    /**
     * Fetch Project Languages
     */
    public void getProjectLanguages(String project_id, String user) {
        Map<String, Object> map = new HashMap<>();
        map.put("PROJECTID", project_id);
        map.put("USER", user);
        // No value is returned; the reply arrives through callback.onResponse or onError under the
        // name GetProjectLanguages.
        sendAsync("GetProjectLanguages", map, formId, appsavyLoginId, token);
    }

    /**
     * User Login validation
     */
    public ApiResponse<ResponseMap<String, String>> validateProjectLogin(String projectId,
                                                                       String projectLogin,
                                                                       String password, String userCategory,
                                                                       String source, String version) throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("MOBILENO", prefs.getServerUserId());
        map.put("PROJECTID", projectId);
        map.put("SOURCE", source);
        map.put("PROJECTLOGIN", projectLogin);
        // Only the password is passed through ValueEncoder; the other values are sent as given.
        map.put("PASSWORD", ValueEncoder.encode(password));
        map.put("USERCATEGORY", userCategory);
        map.put("VERSION", version);
        // The stored role for this project must be a decimal integer string. A null role or any
        // other text makes Integer.parseInt throw NumberFormatException before any request is
        // sent. A valid role goes out as a JSON number.
        map.put("ROLEID", Integer.parseInt(prefs.getRole(projectId)) );
        HttpResponse<String> res = executeSync("ValidateProjectLoginA", map, formId,
                appsavyLoginId, token);
        ApiResponse<ResponseMap<String, String>> apiResponse = new ApiResponse<>();
        if (res.code() == HttpURLConnection.HTTP_OK) {
            String response = res.body();
            if(response==null){
                apiResponse.setErrorMessage("No Response");
                return apiResponse;
            }
            else if(response.contains("Error in authentication")) {
                apiResponse.setErrorMessage("Error in authentication");
                return apiResponse;
            }
            else if(response.contains("updation required")) {
                apiResponse.setErrorMessage("updation required");
                return apiResponse;
            }
            else {
                // A readable 200 reply is flattened into a string map by the parser.
                apiResponse.setApiResponse(new ProjectXmlParser().parseFlatMap
                        (response));
            }
        } else if (res.code() == 400) {
            // Any non-200 code, 400 included, records the code and the message "authentication".
            apiResponse.setErrorCode(400);
            apiResponse.setErrorMessage("authentication");
        } else {
            apiResponse.setErrorCode(res.code());
            apiResponse.setErrorMessage("authentication");
        }
        return apiResponse;
    }

    /**
     * Fetch controls by user
     */
    public HttpResponse<String> getControlsByLogin(int projectId, String userName) throws Exception {
        // Returns the raw reply unparsed, and callers read the code and body themselves. Because
        // it goes through executeSync, this call does not show the loading dialog that sendAsync
        // shows for the same endpoint name.
        Map<String, Object> map = new HashMap<>();
        map.put("PROJECTID", projectId);
        map.put("USER", userName);
        return executeSync("GetControlsByAppsavyLoginA", map, formId, appsavyLoginId, token);
    }

    /**
     * generate pin of the User
     */
    public void generatePin(String appsavyLogin, String projectId, String pin,
                            String questionId, String answer) {
        Map<String, Object> map = new HashMap<>();
        map.put("APPSAVYLOGIN", appsavyLogin);
        map.put("PROJECTID", projectId);
        map.put("PIN", pin);
        map.put("QUESTIONID", questionId);
        map.put("ANSWER", answer);
        // The result is delivered only through the callback, keyed by the endpoint name.
        sendAsync("GENERATEPINA", map, formId, appsavyLoginId, token);
    }

    /**
     * update pin of the User
     */
    public void updatePin(String appsavyLogin, String projectId, String oldPin,
                          String questionId, String answer, String newPin,
                          String operation) {
        Map<String, Object> map = new HashMap<>();
        map.put("APPSAVYLOGIN", appsavyLogin);
        map.put("PROJECTID", projectId);
        map.put("NEWPIN", newPin);
        map.put("OLDPIN", oldPin);
        map.put("QUESTIONID", questionId);
        map.put("ANSWER", answer);
        map.put("OPERATION", operation);
        // OPERATION is passed through as given; the callback receives the reply under this
        // endpoint name.
        sendAsync("UPDATEPINREQUESTA", map, formId, appsavyLoginId, token);
    }

    /**
     * Validate OTP send to user
     */
    public void validateOtp(String mobile, String otp, String imei, int projectId,
                            String hashcode) {
        Map<String, Object> map = new HashMap<>();
        map.put("MOBILENO", mobile);
        map.put("OTP", otp);
        map.put("IMEINO", imei);
        // This key is spelled with an underscore, unlike PROJECTID in the other requests, and the
        // int goes out as a JSON number.
        map.put("PROJECT_ID", projectId);
        map.put("IDENTIFIER_HASHCODE", hashcode);
        sendAsync("ValidateOTPA", map, formId, appsavyLoginId, token);
    }

    /**
     * Fetch Forms By user
     */
    public HttpResponse<String> getFormsByLogin(String projectId, String userName) throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("PROJECTID", projectId);
        map.put("USER", userName);
        // The endpoint name must stay spelled exactly as sendAsync tests it (case aside) for the
        // logging and loading dialog there to apply when this name is sent asynchronously.
        return executeSync("GetFormsByAppsayLoginA", map, formId, appsavyLoginId, token);
    }

    /**
     * Logs the user out
     */
    public void logout() {
        // The XML names the login id held by this instance rather than a parameter, so the logout
        // applies to the user stored at construction.
        String logoutXml = buildLogoutXml(appsavyLoginId);
        Map<String, Object> map = new HashMap<>();
        map.put("LOGOUTXML", logoutXml);
        map.put("BUILDID", "com.fentalix.ATTENDANCE");
        sendAsync("APPSAVY_LOGOUTA", map, formId, appsavyLoginId, token);
    }

    public void sendPing(String appsavyLogin, String projectId) {
        Map<String, Object> map = new HashMap<>();
        map.put("APPSAVYLOGIN", appsavyLogin);
        map.put("PROJECTID", projectId);
        // Sends only the login and project ids; the reply goes to the callback under its endpoint
        // name.
        sendAsync("PINGENERATEDA", map, formId, appsavyLoginId, token);
    }

    public HttpResponse<String> fetchUserDetails(String authToken) throws Exception {
        // Uses the auth client and only an Authorization header, with none of the buildHeaders
        // values.
        ApiService api = RetrofitClient.getAuthClient().create(ApiService.class);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", authToken);
        return api.getUserDetails(headers).execute();
    }

    public HttpResponse<String> fetchWithAuth(String authToken, String json,
                                              String formId, String appLoginId, String token
    ) throws Exception {
        ApiService api = RetrofitClient.getAuthClient().create(ApiService.class);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", authToken);
        headers.put("Content-Type", "application/json");
        // The token argument becomes postJson's first argument and the JSON string its body, sent
        // with only the Authorization and Content-Type headers.
        return api.postJson(token, json, headers).execute();
    }

    public HttpResponse<String> uploadBatch(String authToken, String batchId,
                                            String dataBlob, String appLoginId, String projectId) throws Exception {
        ApiService api = RetrofitClient.getAuthClient().create(ApiService.class);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", authToken);
        headers.put("Content-Type", "application/json");
        headers.put("X-Batch-No-Drop", batchId);
        // MainActivity.currentProject must be set before this call, since its server folder path
        // is read here.
        return api.uploadBatch(MainActivity.currentProject.getSERVER_FOLDERPATH(), appLoginId,
                projectId, dataBlob, headers).execute();
    }

    public HttpResponse<String> uploadFile(String controlId, String uniqueId, String tagValue,
                                           File file, String fileName, String formId, String appLoginId, String token) throws Exception {
        // The file part is labelled multipart/mixed. The five text parts follow in the order
        // formId, controlId, uniqueId, tagValue, fileName, and the headers come from
        // buildLoginHeaders with this instance's roleId.
        MultipartBody.Part part =
                MultipartBody.Part.createFormData("file",
                        fileName,
                        RequestBody.create(
                                MediaType.parse("multipart/mixed"),
                                file));
        ApiService api = RetrofitClient.getUploadClient().create(ApiService.class);
        return api.uploadFile(part,
                RequestBody.create(MultipartBody.FORM, formId),
                RequestBody.create(MultipartBody.FORM, controlId),
                RequestBody.create(MultipartBody.FORM, uniqueId),
                RequestBody.create(MultipartBody.FORM, tagValue),
                RequestBody.create(MultipartBody.FORM, fileName),
                buildLoginHeaders(formId, appLoginId, token, roleId)).execute();
    }

    public Response uploadDocument(String url, String token, File file, int page) throws Exception {
        // A new OkHttpClient is built on each call. The file type is the text after the last dot,
        // so "scan.v2.pdf" gives "pdf" and a name with no dot gives an empty string. The returned
        // OkHttp Response must be closed by the caller.
        OkHttpClient httpClient = new OkHttpClient().newBuilder().build();
        MediaType.parse("text/plain");
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("X-File-Name", file.getName())
                .addFormDataPart("X-File-Type", file.getName().lastIndexOf('.') < 0 ? ""
                        : file.getName().substring(file.getName().lastIndexOf('.') + 1))
                .addFormDataPart("X-File", file.getName(),
                        RequestBody.create(
                                MediaType.parse("application/octet-stream"),
                                file))
                .build();
        // The URL is the current project's document server URL, then /api/v1/upload/, then url, a
        // slash and the page number; url "abc" with page 3 ends in /api/v1/upload/abc/3.
        Request request = new Request.Builder()
                .url(MainActivity.currentProject.getDOC_SERVERURL() +
                        "/api/v1/upload/" + url + "/" + page)
                .method("POST", body)
                .addHeader("Authorization", token)
                .build();
        return httpClient.newCall(request).execute();
    }

    /**
     * Unlike buildHeaders, this passes a null roleId straight to ValueEncoder.encode and sets no
     * Content-Type.
     */
    public static Map<String, String> buildLoginHeaders(
            String formId, String appLoginId, String token, String roleId) {
        Map<String, String> headers = new HashMap<>();
        headers.put("formId", ValueEncoder.encode(formId));
        headers.put("appsavylogin", ValueEncoder.encode(appLoginId));
        headers.put("token", ValueEncoder.encode(token));
        headers.put("sourcetype", ValueEncoder.encode("MOBILE"));
        headers.put("version", "1");
        headers.put("BUILDID", ValueEncoder.encode("com.fentalix.ATTENDANCE"));
        headers.put("ROLEID", ValueEncoder.encode(roleId));
        headers.put("DEVICETYPE", ValueEncoder.encode("Android"));
        return headers;
    }

    public void getPaymentAuthentication(Map<String, Object> parameters) {
        // The caller's map is serialized as given, with no keys added.
        sendAsync("GetPaymenyGetwayAuthentication", parameters,
                formId, appsavyLoginId, token);
    }

    /**
     * Blocks on the calling thread, and network failures surface as IOException. Callers check the
     * response code themselves.
     */
    public final HttpResponse<String> executeSync(String endpoint,
                                                  Map<String, Object> map,
                                                  String formId, String appLoginId, String token
    ) throws IOException {
        ApiService api = RetrofitClient.getServiceClient().create(ApiService.class);
        String json = new Gson().toJson(map);
        return api.callService("api/AppSavyServices/" + endpoint, json,
                buildHeaders(formId, appLoginId, token, roleId)).execute();
    }

    /**
     * The endpoint name is captured for the anonymous callback and used as the tag in both
     * callback methods, so receivers tell replies apart by endpoint name.
     */
    public final void sendAsync(final String api, Map<String, Object> map,
                                String formId, String appLoginId, String token) {
        ApiService apiServiceObj = RetrofitClient.getServiceClient().create(ApiService.class);
        String jsonBody = new Gson().toJson(map);
        // For the two download endpoints this logs the start and shows the static
        // LoginActivity.loadingDialog. That dialog must already exist, and showing it requires the
        // Android main thread.
        if (api.equalsIgnoreCase("GetControlsByAppsavyLoginA") ||
                api.equalsIgnoreCase("GetFormsByAppsayLoginA")) {
            AppLogger.e("Downloading of " + api + " started...");
            LoginActivity.loadingDialog.show();
        }
        apiServiceObj.callService("api/AppSavyServices/" + api, jsonBody,
                buildHeaders(formId, appLoginId, token, roleId))
                .enqueue(new ApiCallback<String>() {
                    @Override
                    public void onResponse(AsyncCall<String> call, HttpResponse<String> response) {
                        // With no callback the reply is dropped after the request has already run.
                        if (AppSavyRepository.this.callback == null) return;
                        if (response.code() == HttpURLConnection.HTTP_OK) {
                            if (api.equalsIgnoreCase("GetControlsByAppsavyLoginA") ||
                                    api.equalsIgnoreCase("GetFormsByAppsayLoginA")) {
                                AppLogger.e("Downloading of " + api + " completed...");
                            }
                            // Only a 200 reply counts as success, and the body passed on may still
                            // be null.
                            AppSavyRepository.this.callback.onResponse(api, response.body());
                        } else {
                            // Any other status becomes an Exception carrying the HTTP status
                            // message.
                            AppSavyRepository.this.callback.onError(api,
                                    new Exception(response.message()));
                        }
                    }

                    @Override
                    public void onFailure(AsyncCall<String> call, Throwable t) {
                        // The stack trace is printed even when no callback is set.
                        t.printStackTrace();
                        if (AppSavyRepository.this.callback != null)
                            AppSavyRepository.this.callback.onError(api, t);
                    }
                });
    }

    public final String buildLogoutXml(String userName) {
        // A single Date drives both the formatted time and the offset, so both describe the same
        // instant.
        Date date = new Date();
        SimpleDateFormat fmt =
                new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
        final String dateTime = fmt.format(date);
        // The short name is the standard-time form (false) even while daylight saving is in
        // effect, whereas the offset below does count daylight saving.
        String zoneName = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        // Converts the zone's millisecond offset at that instant to minutes; a zone 5 hours 30
        // minutes ahead gives 19800000 / 1000 / 60 = 330.
        int offset = TimeZone.getDefault().getOffset(date.getTime()) / 1000 / 60;
        return "<Results><APPSAVY_LOGOUT>"
                + "<APPSAVY_LOGIN>" + userName + "</APPSAVY_LOGIN>"
                + "<SOURCE_TYPE>" + "MOBILE" + "</SOURCE_TYPE>"
                + "<OPERATION_TYPE>0</OPERATION_TYPE>"
                + "<OPERATION_TIME>" + dateTime + "</OPERATION_TIME>"
                + "<TIME_ZONE>" + zoneName + "</TIME_ZONE>"
                + "<TIME_ZONE_OFFSET>" + offset + "</TIME_ZONE_OFFSET>"
                + "</APPSAVY_LOGOUT></Results>";
    }
}
