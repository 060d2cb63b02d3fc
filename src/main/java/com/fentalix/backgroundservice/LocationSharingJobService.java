package com.fentalix.backgroundservice;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.CountDownTimer;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.fentalix.ATTENDANCE.R;
import com.fentalix.java_beans.LocationSharing;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ChannelFactory;
import unnamed.MqttMessage;
import unnamed.AppLogger;
import unnamed.AppPreferenceStore;
import unnamed.LocationUpdateCallback;
import unnamed.LocalSubscriber;
import unnamed.LocalSubscriberFactory;
import unnamed.PermissionChecker;
import unnamed.TrackingStateHandler;
import unnamed.NetworkUtil;
import unnamed.MqttMessageListener;
import unnamed.NotificationBuilders;

/**
 * Job version of the tracker. The static activeTimers map lets only one tracking timer run per
 * process, whichever job instance started it.
 */
public class LocationSharingJobService extends JobService implements MqttMessageListener {

    public LocalSubscriber iotClient;
    public CountDownTimer timer;
    public LocationUpdateCallback locationCallback;
    public FusedLocationProviderClient locationClient;
    public Location lastLocation;
    public String lastUpdateTime;
    public String projectId = "0";
    /**
     * Defaults are in ms. onStartJob overwrites both intervals from the stored frequency, and the
     * statics are shared across instances.
     */
    public static long defaultInterval = 20 * 1000, maxDuration = 60 * 60 * 24 * 1000, fastestInterval = 20 * 1000;
    public LocationSharing locationSharing;
    public String iotClientId = "Vernemq";
    public static HashMap<String, CountDownTimer> activeTimers;

    public final CountDownTimer startTrackingTimer(){
        long interval;
        // A negative frequency falls back to defaultInterval; 0 gives a 0 ms interval.
        if(locationSharing.getFrequency()>=0)
            interval=this.locationSharing.getFrequency()*1000;
        else
            interval=defaultInterval;

        CountDownTimer trackingTimer=new CountDownTimer(maxDuration, interval) {
            public Location lastSent;

            @Override
            public void onTick(long millisUntilFinished) {
                if (shouldTrack()) {
                    // Updates are requested only when there is no client and no fix has arrived
                    // yet.
                    if (LocationSharingJobService.this.locationClient == null  && lastLocation==null) {
                        requestLocationUpdates();
                    }
                    if(iotClient==null)
                        sendLocation(projectId);

                    if (iotClient != null && lastLocation != null && NetworkUtil.isNetworkAvailable(LocationSharingJobService.this)) {
                        if (lastSent == null) {
                            // Send the first location
                            LocationSharingJobService.this.iotClient.publish(projectId, "CHANDIGARHPOLICE/VTS", LocationSharingJobService.this.lastLocation.getLatitude()+":"+LocationSharingJobService.this.lastLocation.getLongitude());
                            // A copy freezes the reference point, so later ticks publish only
                            // after moving at least the minimum displacement from it. The payload
                            // here is "lat:lon".
                            lastSent = new Location(lastLocation);
                        } else if (LocationSharingJobService.this.lastLocation.distanceTo(lastSent) >= locationSharing.getMinDisplacement()) {
                            // Send only if distance is at least 'mindisplacement'
                            LocationSharingJobService.this.iotClient.publish(projectId, "CHANDIGARHPOLICE/VTS", LocationSharingJobService.this.lastLocation.getLatitude()+":"+LocationSharingJobService.this.lastLocation.getLongitude());
                            lastSent = new Location(lastLocation);
                        }
                    }
                } else {
                    // Tracking not allowed now, stop tracking
                    stopTracking();
                }
            }

            @Override
            public void onFinish() {

            }
        }.start();
        return  trackingTimer;
    }

    public LocationRequest buildLocationRequest()
    {
        LocationRequest locationRequest= LocationRequest.create();
        locationRequest.setInterval(defaultInterval);
        locationRequest.setFastestInterval(fastestInterval);
        // Mode 2 maps to balanced and 3 to low power; any other value, including 0, gets no-power
        // priority.
        if(locationSharing.getAccuracyMode()==1) /** High Accuracy*/
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        else if(locationSharing.getAccuracyMode()==2)
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        else if(locationSharing.getAccuracyMode()==3)
            locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        else
            locationRequest.setPriority(LocationRequest.PRIORITY_NO_POWER);

        return locationRequest;
    }


    /**
     * Times are compared as HHmm integers with both ends inclusive; "09:30" is 930. A start
     * greater than stop never matches, and a null start or stop gives false.
     */
    public final boolean isWithinTimeWindow()
    {
        if(locationSharing.getStartTime()!=null && locationSharing.getStopTime()!=null){
            int currentTime = Integer.parseInt(getCurrentTimeHHmm().trim());
            int startTime = Integer.parseInt(locationSharing.getStartTime().trim().replace(":", ""));
            int stopTime = Integer.parseInt(locationSharing.getStopTime().trim().replace(":", ""));
            if ((currentTime >= startTime && currentTime <= stopTime)) {
                return true;
            }
        }
        return false;
    }


    public final boolean isWithinScheduleToday(){
        boolean withintime=false;
        Calendar calendar=Calendar.getInstance();
        // This shifts Sunday=1 to Saturday=7 into Monday=1 through Sunday=7, the numbering the
        // skip days must use.
        int day=calendar.get(Calendar.DAY_OF_WEEK)-1==0?7:calendar.get(Calendar.DAY_OF_WEEK)-1;
        if(!isSkipDay(day)) {
            if (locationSharing.getStartTime() != null && locationSharing.getStopTime() != null) {

                int currentTime = Integer.parseInt(getCurrentTimeHHmm().trim());
                int startTime = Integer.parseInt(locationSharing.getStartTime().trim().replace(":", ""));
                int stopTime = Integer.parseInt(locationSharing.getStopTime().trim().replace(":", ""));

                if ((currentTime >= startTime && currentTime <= stopTime)) {
                    withintime = true;
                }
            }
        }

        return  withintime;
    }

    public final String getCurrentTimeHHmm(){
        Calendar c =Calendar.getInstance();
        SimpleDateFormat formatter=new SimpleDateFormat("HHmm");
        return formatter.format(c.getTime());
    }



    public final Notification createForegroundNotification() {
        Notification notification = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "channel_01";
            NotificationChannel channel = ChannelFactory.createChannel(CHANNEL_ID, this.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);

            notification = NotificationBuilders.createNotificationBuilder(getApplicationContext(), CHANNEL_ID)
                    .setContentText("Location Service Running")
                    .setSmallIcon(R.mipmap.ic_launcher).setAutoCancel(false).build();
        }

        return notification;
    }

    public final void startForegroundTracking() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // stopTracking cancels the notification under this same id.
            startForeground(12345678, createForegroundNotification());
        }

        // Start the background tracking if not already started
        if (timer==null && activeTimers.size()==0) {
            // A timer starts only when neither this instance nor any other holds one. The key is
            // the timer's toString, one entry per timer object.
            timer = startTrackingTimer();
            activeTimers.put(timer.toString(), timer);
        }
    }

    @Override
    public boolean onStartJob(JobParameters args) {
        // All settings come from stored preferences; the job reads no extras.
        this.projectId = new AppPreferenceStore(getApplicationContext()).getLocationProjectId();
        this.locationSharing = new AppPreferenceStore(getApplicationContext()).getLocationSharing();
        this.iotClientId = new AppPreferenceStore(getApplicationContext()).getProject(projectId).getIotClient();

        if (iotClient == null) {
            iotClient = LocalSubscriberFactory.create(LocationSharingJobService.this, iotClientId);
        }

        // The map is created lazily and is static, so it survives across job runs in the same
        // process.
        if (activeTimers == null) {
            activeTimers = new HashMap<>();
        }

        if(locationSharing.getFrequency()>=0){
            defaultInterval=locationSharing.getFrequency()*1000;
            fastestInterval=locationSharing.getFrequency()*1000;
        }

        startForegroundTracking();
        // Returning true keeps the job active after this returns, and the timer does the work
        // until onStopJob.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters args) {
        if(iotClient!=null)
            iotClient.close();

        if (this.locationClient != null) {
            this.locationClient.removeLocationUpdates(locationCallback);
            this.locationClient = null;
            this.lastLocation = null;
        }

        timer.cancel();
        timer = null;
        // Clearing the map lets the next onStartJob start a fresh timer.
        activeTimers.clear();
        // Returning true asks the system to reschedule the job.
        return true;
    }


    @Override
    public void onMessageReceived(MqttMessage mqttMessage) {
        System.out.println("Received Message :: "+mqttMessage);
        System.out.println("Message message published");
    }

    /**
     * True unless a process at foreground importance lists this package.
     */
    public final boolean isAppInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        isInBackground = false;
                    }
                }
            }
        }
        return isInBackground;
    }

    /**
     * Events 1 and 4 use the daily time window, and 2 also honours skip days. Event 3 stops
     * updates, the timer and the service, then returns false, as does any other event or a null
     * setting.
     */
    public final boolean shouldTrack() {
        if(this.locationSharing!=null) {
            if(this.locationSharing.getEvent()  == 1) {
                return isWithinTimeWindow();
            }else if(this.locationSharing.getEvent()  == 2){
                return isWithinScheduleToday();
            }else if(this.locationSharing.getEvent()  == 3){
                if (this.locationClient!=null)
                    this.locationClient.removeLocationUpdates(locationCallback);
                timer.cancel();
                stopSelf();
            }else if(this.locationSharing.getEvent()  == 4){
                return isWithinTimeWindow();
            }
        }
        return  false;
    }

    public final boolean isSkipDay(int day) {
        boolean isContains=false;
        // True if the day appears anywhere in the skip list; a null list skips no day.
        if(this.locationSharing.getSkipDays()!=null) {
            for (int i = 0; i < this.locationSharing.getSkipDays().length; i++) {
                if (day == this.locationSharing.getSkipDays()[i]) {
                    isContains = true;
                }
            }
        }
        return isContains;
    }

    public final void requestLocationUpdates() {


        // Updates are skipped only when both fine and coarse permission are missing; either one is
        // enough.
        if (PermissionChecker.checkSelfPermission(this.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && PermissionChecker.checkSelfPermission(this.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getApplicationContext(),"Permission not granted",Toast.LENGTH_SHORT).show();
            return;

        }
        // The client and callback are created once and reused on later requests.
        if(this.locationClient==null)
            this.locationClient = LocationServices.getFusedLocationProviderClient(LocationSharingJobService.this);
        if(this.locationCallback==null)
            createLocationCallback();

        locationClient.requestLocationUpdates(buildLocationRequest(), locationCallback, null);
    }


    /**
     * Without a network nothing is published, but the timer check below still runs. Errors are
     * only logged.
     */
    public final void sendLocation(String projectId) {
        if(NetworkUtil.isNetworkAvailable(LocationSharingJobService.this))
            try{
                if(iotClient==null)
                    iotClient= LocalSubscriberFactory.create(LocationSharingJobService.this,iotClientId);

                if(iotClient.isConnected()) {
                    iotClient.publish(this.projectId, "CHANDIGARHPOLICE/VTS", projectId);
                }else{
                    System.out.println("Disconnected....");
                }
            }catch (Exception e){
                AppLogger.logError("Send location Error ",e);
            }

        // This is the same single-timer guard as in startForegroundTracking.
        if(timer==null && activeTimers.size()==0) {
            timer=startTrackingTimer();
            activeTimers.put(timer.toString(),timer);
        }
    }



    public final void createLocationCallback() {
        locationCallback = new LocationUpdateCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    Toast.makeText(LocationSharingJobService.this.getApplicationContext(), "Location Not Found ", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the last location in the result is kept; earlier ones in the batch are
                // overwritten.
                for (Location location : locationResult.getLocations()) {
                    lastLocation =  location;
                    lastUpdateTime = DateFormat.getTimeInstance().format(new Date());
                }
            }
        };
    }

    public final void stopTracking(){
        // CLEAR ALL TIMERS AND LOCATION CLIENT
        if(timer!=null)
            timer.cancel();
        // This cancels every timer in the map, including ones started by another instance, then
        // empties it.
        if(activeTimers!=null)
        {
            if(activeTimers!=null){
                for (Map.Entry<String, CountDownTimer> entry : activeTimers.entrySet()) {
                    CountDownTimer activeTimer = entry.getValue();
                    if (activeTimer != null) {
                        activeTimer.cancel();
                    }
                }
                activeTimers.clear();
            }
        }

        if(this.locationClient!=null)
            this.locationClient.removeLocationUpdates(locationCallback);

        // The client is kept while the app is in the foreground and dropped only in the
        // background.
        if (iotClient != null && isAppInBackground(LocationSharingJobService.this)) {
            iotClient.disconnect();
            iotClient = null;
        }

        /* CLEAR ALL THE NOTIFICATION */
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        // Removes the foreground notification posted under this id.
        notificationManager.cancel(12345678);
        // The handler is told only after everything above is torn down.
        TrackingStateHandler.onTrackingStopped(getApplicationContext());

    }
}
