package unnamed;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Url;

/** Retrofit interface of the service calls; paths are relative to ServerConfig.baseUrl. */
public interface ApiService {
    @POST
    AsyncCall<String> callService(@Url String url, @Body String json, @HeaderMap Map<String, String> headers);

    @POST("api/AppSavyServices/GetSessionInfoA")
    AsyncCall<String> getSessionInfo(@HeaderMap Map<String, String> headers);

    @POST("api/v1/upload/")
    AsyncCall<String> getUserDetails(@HeaderMap Map<String, String> headers);

    @POST("api/v1/path/{path}")
    AsyncCall<String> postJson(@Path(value = "path", encoded = true) String path, @Body String json, @HeaderMap Map<String, String> headers);

    @POST("api/v1/path/{folder}/{project}/{form}")
    AsyncCall<String> uploadBatch(@Path(value = "folder", encoded = true) String folder, @Path("project") String project,
                                  @Path("form") String form, @Body String json, @HeaderMap Map<String, String> headers);

    @Multipart
    @POST("api/AppSavyServices/UploadFileA")
    AsyncCall<String> uploadFile(@Part MultipartBody.Part file, @Part("FORM_ID") RequestBody formId, @Part("CONTROL_ID") RequestBody controlId,
                                 @Part("UNIQUEID") RequestBody uniqueId, @Part("TAG_VALUE") RequestBody tagValue,
                                 @Part("FILENAME") RequestBody fileName, @HeaderMap Map<String, String> headers);

    @GET
    AsyncCall<ResponseBody> getDocumentWithHeaders(@Url String url, @HeaderMap Map<String, String> headers);
}
