package unnamed;

import okhttp3.Headers;
import retrofit2.Response;

/** Wrapper of retrofit2.Response (final there); getStatusCode/getBody are the callers' other names for code/body. */
public class HttpResponse<T> {
    public final Response<T> response;

    public HttpResponse(Response<T> response) { this.response = response; }

    public int code() { return response.code(); }
    public T body() { return response.body(); }
    public String message() { return response.message(); }
    public Headers headers() { return response.headers(); }
    public int getStatusCode() { return response.code(); }
    public T getBody() { return response.body(); }
}
