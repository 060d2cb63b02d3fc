package com.fentalix.datadesignstudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.fentalix.MapsHost;
import com.fentalix.Screens;
import com.fentalix.java_beans.Polygons;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import unnamed.AppPreferenceStore;
import unnamed.SyncRepository;

@RunWith(RobolectricTestRunner.class)
public class UserLocationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Polygons jurisdiction(String lat, String lng) {
        return new SyncRepository(app, "375").getContainingPolygon(lat, lng, "241", new AppPreferenceStore(app).getServerUserId());
    }

    private MapsHost.FakeMap show(double lat, double lng, Polygons beat) {
        Intent intent = new Intent(app, UserLocation.class).putExtra("lati", lat).putExtra("longi", lng).putExtra("poly", beat);
        Robolectric.buildActivity(UserLocation.class, intent).setup();
        Screens.idle(); // the clock moves a frame on: the window's traversal barrier holds the map's ready callback until then
        return MapsHost.lastMap();
    }

    @Test
    public void theServersJurisdictionIsShownAroundTheUserAndOutsideItNoAreaIsDrawn() throws Exception {
        Screens.signIn(Screens.verifyMobile("9000000810"), "acct810", "Acct@8101");
        MapsHost.install();
        Polygons beat = jurisdiction("28.62", "77.20");
        assertTrue(beat.getStatus());
        assertEquals("Beat 1", beat.getBeat());
        MapsHost.FakeMap map = show(28.62, 77.20, beat);
        assertEquals(new LatLng(28.62, 77.20), map.camera.target);
        assertNotNull(map.marker("Central Beat"));
        assertEquals(new LatLng(28.62, 77.20), map.marker("Current Location").get("Position"));
        assertEquals(4, ((List<?>) map.polygons.get(0).get("Points")).size());

        Polygons none = jurisdiction("10.0", "10.0");
        assertFalse(none.getStatus());
        map = show(10.0, 10.0, null);
        assertEquals(new LatLng(10.0, 10.0), map.camera.target);
        assertTrue(map.polygons.isEmpty() && map.markers.isEmpty());
        assertEquals("Polygon data/current location not available", ShadowToast.getTextOfLatestToast());
    }
}
