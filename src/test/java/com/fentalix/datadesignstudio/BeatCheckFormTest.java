package com.fentalix.datadesignstudio;

import static com.fentalix.Screens.shows;
import static com.fentalix.Screens.text;
import static com.fentalix.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.TestServer;
import com.fentalix.backgroundservice.LocationUpdateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** Form 375: the device fix, the jurisdiction from the server, the record stamp and the mock refusal. */
@RunWith(RobolectricTestRunner.class)
public class BeatCheckFormTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LocationManager gps;

    @Before
    public void deviceWithLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationUpdateService service = Robolectric.buildService(LocationUpdateService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationUpdateService.class), service.onBind(null));
    }

    /** The GPS form opens from the menu only once location access is given: refused, it stays closed. */
    private MainActivity openBeatCheck() throws Exception {
        SurveyTypes home = (SurveyTypes) ProjectLoginTest.next(ProjectLoginTest.projectLogin("9876543210", "demo", "Demo@1234"), "the home menu");
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ProjectLoginTest.click(home, "Beat Check");
        assertEquals(123, shadowOf(home).getLastRequestedPermission().requestCode);
        home.onRequestPermissionsResult(123, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        String opened = ""; // a refusal without a rationale counts as final: the app points to its settings
        for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) opened += i.getComponent();
        assertTrue(opened, opened.contains("AppSettingsDialogHolderActivity") && !opened.contains("MainActivity"));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ProjectLoginTest.click(home, "Beat Check");
        Intent form = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, form).setup().get();
    }

    private void fix(double lat, double lng, boolean mock) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(4);
        location.setTime(System.currentTimeMillis());
        location.setMock(mock);
        shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        shadowOf(gps).simulateLocation(location);
    }

    @Test
    public void theDeviceFixFillsTheBeatFromTheServerAndStampsTheSavedRecord() throws Exception {
        fix(28.62, 77.20, false);
        MainActivity form = openBeatCheck();
        waitFor("the beat", () -> text(form, 2708).equals("Beat 1"));
        assertEquals("Central PS", text(form, 2709));
        assertEquals("Officer One", text(form, 2710));

        int saved = TestServer.get().uploadedRecordCount();
        form.findViewById(3753).performClick();
        waitFor("the saved record", () -> TestServer.get().uploadedRecordCount() > saved);
        String record = TestServer.get().uploadedRecords().get(saved);
        assertTrue(record, record.contains("28.62") && record.contains("Beat 1"));
    }

    @Test
    public void aMockLocationIsRefusedAndTheFormStaysUnbound() throws Exception {
        fix(28.62, 77.20, true);
        MainActivity form = MapFormTest.openForm(375, "BEAT_CHECK", (byte) 1, "N");
        waitFor("the refusal", () -> shows(form, "Mock gps location provider detected"));
        assertTrue(text(form, R.id.gpsInfo).startsWith("Location: 28.62 : 77.2"));
    }
}
