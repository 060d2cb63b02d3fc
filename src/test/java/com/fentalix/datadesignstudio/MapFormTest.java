package com.fentalix.datadesignstudio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.MapsHost;
import com.fentalix.Screens;
import com.fentalix.TestServer;
import com.fentalix.backgroundservice.LocationUpdateService;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.ControlBeanEvent;
import com.fentalix.java_beans.ControlsAndEvents;
import com.fentalix.java_beans.FormBean;
import com.fentalix.java_beans.ProjectBean;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import unnamed.AppPreferenceStore;
import unnamed.MapControl;
import unnamed.ProjectXmlParser;

/** Form 376 of the stand-in's project: the MAP and LOCATION controls and the picks they hand back. */
@RunWith(RobolectricTestRunner.class)
public class MapFormTest {
    private MainActivity form;

    private static String data(String file) throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/standin/data", file))).replaceAll("(?s)<!--.*?-->", "")
                .replaceAll(">\\s+<", "><").replaceAll("(?s)<SERVER>.*</SERVER>", "").replace("{HOST}", "http://127.0.0.1").trim();
    }

    /** The project and one of its forms as the login stored them, opened from the menu as the host would. */
    static MainActivity openForm(int formId, String name, byte gps, String iot) throws Exception {
        return openForm(formId, name, gps, iot, null);
    }

    public static MainActivity openForm(int formId, String name, byte gps, String iot, String iotClient) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MapsHost.install();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        LocationUpdateService locations = Robolectric.buildService(LocationUpdateService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationUpdateService.class), locations.onBind(null));
        AppPreferenceStore store = new AppPreferenceStore(app);
        ProjectBean project = new ProjectXmlParser(app).parseProjectBean(app, data("project.xml"));
        if (iotClient != null) project.setIotClient(iotClient);
        store.saveProject("241", project);
        store.saveRole("241", "1");
        ControlsAndEvents all = new ProjectXmlParser().parseControlsAndEvents(data("controls.xml"), app);
        ArrayList<ControlBean> controls = new ArrayList<>();
        for (ControlBean c : all.getControlBeans()) if (c.getFormId() == formId) controls.add(c);
        ArrayList<ControlBeanEvent> events = new ArrayList<>();
        for (ControlBeanEvent e : all.getControlBeansEvents()) if (e.getFormId() == formId) events.add(e);
        FormBean form = new FormBean();
        form.setFormId(formId);
        form.setFormName(name);
        form.setFormCaption(name);
        form.setFormType("F");
        form.setGps_enabled(gps);
        form.setIotRequired(iot);
        form.setRoleId("1");
        ArrayList<FormBean> forms = new ArrayList<>();
        forms.add(form);
        Intent intent = new Intent(app, MainActivity.class).putExtra("SELECTED_FROM", form).putExtra("CONTROL_BEAN_ARRAYLIST", controls)
                .putExtra("CONTROL_BEAN_EVENT_ARRAYLIST", events).putExtra("FORMS_BEAN_ARRAYLIST", forms);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Before
    public void openFieldMap() throws Exception {
        form = openForm(376, "FIELD_MAP", (byte) 2, "N");
    }

    @Test
    public void panningTheLocationMapShowsThePickedSpot() {
        MapsHost.FakeMap map = MapsHost.lastMap();
        map.camera = new CameraPosition(new LatLng(30.7, 76.7), 17, 0, 0);
        map.tap("setOnCameraMoveListener", null);
        TextView spot = form.findViewById(R.id.container).findViewWithTag("location3762");
        assertEquals("Location: 30.7, 76.7", spot.getText().toString());
    }

    private Intent opened;

    /** The Pick button opens the map screen for a pick, as the host starts it. */
    private MapsActivity openPickMap() {
        form.findViewById(3764).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        opened = shadowOf(form).getNextStartedActivityForResult().intent;
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return maps;
    }

    /** The map screen's result goes back to the form that opened it. */
    private void handBack(MapsActivity maps) {
        shadowOf(form).receiveResult(opened, Activity.RESULT_OK, shadowOf(maps).getResultIntent());
    }

    @Test
    public void aMarkerPickedOnTheOpenedMapIsHandedBackToTheMapControl() throws Exception {
        TestServer.get();
        MapControl site = (MapControl) form.controlsById.get(3761);
        MapControl.clearStaticItems();
        site.addMarkerFromRow("376", "12", "Beat box", "30.74,76.78", "#0000FF");
        MapsActivity maps = openPickMap();
        MapsHost.lastMap().tap("setOnInfoWindowClickListener", MapsHost.lastMap().marker("Beat box"));
        handBack(maps);
        assertArrayEquals(new String[]{"376", "12"}, site.getSelectedIds());
        Screens.waitFor("the pick's GETDATA", () -> TestServer.get().dataRequests().stream().anyMatch(x -> x.contains("<Parent Control_Id=\"3761\" Value=\"376\" XValue=\"376\" YValue=\"12\"")));
    }

    @Test
    public void aSiteTappedOnTheOpenedMapIsHandedBackToTheMapControl() {
        MapControl site = (MapControl) form.controlsById.get(3761);
        MapControl.clearStaticItems();
        site.addPolygonFromRow("376", "11", "#FF0000", "#8000FF00", "30.70,76.70;30.70,76.80;30.80,76.80");
        MapsActivity maps = openPickMap();
        MapsHost.FakeMap map = MapsHost.lastMap();
        map.tap("setOnPolygonClickListener", map.polygons.get(0));
        assertEquals(Activity.RESULT_OK, shadowOf(maps).getResultCode());

        handBack(maps);
        assertArrayEquals(new String[]{"376", "11"}, site.getSelectedIds());
    }

    /** Form 378: GETDATA fills a child layer of the map, a depot tapped twice fills another (its request names the map and the child, no query id), CLEARDATA empties it. */
    @Test
    public void childLayersAreFilledByGetDataAndAMarkerTapAndClearedByClearData() throws Exception {
        MainActivity sites = FormEngineTest.open(null, null, null, "Site Layers");
        MapControl map = (MapControl) sites.controlsById.get(3781);
        MapsHost.FakeMap shown = MapsHost.lastMap();
        Screens.tap(sites, 3782);
        Screens.waitFor("the depots", () -> shown.marker("North depot") != null && shown.marker("South depot") != null);
        shown.tap("setOnMarkerClickListener", shown.marker("North depot"));
        shown.tap("setOnMarkerClickListener", shown.marker("North depot"));
        Screens.waitFor("the bays", () -> map.findChildControl("37812").getMarkerList() != null && map.findChildControl("37812").getMarkerList().size() == 1);
        Screens.tap(sites, 3783);
        assertTrue(map.findChildControl("37812").getMarkerList().isEmpty());
    }
}
