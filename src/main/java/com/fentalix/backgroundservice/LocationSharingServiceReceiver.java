package com.fentalix.backgroundservice;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.fentalix.backgroundservice.tracking.TrackingScheduler;

import java.util.Calendar;

import unnamed.AppPreferenceStore;

/** Arms LocationSharingJobService: now (login, boot) or at the next start of the sharing window. */
public class LocationSharingServiceReceiver extends BroadcastReceiver {
    static final int JOB_ID = 1945001;

    @Override
    public void onReceive(Context context, Intent intent) {
        start(context);
    }

    public static void start(Context context) {
        schedule(context, 0);
    }

    public static void reschedule(Context context) {
        String startTime = new AppPreferenceStore(context).getLocationSharing().getStartTime();
        if (startTime == null || !startTime.contains(":")) return;
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, TrackingScheduler.parseIntOrZero(startTime.split(":")[0]));
        next.set(Calendar.MINUTE, TrackingScheduler.parseIntOrZero(startTime.split(":")[1]));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        if (next.getTimeInMillis() <= System.currentTimeMillis()) next.add(Calendar.DAY_OF_MONTH, 1);
        schedule(context, next.getTimeInMillis() - System.currentTimeMillis());
    }

    static void schedule(Context context, long delayMillis) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancel(JOB_ID);
        scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, LocationSharingJobService.class))
                .setMinimumLatency(delayMillis).setOverrideDeadline(delayMillis + 60000).build());
    }
}
