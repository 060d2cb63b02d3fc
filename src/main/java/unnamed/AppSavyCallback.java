package unnamed;

/** Results of AppSavy service calls, delivered under the service name (tag). */
public interface AppSavyCallback {
    void onResponse(String tag, String body);

    void onFormEvent(String tag, String value, String body);

    void onError(String tag, Throwable error);
}
