package unnamed;

import android.content.Context;

/** Makes the IoT clients; the name tells the broker kind (e.g. the project's IOT client). */
public class LocalSubscriberFactory {
    private static LocalSubscriber shared;

    public static LocalSubscriber create(Context context, String broker) {
        return new LocalSubscriber(context, broker == null ? "LOCAL" : broker);
    }

    public static LocalSubscriber create(Context context) {
        return create(context, "LOCAL");
    }

    public static synchronized LocalSubscriber getInstance(Context context) {
        if (shared == null) shared = create(context.getApplicationContext());
        return shared;
    }
}
