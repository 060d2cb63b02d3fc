/*
 * Creates a platform Notification.Builder for a context and channel id; this constructor needs API
 * 26.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;

public final class NotificationBuilders {


    public static Notification.Builder createNotificationBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

}
