package unnamed;

/** Callback of AsyncCall.enqueue (the retrofit2.Callback shape). */
public interface ApiCallback<T> {
    void onResponse(AsyncCall<T> call, HttpResponse<T> response);

    void onFailure(AsyncCall<T> call, Throwable t);
}
