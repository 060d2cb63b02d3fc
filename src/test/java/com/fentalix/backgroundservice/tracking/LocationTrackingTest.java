package com.fentalix.backgroundservice.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.fentalix.TestBroker;
import com.fentalix.backgroundservice.BackgroundLocationTracking;
import com.fentalix.backgroundservice.LocationSharingJobService;
import com.fentalix.backgroundservice.LocationSharingServiceReceiver;
import com.fentalix.java_beans.LocationSharing;
import com.fentalix.java_beans.ProjectBean;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.AppPreferenceStore;
import unnamed.LocalSubscriber;
import unnamed.LocalSubscriberFactory;
import unnamed.LocationDbHelper;
import unnamed.MqttMessageListener;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> sent = new CopyOnWriteArrayList<>();

    @Before
    public void loggedInProject() {
        TestBroker.get();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ProjectBean project = new ProjectBean();
        project.setIotClient("NONE");
        new AppPreferenceStore(app).saveProject("241", project);
    }

    private static Location fix(double lat, double lng) {
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    private void awaitSent(int count) throws InterruptedException {
        for (int i = 0; i < 50 && sent.size() < count; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void insideItsWindowTheServicePublishesFixesAndQueuesThemWhileOffline() throws Exception {
        LocalSubscriber server = LocalSubscriberFactory.create(app, "SERVER");
        server.subscribe("VTSDATA/DEVICE", (MqttMessageListener) m -> sent.add(m.getPayload().utf8()));
        TrackingScheduler.saveSharingConfig(app, "241", "1,00:00,23:59,0,60,1,0,,2,0");
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("START", start.getAction());

        LocationTrackService service = Robolectric.buildService(LocationTrackService.class, start).create().startCommand(0, 1).get();
        assertEquals(TrackingStateStore.TrackingState.STARTED, TrackingStateStore.getState(app));
        LocationCallback host = ReflectionHelpers.getField(service, "locationCallback");
        host.onLocationResult(LocationResult.create(Collections.singletonList(fix(30.7333, 76.7794))));
        Thread.sleep(1000);
        service.trackingTask.run();
        awaitSent(1);
        JSONObject payload = new JSONObject(sent.get(0));
        assertEquals("241", payload.getString("ProjectID"));
        assertEquals("30.7333", payload.getString("Lat"));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        host.onLocationResult(LocationResult.create(Collections.singletonList(fix(30.75, 76.78))));
        service.trackingTask.run();
        assertEquals(1, new LocationDbHelper(app).getCount());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        service.trackingTask.run();
        awaitSent(3);
        assertEquals(0, new LocationDbHelper(app).getCount());
        assertTrue(sent.get(1).contains("\"Lat\":\"30.75\""));
        server.close();
    }

    @Test
    public void outsideItsWindowOrDurationTrackingStopsUnlessTheFormPublishes() {
        TrackingStateStore.saveState(app, TrackingStateStore.TrackingState.STARTED);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String start = String.format("%02d:00", (hour + 2) % 24), stop = String.format("%02d:30", (hour + 2) % 24);
        TrackingScheduler.saveSharingConfig(app, "241", "1," + start + "," + stop + ",0,60,1,0,,2,0");
        assertEquals("STOP", shadowOf(app).getNextStartedService().getAction());
        assertEquals("STOP", TrackingScheduler.resolveTrackingAction(app));
        TrackingScheduler.applySharingSchedule(app, "PUBLISH");
        assertEquals("START", shadowOf(app).getNextStartedService().getAction());

        TrackingScheduler.saveSharingConfig(app, "241", "1," + start + ",,30,60,1,0,,2,0");
        assertEquals("STOP", shadowOf(app).getNextStartedService().getAction());
        TrackingScheduler.saveSharingConfig(app, "241", String.format("1,%02d:00,,120,60,1,0,,2,0", hour));
        assertEquals("START", shadowOf(app).getNextStartedService().getAction());
        assertEquals("START", TrackingScheduler.resolveTrackingAction(app));
    }

    @Test
    public void loginStartsTheSharingServicesAndSkipDaysPauseTheSharingJob() {
        TrackingScheduler.saveSharingConfig(app, "241", "2,00:00,23:59,0,60,1,0,,2,0");
        shadowOf(app).clearStartedServices();
        TrackingScheduler.startTracking(app, "241", "2");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundLocationTracking.class.getName(), started.getComponent().getClassName());
        assertEquals("241", started.getStringExtra("projectId"));
        LocationSharingServiceReceiver.start(app);
        assertEquals(1, ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().size());

        LocationSharingJobService job = Robolectric.buildService(LocationSharingJobService.class).create().get();
        job.locationSharing = new AppPreferenceStore(app).getLocationSharing();
        assertTrue(job.shouldTrack());
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        TrackingScheduler.saveSharingConfig(app, "241", "2,00:00,23:59,0,60,1,0," + (today == 0 ? 7 : today) + "$9,2,0");
        job.locationSharing = new AppPreferenceStore(app).getLocationSharing();
        assertFalse(job.shouldTrack());
    }
}
