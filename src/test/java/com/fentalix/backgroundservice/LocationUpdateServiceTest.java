package com.fentalix.backgroundservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import unnamed.MockLocationDetector;

@RunWith(RobolectricTestRunner.class)
public class LocationUpdateServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private LocationManager gps() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return manager;
    }

    @Test
    public void aDeviceFixReachesTheBoundFormAndTheMapObservers() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = gps();
        LocationUpdateService service = Robolectric.buildService(LocationUpdateService.class).create().get();
        List<Object> seen = new ArrayList<>();
        service.getLocationObservable().addObserver((o, data) -> seen.add(data));

        shadowOf(manager).simulateLocation(fix(30.7333, 76.7794));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(30.7333, service.getLastLocation().getLatitude(), 1e-9);
        assertSame(service.getLastLocation(), seen.get(0));
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("locationBroadcaste", broadcast.getAction());
        assertEquals("30.7333,76.7794", broadcast.getStringExtra("loc"));
        assertFalse(MockLocationDetector.isMockLocation(app, service.getLastLocation()));
    }

    @Test
    public void aMockProviderFixIsRecognisedAsMock() {
        Location mock = fix(28.6, 77.2);
        mock.setMock(true);
        assertTrue(MockLocationDetector.isMockLocation(app, mock));
    }

    @Test
    public void withoutLocationPermissionNoFixIsTaken() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = gps();
        LocationUpdateService service = Robolectric.buildService(LocationUpdateService.class).create().get();
        shadowOf(manager).simulateLocation(fix(30.7, 76.7));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(service.getLastLocation());
    }
}
