package com.fentalix.backgroundservice.tracking;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.fentalix.ATTENDANCE.R;
import com.fentalix.backgroundservice.LocationSharingServiceReceiver;
import com.fentalix.java_beans.LocationSharing;
import com.fentalix.java_beans.ProjectBean;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import unnamed.AppLogger;
import unnamed.AppPreferenceStore;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import unnamed.ErrorLogger;
import unnamed.LocalSubscriber;
import unnamed.LocalSubscriberFactory;
import unnamed.LocationDbHelper;
import unnamed.LocationUpdateCallback;
import unnamed.NetworkUtil;
import unnamed.PendingLocationUploader;
import unnamed.PermissionUtil;
import unnamed.RestartServiceReceiver;
import unnamed.SignalStrengthMonitor;
import unnamed.VerneMqClient;

/**
 * Foreground service that periodically publishes the latest location fix, queues it in a local
 * database while offline, and broadcasts "restartservice" to RestartServiceReceiver when destroyed
 * or when its task is removed.
 */
public class LocationTrackService extends Service {
    static boolean verboseLogging = false;
    static boolean debugLogging = true;
    Runnable trackingTask;
    String userId = "", lastFixTime;
    ScheduledFuture<?> scheduledTask = null;
    private LocationSharing sharing = null;
    private PowerManager.WakeLock wakeLock = null;
    private boolean running = false;
    private Location currentLocation;
    private final ScheduledExecutorService scheduler;
    private LocationUpdateCallback locationCallback;
    private FusedLocationProviderClient locationClient;
    private long stopTimeMillis;
    private boolean foregroundStarted;
    private NotificationManager notificationManager;
    private String projectId = "";
    private Location lastLocation;
    private SignalStrengthMonitor signalMonitor = null;
    private VerneMqClient mqttClient;
    private LocalSubscriber apiClient;


    public LocationTrackService() {

        // Runs on the scheduler thread once per period. Because the executor has a single thread,
        // runs never overlap, so the fields read here are not touched by two runs at once.
        trackingTask = new Runnable() {
            @Override
            public void run() {
                LocationDbHelper db = new LocationDbHelper(getApplicationContext());

                // Location updates are requested again while there is no client or no fix yet. If
                // permission is missing, the client stays null and the next run retries.
                if (locationClient == null)
                    requestLocationUpdates(getSharing());
                if (currentLocation == null)
                    requestLocationUpdates(getSharing());
                if (NetworkUtil.isNetworkAvailable(LocationTrackService.this)) {
                    // Queued payloads are handed to the uploader before the current fix is
                    // published.
                    new PendingLocationUploader().upload(db, mqttClient != null ? mqttClient : apiClient);
                    // With no reference point yet, the first fix is sent regardless of distance.
                    // Until a fix arrives, buildPayload throws on the null location, the exception
                    // is caught and nothing is sent.
                    if (getLastLocation() == null) {
                        try {
                            String payload = buildPayload(getProjectId(),
                                    currentLocation, getTrackingUserId(), getSignalMonitor().getSignalStrength());
                            if (mqttClient != null)
                                mqttClient.publish("VTSDATA/DEVICE", payload);
                            if (apiClient != null)
                                apiClient.publish("VTSDATA/DEVICE", payload, 0, true);

                            // The reference point moves only after both publishes return without
                            // throwing. A failed send keeps the old point, so the same move is
                            // tried again next run.
                            setLastLocation(new Location(currentLocation));

                        } catch (Exception e) {
                            if (isDebugLogging() && isVerboseLogging()) {
                                AppLogger.log("UserId = " + getTrackingUserId() + ", Unable to Send Location ", e);
                                log("Unable to Location : " + e.getMessage());
                            }
                        }
                    } else {
                        // lastLocation is only ever copied from currentLocation, so
                        // currentLocation is non-null here. The distance is in meters. Example:
                        // with a minimum of 50, a 30 m move is not sent, and the next run still
                        // measures from the same point.
                        float distance = currentLocation.distanceTo(getLastLocation());
                        if (distance >= getSharing().getMinDisplacement()) {
                            try {
                                String payload = buildPayload(getProjectId(),
                                        currentLocation, getTrackingUserId(), getSignalMonitor().getSignalStrength());
                                if (mqttClient != null)
                                    mqttClient.publish("VTSDATA/DEVICE", payload);
                                if (apiClient != null)
                                    apiClient.publish("VTSDATA/DEVICE", payload, 0, true);

                                setLastLocation(new Location(currentLocation));

                            } catch (Exception e) {
                                if (isDebugLogging() && isVerboseLogging()) {
                                    AppLogger.log("UserId = " + getTrackingUserId() + ", Unable to Send Location ", e);
                                    log("Service stopped without being started: " + e.getMessage());
                                }
                            }
                        }
                    }
                } else {
                    //saving it to database
                    try {
                        // The payload carries the time it was built, so a stored point keeps its
                        // capture time when uploaded later. With no fix yet, nothing is saved.
                        String json = buildPayload(getProjectId(), currentLocation,
                                getTrackingUserId(), getSignalMonitor().getSignalStrength());
                        db.saveLocation(json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Past the stop time, notifications are cleared and the stored schedule is
                // re-evaluated with an empty message, which sends START or STOP from the
                // configured window.
                if (getStopTimeMillis() <= System.currentTimeMillis()) {
                    FirebaseCrashlytics.getInstance().log("UserId = " + getTrackingUserId() + ",Stopped Location time is" + getFormattedTime());
                    cancelNotifications();
                    LocationSharingServiceReceiver.reschedule(LocationTrackService.this.getApplicationContext());
                    TrackingScheduler.applySharingSchedule(getApplicationContext(), "");
                }
            }
        };

        // Single-threaded, so scheduled runs of trackingTask are serialized.
        scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * Latitude and longitude go out as strings and signal strength as a number. DateTime is the
     * moment of building, not the fix time. Throws if location is null or if a put fails.
     */
    static String buildPayload(String projectId, Location location, String userId, int signalStrength) throws Exception {
        String latitude = "" + location.getLatitude();
        String longitude = "" + location.getLongitude();
        JSONObject json = new JSONObject();
        json.put("ProjectID", projectId)
                .put("APPSAVYLOGIN", userId)
                .put("ProjectLogin", "")
                .put("Lat", latitude)
                .put("Long", longitude)
                .put("SignalStrength", signalStrength)
                .put("DateTime", LocalSubscriber.DATE_FORMAT.format(new Date()));
        return json.toString();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * The broadcast names RestartServiceReceiver explicitly, so only that receiver gets it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("restartservice");
        broadcastIntent.setClass(this, RestartServiceReceiver.class);
        this.sendBroadcast(broadcastIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * The message travels in the intent's type field (see TrackingScheduler.startTrackingService).
     * Actions are compared without regard to case.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log("onStartCommand executed with startId: " + startId);
        if (intent != null) {

            if (debugLogging && verboseLogging)
                AppLogger.log("Tracking Service " + intent.getAction() + " from LocationTrackService Class with known intent and isForeGroundStarted: " + foregroundStarted + " " + formatTimestamp(),
                        new Exception("Found Schedule for Location Tracking"));

            // The notification is posted before any action is handled, so a STOP delivered through
            // startForegroundService still satisfies the foreground requirement. Below Android O
            // createNotification returns null and the service never enters the foreground.
            if (!foregroundStarted) {
                final Notification notification = createNotification();
                if (notification != null) {
                    startForeground(1, notification);
                    foregroundStarted = true;
                }
            }

            String action = intent.getAction();
            String message = intent.getType();
            message = message == null ? "" : message;

            log("using an intent with action " + action);

            if (action == null) {
                log("This should never happen. No action in the received intent");
            } else if (action.equalsIgnoreCase("START")) {
                startTracking(message);
            } else if (action.equalsIgnoreCase("STOP")) {
                stopTracking(message);
            } else {
                log("This should never happen. No action in the received intent");
            }
        } else {
            // A null intent starts nothing here. Tracking resumes only when a later START arrives.
            log("with a null intent. It has been probably restarted by the system.");

            if (debugLogging && verboseLogging)
                AppLogger.log("Tracking Service " + " from LocationTrackService Class with unknown intent and isForeGroundStarted: " + foregroundStarted + " " + formatTimestamp(),
                        new Exception("Found Schedule for Location Tracking"));
        }
        // by returning this we make sure the service is restarted if the system kills the service
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Intent restartServiceIntent = new Intent();
        restartServiceIntent.setAction("restartservice");
        restartServiceIntent.setClass(this, RestartServiceReceiver.class);
        this.sendBroadcast(restartServiceIntent);
    }

    /**
     * Teardown runs only when a wake lock exists, meaning startTracking got past its guard in this
     * instance. Whatever happened, running is cleared and STOPPED is persisted, so a later START
     * does a full start.
     */
    private void stopTracking(String message) {
        log("Stopping the foreground service");

        if (debugLogging && verboseLogging)
            AppLogger.log("UserId = " + getTrackingUserId() + ", Service Start Request ",
                    new Exception("Service Stop Request"));

        try {
            if (wakeLock != null) {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
                if (locationClient != null) {
                    locationClient.removeLocationUpdates(locationCallback);
                }
                if (scheduledTask != null) {
                    scheduledTask.cancel(true);
                }
                // On Android O and later only the foreground state and notification are dropped
                // and the service keeps running. Below O the service stops itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (foregroundStarted) {
                        stopForeground(true);
                        foregroundStarted = false;
                    }
                } else {
                    stopSelf();
                }
            }
        } catch (Exception e) {
            if (debugLogging && verboseLogging) {
                AppLogger.log("UserId = " + getTrackingUserId() + ", Unable to Stop Location Service ", e);
                log("Service stopped without being started: " + e.getMessage());
            }
        }

        // Also covers the case where the wake lock was never created and the block above was
        // skipped.
        if (scheduledTask != null && !scheduledTask.isCancelled()) {
            scheduledTask.cancel(true);
        }
        running = false;
        TrackingStateStore.saveState(LocationTrackService.this, TrackingStateStore.TrackingState.STOPPED);
    }

    /**
     * Reconnects the MQTT client before building the request.
     */
    public LocationRequest createLocationRequest(LocationSharing locationSharing) {
        if (mqttClient != null) {
            if (!mqttClient.isConnected()) {

                mqttClient.connect();
            }
        }
        if (apiClient != null) {
            if (!apiClient.isConnected()) {
                apiClient.isConnected();
            }
        }
        LocationRequest locationRequest = LocationRequest.create();
        // These arguments evaluate to 300000 / 30 = 10000 and 300000 / 60 = 5000.
        locationRequest.setInterval(5 * 60 * 1000 / 30);

        locationRequest.setFastestInterval(5 * 60 * 1000 / 60);

        // Accuracy mode 1, 2 and 3 map to high, balanced and low power. Any other value, including
        // 0, gives no-power priority.
        if (locationSharing.getAccuracyMode() == 1) {
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        } else if (locationSharing.getAccuracyMode() == 2) {
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        } else if (locationSharing.getAccuracyMode() == 3) {
            locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        } else {
            locationRequest.setPriority(LocationRequest.PRIORITY_NO_POWER);

        }
        return locationRequest;
    }

    /**
     * Creates a notification for the foreground service.
     */
    private Notification createNotification() {
        // Creating a channel whose id already exists keeps the importance it was first created
        // with.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            //Prepare required objects for notification
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            String NOTIFICATION_CHANNEL_ID = "TRACKING";
            String channelName = "Geotrail Tracking";
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Geotrail Location Tracking");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            notificationManager.createNotificationChannel(channel);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            //Build notification with above objects and return
            Notification.Builder notificationBuilder = new Notification.Builder(this, "TRACKING");

            Notification notification = notificationBuilder.setContentTitle("Tracking Service")
                    .setContentText("Geotrail Location Tracking Running").setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker("Ticker text")
                    .setPriority(Notification.PRIORITY_HIGH).build();
            return notification;
        } else {
            return null;
        }
    }

    /**
     * Falls back to the epoch-millisecond string if formatting fails.
     */
    private String formatTimestamp() {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        try {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US);
            timeStamp = sdf.format(calendar.getTime());
        } catch (Exception e) {
        }
        return timeStamp;
    }

    // Logging is disabled
    private void log(String message) {
    }

    /**
     * notificationManager is only set on Android O and later, so below O this does nothing.
     */
    private void cancelNotifications() {
        try {
            if (notificationManager != null)
                notificationManager.cancelAll();
        } catch (Exception e) {
            ErrorLogger.report(e);
        }
    }

    /**
     * Either fine or coarse permission is enough. A new callback is built on every call, and
     * stopTracking removes only the most recent one.
     */
    private void requestLocationUpdates(LocationSharing locationSharing) {

        //Check for the location permissible fine location or coarse location
        if (PermissionUtil.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                PermissionUtil.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getApplicationContext(), "Permission not granted", Toast.LENGTH_SHORT).show();
            return;
        }
        if (locationClient == null)
            locationClient = LocationServices.getFusedLocationProviderClient(this);
        createLocationCallback();
        locationClient.requestLocationUpdates(createLocationRequest(locationSharing),
                locationCallback, Looper.getMainLooper());
    }

    /**
     * Keeps the last non-null location of each batch. lastFixTime advances for every entry, null
     * or not.
     */
    private void createLocationCallback() {
        locationCallback = new LocationUpdateCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    Toast.makeText(getApplicationContext(), "Location Not Found ", Toast.LENGTH_SHORT).show();
                    return;
                }
                for (Location location : locationResult.getLocations()) {
                    if (location != null) {
                        currentLocation = location;
                    }
                    lastFixTime = DateFormat.getTimeInstance().format(new Date());

                }
            }
        };

    }

    /**
     * applySharingSchedule, called below, can itself send START back to this service. The running
     * flag turns that repeated START into an early return instead of a second wake lock and
     * schedule.
     */
    public void startTracking(String message) {
        if (running) {
            if (scheduler.isShutdown()) {
                LocationSharing locationSharing = TrackingScheduler.applySharingSchedule(getApplicationContext(), message);

                if (locationSharing != null && !locationSharing.getStartTime().equals("")) {
                    // The period is in seconds: a negative frequency falls back to 10000 s,
                    // otherwise the stored value is used. Example: with frequency 60, the first
                    // run is 30 s after scheduling and then one runs every 60 s.
                    long periodSeconds = 10000L;
                    if (locationSharing.getFrequency() >= 0) {
                        periodSeconds = locationSharing.getFrequency();
                    }

                    String stopTime = locationSharing.getStopTime();
                    scheduledTask = scheduler.scheduleAtFixedRate(trackingTask, 30, periodSeconds, TimeUnit.SECONDS);

                }
            }
            return;
        }
        log("Starting the foreground service task");
        running = true;
        // STARTED is persisted before setup, so TrackingScheduler will forward a later STOP even
        // if setup below throws.
        TrackingStateStore.saveState(LocationTrackService.this, TrackingStateStore.TrackingState.STARTED);
        signalMonitor = new SignalStrengthMonitor(this);
        // Partial wake lock keeps the CPU running while tracking
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock taken without a timeout. Only stopTracking releases it.
        wakeLock =
                powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        "EndlessService::lock");
        wakeLock.acquire();
        projectId = TrackingScheduler.getActiveProjectId(getApplicationContext());
        AppPreferenceStore preferences = new AppPreferenceStore(getApplicationContext());
        ProjectBean project = new AppPreferenceStore(getApplicationContext()).getProject(projectId);
        userId = preferences.getServerUserId();
        if (debugLogging && verboseLogging)
            AppLogger.log("UserId = " + userId + ", Service Start Request ",
                    new Exception("Service Start Request"));

        sharing = preferences.getLocationSharing();
        LocationSharing locationSharing = TrackingScheduler.applySharingSchedule(getApplicationContext(), message);
        if (locationSharing != null && !locationSharing.getStartTime().equals("")) {
            long periodSeconds = 10000L;
            if (locationSharing.getFrequency() >= 0) {
                periodSeconds = locationSharing.getFrequency();
            }

            String stopTime = locationSharing.getStopTime();

            // The "HH:mm" stop time is placed on today's date. Example: "18:30" gives today at
            // 18:30:00.000. A time already past triggers the stop branch on the first run.
            if (stopTime != null && !stopTime.equals("")) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(stopTime.split(":")[0]));
                calendar.set(Calendar.MINUTE, Integer.parseInt(stopTime.split(":")[1]));
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                stopTimeMillis = calendar.getTimeInMillis();
            }
            scheduledTask = scheduler.scheduleAtFixedRate(trackingTask, 30, periodSeconds, TimeUnit.SECONDS);

            // The first task run comes 30 s after scheduling, after the client field below is set.
            // Only one of mqttClient and apiClient is assigned.
            if (project.getIotClient().equalsIgnoreCase("VERNEMQ"))
                mqttClient = VerneMqClient.getInstance(this.getApplicationContext());
            else
                apiClient = LocalSubscriberFactory.create(getBaseContext());
            // Updates use the stored sharing settings, not the object the schedule returned.
            requestLocationUpdates(sharing);

        }
    }

    private LocationSharing getSharing() {
        return sharing;
    }

    private long getStopTimeMillis() {
        return stopTimeMillis;
    }

    private Location getLastLocation() {
        return lastLocation;
    }

    private void setLastLocation(Location lastLocation) {
        this.lastLocation = lastLocation;
    }

    private String getTrackingUserId() {
        return userId;
    }

    private String getFormattedTime() {
        return formatTimestamp();
    }

    private String getProjectId() {
        return projectId;
    }

    private SignalStrengthMonitor getSignalMonitor() {
        return signalMonitor;
    }

    private static boolean isDebugLogging() {
        return debugLogging;
    }

    private static boolean isVerboseLogging() {
        return verboseLogging;
    }

}
