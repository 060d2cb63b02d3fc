package com.fentalix.backgroundservice.tracking;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fentalix.backgroundservice.BackgroundLocationTracking;
import com.fentalix.java_beans.LocationSharing;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import unnamed.AppLogger;
import unnamed.AppPreferenceStore;

/**
 * Static helpers that decide START or STOP from the stored sharing schedule and deliver it to
 * LocationTrackService.
 */
public class TrackingScheduler {
    static boolean verboseLogging = false;
    static boolean debugLogging = true;

    /**
     * STOP is dropped when the persisted state is already STOPPED, so no service start is issued
     * for nothing. The message rides in the intent's type field. A null action throws.
     */
    public static void startTrackingService(Context context, String action, String message) {
        System.out.println("Service State = " + TrackingStateStore.getState(context));
        if (TrackingStateStore.getState(context) == TrackingStateStore.TrackingState.STOPPED && action.equalsIgnoreCase("STOP")) {
            return;
        }
        Intent serviceIntent = new Intent(context, LocationTrackService.class);
        serviceIntent.setAction(action);
        serviceIntent.setType(message);
        if (debugLogging && verboseLogging)
            AppLogger.log("Tracking Service " + action + " from Sharing Schedule Class",
                    new Exception("Found Schedule for Location Tracking"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }

    /**
     * Adds minutes to an "HH:mm" time and wraps past midnight. Example: "23:50" plus 20 gives
     * "00:10". Returns null if the time cannot be parsed.
     */
    public static String addMinutes(String time, int duration) {
        String result = null;
        try {
            SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.US);
            Date date = df.parse(time);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.MINUTE, duration);
            result = df.format(cal.getTime());
        } catch (ParseException e) {
        }
        return result;
    }

    /**
     * Fields are comma-separated: 0 event, 1 start, 2 stop, 3 duration, 4 frequency, 5 accuracy
     * mode, 6 minimum accuracy, 7 skip days joined by "$", 8 mode, 9 optional minimum
     * displacement. Example: "1,09:00,,480,60,1,50,1$7,2,100". Fewer than 9 fields are ignored. A
     * non-numeric value in 0, 3, 4, 5, 6 or 8 throws out of this method.
     */
    public static void saveSharingConfig(Context context, String projectId, String configString) {
        if (configString == null)
            return;
        String[] config = configString.split(",");
        if (config.length >= 9) {
            LocationSharing locationSharing = new LocationSharing();
            locationSharing.setEvent(Integer.parseInt(config[0]));
            locationSharing.setStartTime(config[1]);
            locationSharing.setStopTime(config[2]);
            locationSharing.setDuration(Integer.parseInt(config[3]));
            locationSharing.setFrequency(Integer.parseInt(config[4]));
            locationSharing.setAccuracyMode(Integer.parseInt(config[5]));
            locationSharing.setMinAccuracy(Integer.parseInt(config[6]));
            locationSharing.setMode(Integer.parseInt(config[8]));
            try {
                // A missing or bad field 9 leaves the minimum displacement at the bean's default.
                locationSharing.setMinDisplacement(Integer.parseInt(config[9]));
            } catch (Exception e) {

            }

            if (!(config[7] == null) && !config[7].trim().equalsIgnoreCase("")) {
                String[] holidayString = config[7].trim().split("\\$");
                // One bad entry drops the whole skip-day list.
                try {
                    if (holidayString.length > 0) {
                        int[] offDays = new int[holidayString.length];
                        for (int i = 0; i < holidayString.length; i++) {
                            offDays[i] = Integer.parseInt(holidayString[i].trim());
                        }
                        locationSharing.setSkipDays(offDays);
                    }
                } catch (Exception e) {
                }
            }
            int duration = locationSharing.getDuration();
            // A positive duration overrides the stop time. Example: "09:00" plus 480 gives
            // "17:00".
            if (duration > 0 && locationSharing.getStartTime() != null) {
                locationSharing.setStopTime(TrackingScheduler.addMinutes(locationSharing.getStartTime(), duration));
            }

            AppPreferenceStore appPreferenceStore = new AppPreferenceStore(context);
            appPreferenceStore.saveLocationSharing(projectId, locationSharing);
            // The new config is applied right away with an empty message.
            applySharingSchedule(context, "");
        }
    }


    /**
     * An empty message with event other than 4 decides from the stored times. Otherwise only
     * "PUBLISH" (START) and "UNPUBLISH" (STOP) act, and any other message sends nothing. Returns
     * the stored sharing, or null when the needed times are empty. A time without ":" throws,
     * which is swallowed here, and nothing is sent.
     */
    public static LocationSharing applySharingSchedule(Context context, String message) {

        LocationSharing locationSharing = null;
        try {
            AppPreferenceStore appPreferenceStore = new AppPreferenceStore(context);

            locationSharing = appPreferenceStore.getLocationSharing();

            Calendar calendar = Calendar.getInstance(Locale.US);
            long nowMillis = calendar.getTimeInMillis();

            if (message.equalsIgnoreCase("") && locationSharing.getEvent() != 4) {
                String startTime = locationSharing.getStartTime();
                String stopTime = locationSharing.getStopTime();
                int duration = locationSharing.getDuration();

                if (duration > 0) {
                    if (startTime.equalsIgnoreCase(""))
                        return null;
                    Calendar startCalendar = Calendar.getInstance(Locale.US);
                    String[] startTimeSplit = startTime.split(":");
                    startCalendar.set(Calendar.HOUR_OF_DAY, parseIntOrZero(startTimeSplit[0]));
                    startCalendar.set(Calendar.MINUTE, parseIntOrZero(startTimeSplit[1]));
                    startCalendar.set(Calendar.SECOND, 0);
                    startCalendar.set(Calendar.MILLISECOND, 0);
                    long startTimeMillis = startCalendar.getTimeInMillis();

                    long durationMillis = duration * 60 * 1000L;
                    if (startTimeMillis <= nowMillis && nowMillis < startTimeMillis + durationMillis) {
                        TrackingScheduler.startTrackingService(context, "START", message);
                    } else {
                        TrackingScheduler.startTrackingService(context, "STOP", message);
                    }
                } else {
                    if (startTime.equalsIgnoreCase("") || stopTime.equalsIgnoreCase(""))
                        return null;
                    // Both times land on today's date and the bounds are inclusive. Example:
                    // "09:00" to "17:00" at 12:00 gives START. A window crossing midnight, such as
                    // "22:00" to "06:00", never matches and gives STOP.
                    Calendar startCalendar = Calendar.getInstance(Locale.US);
                    String[] startTimeSplit = startTime.split(":");
                    startCalendar.set(Calendar.HOUR_OF_DAY, parseIntOrZero(startTimeSplit[0]));
                    startCalendar.set(Calendar.MINUTE, parseIntOrZero(startTimeSplit[1]));
                    startCalendar.set(Calendar.SECOND, 0);
                    startCalendar.set(Calendar.MILLISECOND, 0);

                    Calendar stopCalendar = Calendar.getInstance(Locale.US);
                    String[] stopTimeSplit = stopTime.split(":");
                    stopCalendar.set(Calendar.HOUR_OF_DAY, parseIntOrZero(stopTimeSplit[0]));
                    stopCalendar.set(Calendar.MINUTE, parseIntOrZero(stopTimeSplit[1]));
                    stopCalendar.set(Calendar.SECOND, 0);
                    stopCalendar.set(Calendar.MILLISECOND, 0);

                    if (startCalendar.getTimeInMillis() <= nowMillis && stopCalendar.getTimeInMillis() >= nowMillis) {
                        TrackingScheduler.startTrackingService(context, "START", message);
                    } else {
                        TrackingScheduler.startTrackingService(context, "STOP", message);
                    }
                }
            } else {
                if (message.equalsIgnoreCase("PUBLISH"))
                    TrackingScheduler.startTrackingService(context, "START", message);
                else if (message.equalsIgnoreCase("UNPUBLISH"))
                    TrackingScheduler.startTrackingService(context, "STOP", message);
            }

        } catch (Exception e) {
            //ignore
        }
        return locationSharing;
    }

    /** Login names the project and sharing event to track: both are stored and tracking starts. */
    public static void startTracking(Context context, String projectId, String eventId) {
        AppPreferenceStore appPreferenceStore = new AppPreferenceStore(context);
        LocationSharing locationSharing = appPreferenceStore.getLocationSharing();
        locationSharing.setEvent(parseIntOrZero(eventId.trim()));
        appPreferenceStore.saveLocationSharing(projectId, locationSharing);
        context.startService(new Intent(context, BackgroundLocationTracking.class)
                .putExtra("projectId", projectId).putExtra("locationSharing", locationSharing));
    }

    /** Applies the stored schedule again once a tracking project is set. */
    public static void refreshTracking(Context context, String message) {
        if (!getActiveProjectId(context).equals("")) applySharingSchedule(context, message);
    }

    public static String getActiveProjectId(Context context) {
        AppPreferenceStore appPreferenceStore = new AppPreferenceStore(context);
        return appPreferenceStore.getLocationProjectId();
    }

    /**
     * Same decision as applySharingSchedule but returned instead of sent. Event 4, empty times or
     * any exception give "STOP".
     */
    public static String resolveTrackingAction(Context context) {
        try {
            AppPreferenceStore appPreferenceStore = new AppPreferenceStore(context);
            LocationSharing locationSharing = appPreferenceStore.getLocationSharing();

            Calendar calendar = Calendar.getInstance(Locale.US);
            long nowMillis = calendar.getTimeInMillis();

            String startTime = locationSharing.getStartTime();
            String stopTime = locationSharing.getStopTime();
            int duration = locationSharing.getDuration();

            if (duration > 0) {
                if (startTime.equalsIgnoreCase("")) {
                    return "STOP";
                }
                Calendar startCalendar = Calendar.getInstance(Locale.US);
                String[] startTimeSplit = startTime.split(":");
                startCalendar.set(Calendar.HOUR_OF_DAY, parseIntOrZero(startTimeSplit[0]));
                startCalendar.set(Calendar.MINUTE, parseIntOrZero(startTimeSplit[1]));
                startCalendar.set(Calendar.SECOND, 0);
                startCalendar.set(Calendar.MILLISECOND, 0);
                long startTimeMillis = startCalendar.getTimeInMillis();

                return (startTimeMillis <= nowMillis && nowMillis < startTimeMillis + duration * 60 * 1000L && locationSharing.getEvent() != 4)
                        ? "START" : "STOP";
            } else {
                if (startTime.equalsIgnoreCase("") || stopTime.equalsIgnoreCase("")) {
                    return "STOP";
                }
                Calendar startCalendar = Calendar.getInstance(Locale.US);
                String[] startTimeSplit = startTime.split(":");
                startCalendar.set(Calendar.HOUR_OF_DAY, parseIntOrZero(startTimeSplit[0]));
                startCalendar.set(Calendar.MINUTE, parseIntOrZero(startTimeSplit[1]));
                startCalendar.set(Calendar.SECOND, 0);
                startCalendar.set(Calendar.MILLISECOND, 0);

                Calendar stopCalendar = Calendar.getInstance(Locale.US);
                String[] stopTimeSplit = stopTime.split(":");
                stopCalendar.set(Calendar.HOUR_OF_DAY, parseIntOrZero(stopTimeSplit[0]));
                stopCalendar.set(Calendar.MINUTE, parseIntOrZero(stopTimeSplit[1]));
                stopCalendar.set(Calendar.SECOND, 0);
                stopCalendar.set(Calendar.MILLISECOND, 0);

                return (startCalendar.getTimeInMillis() <= nowMillis
                        && stopCalendar.getTimeInMillis() >= nowMillis
                        && locationSharing.getEvent() != 4)
                        ? "START" : "STOP";
            }
        } catch (Exception e) {
            return "STOP";
        }
    }

    /**
     * Non-numeric or null input gives 0. Example: an hour of "9a" becomes midnight.
     */
    public static int parseIntOrZero(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

}
