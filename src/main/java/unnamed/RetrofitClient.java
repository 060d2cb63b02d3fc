package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/** Retrofit on ServerConfig.baseUrl (OkHttp timeouts ServerConfig.timeoutMillis); calls are AsyncCall, callbacks on the main thread. */
public class RetrofitClient {
    private static Retrofit retrofit;

    public static synchronized Retrofit getServiceClient() {
        if (retrofit == null) {
            long t = ServerConfig.timeoutMillis;
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(t, TimeUnit.MILLISECONDS)
                    .readTimeout(t, TimeUnit.MILLISECONDS).writeTimeout(t, TimeUnit.MILLISECONDS).build();
            retrofit = new Retrofit.Builder().baseUrl(ServerConfig.baseUrl).client(client)
                    .callbackExecutor(new Executor() {
                        final Handler main = new Handler(Looper.getMainLooper());
                        @Override public void execute(Runnable r) { main.post(r); }
                    })
                    .addCallAdapterFactory(new AsyncCallFactory())
                    .addConverterFactory(ScalarsConverterFactory.create()).build();
        }
        return retrofit;
    }

    public static Retrofit getInstance() { return getServiceClient(); }
    public static Retrofit getClient() { return getServiceClient(); }
    public static Retrofit getAuthClient() { return getServiceClient(); }
    public static Retrofit getUploadClient() { return getServiceClient(); }

    static final class AsyncCallFactory extends CallAdapter.Factory {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, final Retrofit retrofit) {
            if (getRawType(returnType) != AsyncCall.class) return null;
            final Type type = getParameterUpperBound(0, (ParameterizedType) returnType);
            return new CallAdapter<Object, AsyncCall<Object>>() {
                @Override public Type responseType() { return type; }
                @Override public AsyncCall<Object> adapt(Call<Object> call) { return new RetrofitCall<>(call, retrofit.callbackExecutor()); }
            };
        }
    }

    static final class RetrofitCall<T> implements AsyncCall<T> {
        final Call<T> call;
        final Executor executor;

        RetrofitCall(Call<T> call, Executor executor) { this.call = call; this.executor = executor; }

        @Override public Request request() { return call.request(); }
        @Override public HttpResponse<T> execute() throws IOException { return new HttpResponse<>(call.execute()); }
        @Override public void cancel() { call.cancel(); }
        @Override public boolean isCanceled() { return call.isCanceled(); }
        @Override public AsyncCall<T> clone() { return new RetrofitCall<>(call.clone(), executor); }

        @Override
        public void enqueue(final ApiCallback<T> callback) {
            call.enqueue(new Callback<T>() {
                @Override public void onResponse(Call<T> c, final Response<T> r) {
                    executor.execute(new Runnable() { @Override public void run() { callback.onResponse(RetrofitCall.this, new HttpResponse<>(r)); } });
                }
                @Override public void onFailure(Call<T> c, final Throwable t) {
                    executor.execute(new Runnable() { @Override public void run() { callback.onFailure(RetrofitCall.this, t); } });
                }
            });
        }
    }
}
