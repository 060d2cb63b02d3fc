/*
 * Parses the XML payload of each incoming FCM data message into NotificationBean objects, stores
 * the result in AppPreferenceStore under its project id, and posts a system notification.
 * onMessageReceived drives the flow. A subject of "IMAGE" goes to showAlert, which fetches a
 * picture through downloadBitmap. Any other subject goes to sendNotification, which builds a
 * PendingIntent to FirstScreenActivity and hands it to showNotification. The static messageCounter
 * supplies each notification's unique number, and the localStorage field set in onMessageReceived
 * is read by sendNotification, so sendNotification depends on onMessageReceived having run first.
 */
package com.fentalix.Notification.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fentalix.ATTENDANCE.R;
import com.fentalix.datadesignstudio.FirstScreenActivity;
import com.fentalix.java_beans.NotificationBean;
import com.fentalix.java_beans.ProjectBean;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import unnamed.AppLogger;
import unnamed.AppPreferenceStore;
import unnamed.ChannelFactory;
import unnamed.ErrorLogger;

/**
 * Turns FCM data messages into system notifications. The XML sits under the "message" key.
 * Firebase hands renewed tokens to this service too: AppSavyFirebaseIDService registers them.
 */
public class AppSavyFirebaseMessagingService extends AppSavyFirebaseIDService {

    /**
     * Created lazily on the first message and static, so numbering carries on across service
     * instances in the same process.
     */
    public static AtomicInteger messageCounter;
    /**
     * Stays null until onMessageReceived produces a notification, which is why sendNotification
     * can only be reached through that path.
     */
    public AppPreferenceStore localStorage;

    public AppSavyFirebaseMessagingService() {

    }

    /**
     * Returns the data of the element's first child only when that child is text or CDATA,
     * otherwise "". For example, <Type>ALERT</Type> gives "ALERT" and <Type/> gives "". A null
     * element throws NullPointerException, which onMessageReceived catches, so the whole message
     * is dropped.
     */
    public static String getElementText(Element element) {
        String text = "";
        Node textNode = element.getFirstChild();
        if (textNode instanceof CharacterData) {
            text = ((CharacterData) textNode).getData();
        }
        return text;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // The cast binds before the modulo, so the seed lies between -65534 and 65534. For
        // example, an int value of 123456789 gives 123456789 % 65535 = 54384, and the first
        // message then gets 54385.
        if (messageCounter == null) {
            messageCounter = new AtomicInteger((int) System.currentTimeMillis() % 65535);
        }
        int uniqueNumber = messageCounter.incrementAndGet();

        // A missing "message" key becomes "", and the parser rejects empty input with an exception
        // that ends in the catch block below.
        String msg = remoteMessage.getData().get("message");
        if (msg == null) {
            msg = "";
        }
        String strMessagingId = remoteMessage.getData().get("msg-id");
        NotificationBean notification = null;
        try {

            AppLogger.info("Notification Arrived = " + msg);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Entity references stay as nodes in the tree instead of being replaced by their text.
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource inputSource = new InputSource();
            inputSource.setCharacterStream(new StringReader(msg));
            Document doc = builder.parse(inputSource);
            // Each <Message> element builds a new bean that replaces the previous one, so only the
            // last element is stored and shown. With no Message elements, notification stays null
            // and nothing is posted.
            NodeList nodeList = doc.getElementsByTagName("Message");

            if (nodeList != null) {
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Element xmlElement = (Element) nodeList.item(i);
                    notification = new NotificationBean();

                    notification.setNotificationType(getElementText((Element) xmlElement.getElementsByTagName("Type").item(0)));
                    // The Project text must parse as an int. A missing Project element or
                    // non-numeric text throws, and the message is logged and discarded.
                    notification.setNotificationId(Integer.parseInt(getElementText((Element) xmlElement.getElementsByTagName("Project").item(0))));
                    notification.setNotificationSubject(getElementText((Element) xmlElement.getElementsByTagName("Format").item(0)));
                    Element dataNode = (Element) xmlElement.getElementsByTagName("Data").item(0);
                    notification.setNotificationDescription(getElementText(dataNode));
                    notification.setNotificationDescription(getElementText(dataNode));

                    // RoleID, OpenPageFormID and OpenPageMapping are optional and default to "" or
                    // 0 when absent. An OpenPageFormID element that is present but empty still
                    // throws NumberFormatException, because getElementText returns "".
                    Element roleIdNode = (Element) xmlElement.getElementsByTagName("RoleID").item(0);
                    notification.setRoleId(roleIdNode == null ? "" : getElementText(roleIdNode));

                    Element openPageFormIdNode = (Element) xmlElement.getElementsByTagName("OpenPageFormID").item(0);
                    notification.setOpenPageFormID(openPageFormIdNode == null ? 0 : Integer.parseInt(getElementText(openPageFormIdNode)));

                    Element openPageMappingNode = (Element) xmlElement.getElementsByTagName("OpenPageMapping").item(0);
                    notification.setOpenPageMapping(openPageMappingNode == null ? "" : getElementText(openPageMappingNode));
                }
            } else {
                AppLogger.error("Notification messageBody = " + msg, new Exception());
            }

            // The bean list for the project id is read, the new bean is inserted at index 0 so the
            // newest comes first, and the list is written back. A project holding two beans ends
            // up with three.
            if(notification!=null) {
                localStorage = new AppPreferenceStore(getBaseContext());
                notification.setUniqueNotificationId(uniqueNumber);
                ArrayList<NotificationBean> existingNotification = localStorage.getNotifications(Integer.toString(notification.getNotificationId()));
                existingNotification.add(0, notification);
                localStorage.saveNotifications(existingNotification, Integer.toString(notification.getNotificationId()));

                // The subject comes from the <Format> element and is compared ignoring case. For
                // images the Data text is a URL. The "URL:" prefix sends showAlert down its
                // picture branch, and the project id becomes showAlert's alertType, which is used
                // both as the title key and as the notification id.
                if (notification.getNotificationSubject().equalsIgnoreCase("IMAGE")) {
                    showAlert("URL:" + notification.getNotificationDescription(), notification.getNotificationId());
                } else {
                    sendNotification(notification, null);
                }
            }

        } catch (Exception e) {
            AppLogger.error("Notification messageBody = " + msg, e);
            ErrorLogger.log(e);
        }
    }

    /**
     * Opens the URL stream on the calling thread and decodes it. The result is null when the URL
     * is malformed, the fetch fails or the data cannot be decoded; exceptions are logged. The
     * stream is closed in every case by try-with-resources.
     */
    public final Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            URL imageurl = new URL(url);
            try (InputStream in = imageurl.openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return bitmap;
    }

    /**
     * Posts a big-text notification with the app name as title and the bean's description as body.
     * Tapping it fires pendingIntent and dismisses the notification.
     */
    public void showNotification(NotificationBean notificationBean, PendingIntent pendingIntent) {

        String NOTIFICATION_CHANNEL_ID = "10011";
        Uri uriSound = Uri.parse("android.resource://"
                + getPackageName() + "/raw/polic");

        int icon = R.mipmap.ic_launcher;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "default11")
                .setContentTitle(getString(R.string.app_name)).setSmallIcon(icon)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationBean.getNotificationDescription()))
                .setContentText(notificationBean.getNotificationDescription()).setAutoCancel(true).setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // From API 26 a notification needs a channel, so a high-importance channel with a red
        // light and a vibration pattern is registered, and the builder is pointed at that channel
        // id.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel channel = ChannelFactory.create(NOTIFICATION_CHANNEL_ID,
                    "NOTIFICATION_CHANNEL_NAME", importance);

            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
            notificationManager.createNotificationChannel(channel);
        }

        Notification notification = builder.build();

        // The id is the current time truncated to int, so each call adds a separate notification.
        // Two calls in the same millisecond share an id, and the second replaces the first.
        notificationManager.notify((int) System.currentTimeMillis(), notification);
    }

    /**
     * alertType is the project id. Its decimal string picks a title for ids 18, 14 and 17; any
     * other id keeps the default title.
     */
    public final void showAlert(String alertMessage, int alertType) {

        AtomicReference<NotificationManager> notificationManager = new AtomicReference<NotificationManager>((NotificationManager) getSystemService(NOTIFICATION_SERVICE));

        String title = "Example Corp";
        switch (Integer.toString(alertType)) {
            case "18":
                title = "Suraksha Alert";
                break;
            case "14":
                title = "Beat Book Alert";
                break;
            case "17":
                title = "Example Agency Update";
                break;
        }

        Bitmap largeImage = null;

        Intent intent = new Intent(this, FirstScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = null;
        // Request code 0 and an identical intent on every call mean Android hands back the same
        // PendingIntent each time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    0);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification notification = null;

        // Makes sure the "default11" channel exists on API 26+ before the builders below post to
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.get().createNotificationChannel(ChannelFactory.create("default11",
                    "NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder;
        if (alertMessage.contains("URL:")) {
            largeImage = downloadBitmap(alertMessage.substring(4));
            builder = new NotificationCompat.Builder(this, "default11")
                    .setSmallIcon(R.drawable.mobi)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(largeImage))
                    .setContentText(alertMessage);

        } else {
            builder = new NotificationCompat.Builder(this, "default11")
                    .setSmallIcon(R.drawable.mobi)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(alertMessage))
                    .setContentText(alertMessage);
        }
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);

        notification = builder.build();
        // Using alertType as the id means a later alert for the same project replaces the earlier
        // one.
        notificationManager.get().notify(alertType, notification);
    }

    /**
     * Titles the notification with the application name of the project stored under the bean's
     * project id, falling back to the app name when no project is stored.
     */
    public final void sendNotification(NotificationBean notification, Bitmap largeIcon) {

        int notificationId = notification.getUniqueNotificationId();

        ProjectBean project = localStorage.getProject("" + notification.getNotificationId());
        String title = getString(R.string.app_name);
        if (project != null)
            title = project.getApplicationName();

        Intent intent = new Intent(this, FirstScreenActivity.class);
        // The bean travels as an extra, so FirstScreenActivity can read it. The flags start a
        // fresh task, clear any existing one, and keep it out of recents.
        intent.putExtra("fromNotification", true);
        intent.putExtra("NotificationBean", notification);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // A time-based request code makes each PendingIntent distinct, so one notification's
        // extras do not overwrite another's.
        int requestID = (int) System.currentTimeMillis();

        PendingIntent pendingIntent = null;
        // Android 12 and later require an explicit mutability flag. This branch asks for a mutable
        // intent, while older versions pass no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, requestID /* Request code */, intent,
                    PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, requestID /* Request code */, intent,
                    0);
        }

        showNotification(notification, pendingIntent);
    }

}
