package com.fentalix.backgroundservice;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.fentalix.ATTENDANCE.R;
import com.fentalix.java_beans.LocationSharing;
import com.fentalix.java_beans.ProjectBean;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import unnamed.ChannelFactory;
import unnamed.AppLogger;
import unnamed.AppPreferenceStore;
import unnamed.LocationUpdateCallback;
import unnamed.LocalSubscriber;
import unnamed.LocalSubscriberFactory;
import unnamed.PermissionChecker;
import unnamed.NetworkUtil;
import unnamed.NotificationBuilders;

/**
 * Started service that keeps the newest fix from the location callback. On each timer tick it
 * publishes that fix to the IoT client while shouldTrack allows it.
 */
public class BackgroundLocationTracking extends Service {

    public LocalSubscriber iotClient;
    public CountDownTimer timer;
    public LocationUpdateCallback locationCallback;
    public FusedLocationProviderClient locationClient;
    public Location lastLocation;
    public String lastUpdateTime;
    public String projectId = "0";
    public ProjectBean project;
    /**
     * Defaults in ms are a 60,000 tick, an 86,400,000 (24 h) timer length and a 20,000 fastest
     * interval. They are static, so values set by onStartCommand apply to every instance and to
     * timers started later.
     */
    public static long tickInterval = 1 * 60 * 1000,maxDuration=60 * 60 * 24 * 1000,fastestInterval=20 * 1000;
    public LocationBinder binder=new LocationBinder();
    public LocationSharing locationSharing;

    public class LocationBinder extends Binder {


    }

    /**
     * This works on clock time only, so the sum wraps at midnight: "23:50" plus 20 gives "00:10",
     * and "09:00" plus 90 gives "10:30". Unparsable input gives null.
     */
    public final String addMinutesToTime(String time, int minutes) {
        String updatedTime = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            Date date = sdf.parse(time);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.MINUTE, minutes);
            updatedTime = sdf.format(calendar.getTime());
        } catch (ParseException e) {
            // Unparsable time: null is returned
        }
        return updatedTime;
    }

    public final CountDownTimer startTrackingTimer(){

        // The timer ticks every tickInterval until maxDuration runs out. onFinish does nothing, so
        // ticking stops for good at that point.
        CountDownTimer trackingTimer=new CountDownTimer(maxDuration, tickInterval) {
            public Location lastSent;

            @Override
            public void onTick(long millisUntilFinished) {
                if (isBatteryOptimizationIgnored() && shouldTrack()) {

                    if (BackgroundLocationTracking.this.locationClient == null) {
                        requestLocationUpdates();
                    }
                    if (BackgroundLocationTracking.this.iotClient == null) {
                        connectClient(projectId);
                    }
                    // Publishing needs a client, a fix and a network; if any is missing the tick
                    // does nothing and the next tick tries again.
                    if (BackgroundLocationTracking.this.iotClient != null && lastLocation != null && NetworkUtil.isNetworkAvailable(BackgroundLocationTracking.this)) {
                        if (lastSent == null) {
                            // Send the first location
                            BackgroundLocationTracking.this.iotClient.publish(projectId, "VTSDATA/DEVICE", BackgroundLocationTracking.this.lastLocation.getLatitude()+","+BackgroundLocationTracking.this.lastLocation.getLongitude());
                            // A copy freezes the reference point, so the 10 m check compares
                            // against the position actually sent. The payload is "lat,lon", for
                            // example "12.5,77.25".
                            lastSent = new Location(lastLocation);
                        } else if (BackgroundLocationTracking.this.lastLocation.distanceTo(lastSent) >= 10) {
                            // Send only if distance is 10 meters or more
                            BackgroundLocationTracking.this.iotClient.publish(projectId, "VTSDATA/DEVICE", BackgroundLocationTracking.this.lastLocation.getLatitude()+","+BackgroundLocationTracking.this.lastLocation.getLongitude());
                            lastSent = new Location(lastLocation);
                        }
                    }
                } else {
                    // Tracking not allowed now, stop location updates
                    if (BackgroundLocationTracking.this.locationClient != null) {
                        BackgroundLocationTracking.this.locationClient.removeLocationUpdates(locationCallback);
                    }
                    // The client is kept while the app is in the foreground. It is dropped and
                    // nulled only in the background, so a later tick reconnects.
                    if (BackgroundLocationTracking.this.iotClient != null && isAppInBackground(BackgroundLocationTracking.this)) {
                        BackgroundLocationTracking.this.iotClient.disconnect();
                        BackgroundLocationTracking.this.iotClient = null;
                    }
                }
            }

            @Override
            public void onFinish() {

            }
        }.start();
        return  trackingTimer;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The notification id is the same one that LocationSharingJobService cancels in
            // stopTracking.
            startForeground(12345678, createForegroundNotification());
        }
        locationSharing = new AppPreferenceStore(getApplicationContext()).getLocationSharing();
        if (locationSharing.getEvent() != 4) {
            timer = startTrackingTimer();
        }
    }


    public LocationRequest buildLocationRequest()
    {
        LocationRequest locationRequest= LocationRequest.create();
        locationRequest.setInterval(tickInterval);
        locationRequest.setFastestInterval(fastestInterval);
        // Mode 1 is high accuracy, 2 is balanced and 3 is low power. Any other value, including 0,
        // gets no-power priority.
        if(locationSharing.getAccuracyMode()==1)
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        else if(locationSharing.getAccuracyMode()==2)
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        else if(locationSharing.getAccuracyMode()==3)
            locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        else
            locationRequest.setPriority(LocationRequest.PRIORITY_NO_POWER);

        return locationRequest;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(locationClient!=null)
        locationClient.removeLocationUpdates(locationCallback);
    }

    /**
     * Times are compared as HHmm integers: "09:30" becomes 930, and 09:45 now is 945, inside a 930
     * to 1800 window. Both ends are inclusive, and nothing matches when start is greater than
     * stop. A null start or stop time gives false.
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
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. This shifts it to Monday=1 through
        // Sunday=7, the numbering the skip days must use.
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

    /**
     * True if the day appears anywhere in the skip list; a null list skips no day.
     */
    public final boolean isSkipDay(int day) {
        boolean isContains=false;
        if(this.locationSharing.getSkipDays()!=null) {
            for (int i = 0; i < this.locationSharing.getSkipDays().length; i++) {
                if (day == this.locationSharing.getSkipDays()[i]) {
                    isContains = true;
                }
            }
        }
        return isContains;
    }

    public final String getCurrentTimeHHmm(){
        Calendar c =Calendar.getInstance();
        SimpleDateFormat formatter=new SimpleDateFormat("HHmm");
        return formatter.format(c.getTime());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    public final Notification createForegroundNotification() {
        Notification notification = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "channel_01";
            NotificationChannel channel = ChannelFactory.createChannel(CHANNEL_ID, "My Channel", NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);

            notification = NotificationBuilders.createNotificationBuilder(getApplicationContext(), CHANNEL_ID)
                            .setSmallIcon(R.mipmap.ic_launcher).setAutoCancel(true).build();
        }

        return notification;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any failure here is swallowed, and the service still returns START_STICKY.
        try{
            if (intent != null && intent.hasExtra("projectId") && intent.hasExtra("locationSharing")) {
                this.projectId = intent.getStringExtra("projectId");
                this.locationSharing = intent.getParcelableExtra("locationSharing");
                this.project = new AppPreferenceStore(getApplicationContext()).getProject(this.projectId);
                // When a duration is given, the stop time is start plus that many minutes and
                // replaces any stop time that was sent.
                if (this.locationSharing != null && this.locationSharing.getDuration() > 0 && this.locationSharing.getStartTime()!=null) {
                    this.locationSharing.setStopTime(addMinutesToTime(this.locationSharing.getStartTime(), this.locationSharing.getDuration()));
                }
            } else {
                // A sticky restart can deliver a null intent, so the settings come from the stored
                // preferences instead.
                AppPreferenceStore appPreferenceStore = new AppPreferenceStore(getApplicationContext());
                this.projectId = appPreferenceStore.getLocationProjectId();
                if(projectId!=null&&!projectId.equals("")) {
                    this.project = appPreferenceStore.getProject(this.projectId);
                }
                this.locationSharing = appPreferenceStore.getLocationSharing();
            }
            // Frequency is in seconds: 30 gives 30,000 ms for both intervals, and 0 gives 0 ms.
            // Location requests and timers built later use these values.
            if (this.locationSharing.getFrequency() >= 0) {
                tickInterval = this.locationSharing.getFrequency() * 1000;
                fastestInterval = this.locationSharing.getFrequency() * 1000;
            }

            if(this.locationSharing.getEvent()==2){
                maxDuration=-1702967296L;
            }
        }catch (Exception ex){

        }
        return START_STICKY;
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

    public final boolean isBatteryOptimizationIgnored() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Before API 23 there is no battery optimization setting, so this counts as ignored.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? powerManager.isIgnoringBatteryOptimizations(getPackageName()) : true;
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
        this.locationClient = LocationServices.getFusedLocationProviderClient(BackgroundLocationTracking.this);
        if(this.locationCallback==null)
            createLocationCallback();

        locationClient.requestLocationUpdates(buildLocationRequest(), locationCallback, null);
    }

    public final void connectClient(String projectId) {
        if(NetworkUtil.isNetworkAvailable(BackgroundLocationTracking.this))
            try{
                // Any failure, including a missing project, is logged and not rethrown.
                iotClient= LocalSubscriberFactory.create(BackgroundLocationTracking.this,project.getIotClient());

                if(iotClient!=null)
                    iotClient.connect(projectId);
            }catch (Exception e){
                AppLogger.logError("Send location Error ",e);
            }

        // The timer starts even when there was no network to connect.
        if(timer==null)
            timer=startTrackingTimer();
    }


    public final void createLocationCallback() {
        locationCallback = new LocationUpdateCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    Toast.makeText(BackgroundLocationTracking.this.getApplicationContext(), "Location Not Found ", Toast.LENGTH_SHORT).show();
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
}
