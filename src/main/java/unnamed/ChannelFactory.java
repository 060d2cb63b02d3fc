package unnamed;

import android.app.NotificationChannel;

/** Notification channels (Android 8.0 and later). */
public class ChannelFactory {
    public static NotificationChannel create(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static NotificationChannel createChannel(String id, CharSequence name, int importance) {
        return create(id, name, importance);
    }
}
