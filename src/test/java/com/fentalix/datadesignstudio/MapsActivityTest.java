package com.fentalix.datadesignstudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.MapsHost;
import com.fentalix.TestBroker;
import com.fentalix.TestServer;
import com.fentalix.backgroundservice.LocationUpdateService;
import com.fentalix.java_beans.PolygonBean;
import com.fentalix.java_beans.ProjectBean;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.LocalSubscriber;
import unnamed.LocalSubscriberFactory;
import unnamed.MapControl;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LocationManager gps;
    private LocationUpdateService service;
    private org.robolectric.android.controller.ActivityController<MapsActivity> screen;

    @Before
    public void formWithAMapControl() {
        TestServer.get();
        MapsHost.install();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        service = Robolectric.buildService(LocationUpdateService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationUpdateService.class), service.onBind(null));
        ProjectBean project = new ProjectBean();
        project.setProjectId("241");
        MainActivity.currentProject = project;
        MapControl.clearStaticItems();
        MapControl control = new MapControl();
        control.childControls = new ArrayList<>();
        MapControl.instance = control;
        MapControl.subscribeTopics = new HashMap<>();
        control.addPolygonFromRow("375", "11", "#FF0000", "#8000FF00", "30.70,76.70;30.70,76.80;30.80,76.80");
        control.addMarkerFromRow("375", "12", "Beat box", "30.74,76.78", "#0000FF");
    }

    private MapsActivity open(boolean pathOption) {
        Intent intent = new Intent(app, MapsActivity.class).putExtra("startActivity", false).putExtra("showPathOption", pathOption);
        screen = Robolectric.buildActivity(MapsActivity.class, intent).setup();
        MapsActivity activity = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aTappedAreaGoesBackToTheFormAsItsPolygonId() {
        MapsActivity activity = open(false);
        MapsHost.FakeMap map = MapsHost.lastMap();
        map.tap("setOnPolygonClickListener", map.polygons.get(0));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String polygonId = shadowOf(activity).getResultIntent().getStringExtra("polygonId");
        assertEquals("11", ((PolygonBean) MapControl.getPolygonsById().get(polygonId)).getDATA_ID());
    }

    @Test
    public void vehiclesOfTheTopicMoveOnTheMapAsTheirMessagesArrive() throws Exception {
        TestBroker.get();
        Intent intent = new Intent(app, MapsActivity.class).putExtra("startActivity", true).putExtra("TOPIC", "VTS/241")
                .putExtra("xml", "<Request LOCATION=\"\"><Child YValue=\"\"/></Request>").putExtra("formId", "375");
        Robolectric.buildActivity(MapsActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MapsHost.FakeMap map = MapsHost.lastMap();
        LocalSubscriber vehicle = LocalSubscriberFactory.create(app, "PCR7");
        for (double lat : new double[]{30.72, 30.73}) {
            String fix = "{\"VEHICLE_ID\":7,\"TYPE_OF_VEHICLE\":\"PCR\",\"ENGINE_STATUS\":\"ON\",\"LATITUDE\":" + lat
                    + ",\"LONGITUDE\":76.75,\"SPEED\":20,\"DEVICE_IND_TIME\":\"10:00\",\"DIRECTION\":90}";
            for (int i = 0; i < 50 && !(map.marker("Vechiel Spot") != null && new LatLng(lat, 76.75).equals(map.marker("Vechiel Spot").get("Position"))); i++) {
                vehicle.publish("VTS/241", fix, 1, false);
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(new LatLng(lat, 76.75), map.marker("Vechiel Spot").get("Position"));
        }
        assertEquals(90f, map.marker("Vechiel Spot").get("Rotation"));
        assertEquals(1, map.markers.stream().filter(m -> "Vechiel Spot".equals(m.get("Title"))).count());
        vehicle.close();
    }

    @Test
    public void directionsFromTheDeviceToATappedMarkerAreDrawnFromTheServer() throws Exception {
        MapsActivity activity = open(true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.70);
        here.setLongitude(76.70);
        here.setTime(System.currentTimeMillis());
        shadowOf(gps).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        MapsHost.FakeMap map = MapsHost.lastMap();
        map.tap("setOnMarkerClickListener", map.marker("Beat box"));
        activity.infoWindowDialog.findViewById(R.id.btnTwo).performClick();
        for (int i = 0; i < 100 && map.polylines.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        @SuppressWarnings("unchecked")
        List<LatLng> route = (List<LatLng>) map.polylines.get(0).get("Points");
        assertEquals(30.70, route.get(0).latitude, 1e-4);
        assertEquals(76.78, route.get(route.size() - 1).longitude, 1e-4);

        // leaving the screen stops its location updates and releases the service
        screen.destroy();
        assertEquals(0, service.getLocationObservable().countObservers());
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(activity.serviceConnection));
    }

    @Test
    public void closingBeforeTheMapLoadsStillReleasesTheService() {
        Intent intent = new Intent(app, MapsActivity.class).putExtra("startActivity", false).putExtra("showPathOption", false);
        screen = Robolectric.buildActivity(MapsActivity.class, intent).create();
        MapsActivity activity = screen.get();
        assertEquals(null, activity.googleMap);
        screen.destroy();
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(activity.serviceConnection));
    }
}
