/*
 * Runs a map form control on a Google map. Server rows become MarkerBean and PolygonBean objects,
 * grouped under child controls, drawn with click handling, and kept current from live topic
 * messages. Rows arrive through populateControl, bindRows or the click tasks' addRemoteItems.
 * populateItems and addVisibleItems fill the static markers and polygons lists, which drawMarkers
 * and drawPolygons put on the map while recording each map object's id in markersById and
 * polygonsById. scheduleRedraw waits for the GoogleMap from setupMapFragment; redrawMap then
 * draws, installs the click listeners and subscribes to topics, whose messages move vehicle
 * markers or replace child topic markers. The lists, id maps and topic table are static and shared
 * by every instance, and buildView must run first because it sets activity, context,
 * subscribeTopics, childControls and childCaptions, which later methods read.
 */
package unnamed;

import dmax.dialog.SpotsDialog;
import androidx.core.content.ContextCompat;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.ui.IconGenerator;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.snackbar.Snackbar;
import com.fentalix.ATTENDANCE.R;
import com.fentalix.backgroundservice.LocationUpdateService;
import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.datadesignstudio.MapsActivity;
import com.fentalix.java_beans.ChieldControlBean;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.ControlBeanEvent;
import com.fentalix.java_beans.MapChildControl;
import com.fentalix.java_beans.MarkerBean;
import com.fentalix.java_beans.PolygonBean;
import com.fentalix.java_beans.SubscribeTopic;
import com.fentalix.java_beans.ValidationBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class MapControl extends ControlBean implements MqttMessageListener {

    /**
     * Live markers keyed by the vehicle id from incoming messages. Key "0" is the device-location
     * arrow added by the service connection. The map is created lazily in onServiceConnected or
     * subscribeTopic, so it can be null before either has run, and updateVehicleMarker then fails
     * inside its catch.
     */
    public static Map<String, Marker> vehicleMarkers;
    /**
     * Polygons that drawPolygons places on the map at the next redraw. populateItems,
     * addPolygonFromRow and addVisibleItems fill the list; clearItemLists, clearStaticItems and
     * the click tasks empty it. Because it is static, a second MapControl on the same form sees
     * the same list.
     */
    public static ArrayList<PolygonBean> polygons;
    /**
     * Markers that drawMarkers places on the map at the next redraw, filled and emptied by the
     * same methods as polygons. updateTopicMarker also swaps entries in it in place when a topic
     * message replaces a bean with the same DATA_ID.
     */
    public static ArrayList<MarkerBean> markers;

    // Map objects keyed by their on-map id
    public static HashMap<String, PolygonBean> polygonsById;
    /**
     * Holds the same entries as polygonsById. populateItems, toggleChildControl, the back card and
     * the click tasks clear only polygonsById, and nothing in this class clears this map, so ids
     * from earlier draws stay here. getSelectedIds reads it when child controls exist.
     */
    public static transient HashMap<String, PolygonBean> polygonsByIdCache;

    /**
     * Maps a Google map marker id to the MarkerBean it was drawn from. drawMarkers and
     * updateTopicMarker fill it. onChildMarkerClicked and getSelectedIds look clicked markers up
     * here, so it must hold the ids of the markers currently on the map.
     */
    public static HashMap<String, MarkerBean> markersById;
    /**
     * Mirror of markersById that is never cleared in this class. onMarkerInfoClicked and
     * getSelectedIds read it, so a marker's bean can still be found after markersById has been
     * emptied for a rebuild.
     */
    public static transient HashMap<String, MarkerBean> markersByIdCache;

    /**
     * Point the camera moves to after drawing. It is set by each parsed LOCATION row, so the last
     * row wins, then by the first polygon drawn if still null, and by ChildToggleTask for a child
     * that becomes visible.
     */
    public static LatLng firstLatLng;
    /**
     * Bitmap of the my-location drawable, made in buildView and used as the icon for beans whose
     * DATA_ID and FORM_ID are both "0".
     */
    public static Bitmap myLocationIcon;
    /**
     * When "O", populateItems replaces the shared lists with a new row set that has no child; any
     * other value makes it append. setMapMode changes it only when StringUtils.hasText accepts the
     * new value.
     */
    public static String mode = "O";
    /**
     * Device position used for the CURRENT data type and for the distance check on rows. While it
     * is null, rows skip the distance check and are all kept.
     */
    public static LatLng currentLatLng;
    /**
     * Parsed in buildView from the second "|" token of the control's default values. When set,
     * drawMarkers and drawPolygons move the camera here after any move to firstLatLng, so it takes
     * precedence.
     */
    public static LatLng defaultLatLng;
    /**
     * Zoom level for the camera moves in drawMarkers and drawPolygons. It defaults to 14;
     * buildView replaces it with the control's max length when that lies in 15 to 18, or for two
     * project ids whatever the value.
     */
    public static int zoomLevel = 14;
    /**
     * Topic of the main control. While it is non-empty, marker clicks fetch vehicle details and
     * MapsActivity receives TOPIC, xml and formId extras. It is cleared when a row registers a
     * child topic.
     */
    public static transient String topic = "";
    /**
     * Topic settings keyed by child control id, recreated empty by buildView. Each entry carries
     * its topic text, child position, marker colour, subscribed flag and a table of the map
     * markers drawn for it, keyed by DATA_ID.
     */
    public static HashMap<Integer, SubscribeTopic> subscribeTopics;
    /**
     * Most recent MapControl whose buildView ran.
     */
    public static transient MapControl instance;

    /**
     * Request code registered through addInStartActivityMapping when MapsActivity is started for a
     * result.
     */
    public transient int activityRequestCode;
    public Context context;
    public transient Dialog infoDialog;
    /**
     * Last known device position, written by the location-service observer and by the map's
     * my-location listener, possibly from different threads, hence volatile. It is the route
     * origin for directions and fills the LOCATION attribute of the vehicle-info request.
     */
    public volatile transient Location lastLocation;
    public transient FrameLayout mapLayout;
    /**
     * One entry per child control of this map, in the order of getChildControl(). Positions in
     * this list are stored in SubscribeTopic and used as z-index offsets, so the order must not
     * change after buildView.
     */
    public transient List<MapChildControl> childControls;
    public transient RecyclerView childRecycler;
    public transient CardView backCard;
    public transient LinearLayoutManager childLayoutManager;
    public transient MapChildAdapter childAdapter;
    public transient LocationUpdateService locationService;
    public transient int screenHeight;
    public transient int screenWidth;
    public transient Activity activity;
    /**
     * Set once the map has loaded. From then on, the start of a camera move disables scrolling of
     * the surrounding page so that dragging the map does not scroll the form.
     */
    public transient boolean scrollLocked;
    public HashMap<Integer, JSONObject> vehicleData;
    /**
     * Subscriber created for the main-control topic by subscribeTopic, which replaces it on each
     * call.
     */
    public transient MqttSubscriber mqttConnection;
    public transient GoogleMap googleMap;
    /**
     * Local client closed by disconnectClient when the location service disconnects.
     */
    public transient LocalSubscriber mqttClient;
    /**
     * When true, MapsActivity is started without expecting a result. setRequestXml sets it for a
     * request containing SHOW_SELECT="M", and in the info dialog it switches the first button from
     * selecting the marker to downloading vehicle details.
     */
    public boolean openDirectly;
    public transient LatLng selectedLatLng;
    /**
     * Child control id to caption. getSelectedIds returns the caption of the selected item's child
     * as its second value.
     */
    public transient HashMap<Integer, String> childCaptions;
    /**
     * True when buildView shows the external-link layout instead of a map. scheduleRedraw then
     * calls redrawMap at once, which does nothing while googleMap is null.
     */
    public transient boolean mapNotRequired = false;
    /**
     * Height of the map frame as a percentage of the screen height, set from the control height in
     * buildView.
     */
    public transient int heightPercent = 50;
    public String formId = "";
    /**
     * Set from MAPTYPE in the extra settings; while true, scheduleRedraw returns without drawing.
     */
    public transient boolean arcGisMap = false;
    /**
     * One polyline reused for every route drawn by DirectionsParseTask; its points are replaced
     * for each route.
     */
    public transient PolylineOptions directionsLine = null;
    /**
     * The control's data type; "CURRENT" adds a marker at currentLatLng to the parsed rows.
     */
    public transient String controlDataType = "";
    /**
     * When true at the end of populateItems, the map is redrawn in place or MapsActivity is
     * opened.
     */
    public boolean pendingRefresh = false;
    /**
     * Either "marker" or "polygon" once something is clicked; getSelectedIds treats any other
     * value, including "", as polygon.
     */
    public transient String selectionType = "";
    /**
     * Google map id of the clicked marker or polygon, the key used in the id maps by
     * getSelectedIds.
     */
    public transient String selectedKey = "";
    public transient Polygon selectedPolygon = null;
    public transient String selectedPolygonId = "";
    public transient boolean zoomEnabled = true;
    public transient boolean scrollEnabled = true;
    public transient boolean rotateEnabled = true;
    /**
     * Set from MWB in the extra settings; applies the raw map_style resource instead of a fixed
     * map type.
     */
    public transient boolean mwbEnabled = false;
    /**
     * Request XML template given to setRequestXml. Its empty LOCATION and YValue attributes are
     * filled per click before VehicleInfoTask sends it.
     */
    public String xmlRequest = "";
    /**
     * Google map id of the previously clicked marker, for two-click selection in onMarkerClicked.
     * It is not reset after the second click, so a third click on the same marker fires the
     * second-click action again.
     */
    public transient String lastMarkerId = "";
    /**
     * Expiry timer for topic markers. subscribeTopic starts one only while this is null.
     */
    public transient CountDownTimer refreshTimer = null;
    public ArrayList<LatLng> routePoints = new ArrayList<>();
    public HashMap<String, Marker> markerMap = new HashMap<>();
    public int smallSize = 20;
    public int largeSize = 35;

    public GoogleMap.OnInfoWindowClickListener noOpListener = new GoogleMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {

        }
    };

    /**
     * Bound to LocationUpdateService by bindService. Once connected it observes the service's
     * location updates and keeps a device-location arrow under key "0" of vehicleMarkers; on
     * disconnect it closes the local client and unbinds itself.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        // The first update adds the arrow marker and animates to zoom 14 there; later updates only
        // move it. The arrow's tag 0 is not a positive Integer, so onMarkerClicked returns false
        // for it.
        private void onLocationUpdate(Observable observable, Object data) {
            Location loc = (Location) data;
            if (loc != null) {
                lastLocation = loc;
                Marker marker = vehicleMarkers.get("0");

                if (marker == null) {
                    MarkerOptions options = new MarkerOptions();
                    LatLng latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
                    // drawableToBitmap needs activity, which buildView sets before
                    // setupMapFragment binds the service.
                    options.icon(BitmapDescriptorFactory.fromBitmap(drawableToBitmap(activity, R.drawable.ic_navigation_black_24dp)));
                    options.position(latLng);
                    options.title("Current Location");
                    Marker arrowMarker = googleMap.addMarker(options);
                    CameraUpdate center = CameraUpdateFactory.newLatLngZoom(latLng, 14.0F);
                    try {
                        // An animation failure is ignored so that the marker is still tagged and
                        // stored below; without the stored marker, the next update would add
                        // another arrow.
                        googleMap.animateCamera(center);
                    } catch (Exception e) {

                    }
                    arrowMarker.setTag(0);
                    vehicleMarkers.put("0", arrowMarker);
                } else {
                    LatLng latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
                    try {
                        // The marker can be stale once notifyMap has cleared the map; an exception
                        // here is ignored and the update is lost.
                        marker.setPosition(latLng);
                    } catch (NullPointerException e) {

                    }
                }
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LocationUpdateService.LocalBinder binder = (LocationUpdateService.LocalBinder) service;
            locationService = binder.getService();
            // Created before the observer is added because onLocationUpdate reads it on the first
            // update.
            if (vehicleMarkers == null) vehicleMarkers = new HashMap<String, Marker>();
            // The observer may be called on the service's thread, while onLocationUpdate touches
            // the map.
            locationService.getLocationObservable().addObserver((observable, data) -> onLocationUpdate(observable, data));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The local client is closed before unbinding so that no messages arrive once the
            // service is gone.
            disconnectClient();
            context.unbindService(this);
        }
    };

    /**
     * Keeps only the hue of the colour, since default markers are tinted by hue alone.
     * Color.parseColor("#00FF00") gives hue 120, a green pin; a grey such as "#808080" has hue 0
     * and gives a red pin, because saturation and brightness are dropped.
     */
    public static BitmapDescriptor hueIconFromColor(int hex) {
        float[] hsv = new float[3];
        Color.colorToHSV(hex, hsv);
        return BitmapDescriptorFactory.defaultMarker(hsv[0]);
    }

    /**
     * Click handler of the map button. It sets openDirectly and starts MapsActivity with the
     * startActivity extra; TOPIC, xml and formId extras are added only while a main topic is set.
     */
    private void openMapActivity(MainActivity activity, View view) {

        openDirectly = true;

        Intent startMap = new Intent(activity.getApplicationContext(), MapsActivity.class);
        startMap.putExtra("startActivity", openDirectly);

        if (!topic.equals("")) {
            startMap.putExtra("TOPIC", topic);
            startMap.putExtra("xml", xmlRequest);
            startMap.putExtra("formId", "" + getFormId());
        }

        if (openDirectly) {
            activity.startActivity(startMap);
        } else {
            startMap.putExtra("showPathOption", getShowSelect().equalsIgnoreCase("P"));
            this.activityRequestCode = addInStartActivityMapping(getControlId());
            activity.startActivityForResult(startMap, activityRequestCode);
        }

    }

    /**
     * Click handler for polygons, set by redrawMap. A polygon that belongs to a child control
     * records the selection, takes the polygon centre as the click point, and runs
     * PolygonClickTask to reload and filter child items. Both branches then pass a ValidationBean
     * to ControlEventHandler, after setSelectionType, so that handlers reading the selection see
     * this polygon.
     */
    private void onPolygonClicked(Polygon polygon) {
        // The polygon tag is split on "_" and its first part is parsed as a child control id, so
        // it must start with a number. drawPolygons builds it as child control id, "_", then the
        // polygon's id, for example "3_pg7". With no child controls, no lookup is done.
        MapChildControl childControl = childControls.size() > 0
                ? findChildControl(((String) polygon.getTag()).split("_")[0].trim()) : null;
        // With no child control for the tag's id, or no child controls at all, the else branch
        // runs: XOR with 0xffffff flips the outline's red, green and blue bits and keeps alpha, so
        // 0xFF3366CC becomes 0xFFCC9933 and a second click restores it.
        if (childControl != null) {
            setSelectionType("polygon", polygon.getId());
            // This first value is replaced two lines below by the polygon's centre from
            // polygonsById, so the polygon must have been drawn by drawPolygons.
            selectedLatLng = (LatLng) polygon.getPoints().get(0);
            selectedPolygonId = (String) polygon.getTag();
            selectedLatLng = polygonsById.get(polygon.getId()).getCenteroPointOfPolygon();
            // Arguments are the full tag, then latitude and longitude as text; the task splits the
            // tag on "_" to find the child control.
            new PolygonClickTask().execute(new String[]{(String) polygon.getTag(), "" + selectedLatLng.latitude, "" + selectedLatLng.longitude});
            ValidationBean bean = newValidationBean();
            bean.setControlId(getControlId());
            bean.setButtonText("MapControl");
            new ControlEventHandler().handleEvents(((MainActivity) activity).container, bean);
        } else {
            // Invert the fill colour to mark the selected polygon
            polygon.setStrokeColor(polygon.getStrokeColor() ^ 0xffffff);
            setSelectionType("polygon", polygon.getId());
            ValidationBean bean = newValidationBean();
            bean.setControlId(getControlId());
            bean.setButtonText("MapControl");
            new ControlEventHandler().handleEvents(((MainActivity) activity).container, bean);
        }
    }

    /**
     * Marker click handler, installed by redrawMap unless show-select is "P". A main topic with no
     * child controls opens the info dialog. With child controls, the second click on a marker
     * opens its child data through onChildMarkerClicked. Otherwise the second click fires the
     * control's events, and the first shows the dialog or the info window. Polygon label markers
     * with negative tags, the device arrow with tag 0 and vehicle markers with String tags return
     * false, so the map's default click behaviour applies to them.
     */
    private boolean onMarkerClicked(Marker marker) {
        // Only a positive Integer tag (getTag) is handled, and the click is then consumed by returning
        // true. Anything else returns false.
        if (marker.getTag() instanceof Integer && ((Integer) marker.getTag()) > 0) {

            if (!topic.equals("") && getChildControl() != null && getChildControl().size() == 0) {
                // showMarkerInfoDialog installs a new click listener in place of this one, so the
                // dialog appears from the next click on, until redrawMap sets this handler again.
                showMarkerInfoDialog();
            } else if (getChildControl() != null && getChildControl().size() > 0) {

                // Markers are selected in two clicks. The first click stores the marker id in
                // lastMarkerId and calls showInfoWindow(). A second click on the same marker opens the child
                // data. Clicking another marker in between starts the count again.
                if (lastMarkerId.equals(marker.getId())) {
                    onChildMarkerClicked(marker);
                } else {
                    lastMarkerId = marker.getId();
                    marker.showInfoWindow(); // Shows title on the clicked marker
                }
            } else if (!marker.getTitle().equals("Current Location")) {

                if (lastMarkerId.equals(marker.getId())) { // Second click on the same marker

                    // The selection is stored before the events run, since getSelectedIds reads
                    // selectionType and selectedKey.
                    setSelectionType("marker", marker.getId());
                    ValidationBean bean = newValidationBean();
                    bean.setControlId(getControlId());
                    bean.setButtonText("MapControl");

                    new ControlEventHandler().handleEvents(((MainActivity) activity).container, bean);
                } else {
                    lastMarkerId = marker.getId();

                    // With show-select "P" the first click installs the dialog listener instead of
                    // showing the title.
                    if (getShowSelect().equalsIgnoreCase("P")) {
                        showMarkerInfoDialog();
                    } else {
                        marker.showInfoWindow(); // Shows title on the clicked marker
                    }
                }
            }

            return true;

        } else {
            return false;
        }
    }

    /**
     * Info-window click handler, set by redrawMap. Without a main topic, show-select "P" installs
     * the dialog; any other marker not titled "Current Location" is selected and fires the
     * control's events, with the child control id added from markersByIdCache when child controls
     * exist. With a main topic, the request XML is filled for this marker and VehicleInfoTask
     * shows the downloaded details in a bottom sheet.
     */
    private void onMarkerInfoClicked(Marker marker) {
        if (topic.equals("")) {

            if (getShowSelect().equalsIgnoreCase("P")) {
                showMarkerInfoDialog();
            } else if (!marker.getTitle().equals("Current Location")) {

                setSelectionType("marker", marker.getId());
                ValidationBean bean = newValidationBean();
                bean.setControlId(getControlId());
                bean.setButtonText("MapControl");

                if (childControls.size() > 0) {
                    // If the marker's id is not in the cache, the child control id is left unset
                    // on the bean.
                    MarkerBean selectedMarker = markersByIdCache.get(marker.getId());
                    if (selectedMarker != null) {
                        bean.setChildControlId(selectedMarker.getChildControlId());
                    }
                }
                new ControlEventHandler().handleEvents(((MainActivity) activity).container, bean);
            }
        } else if (!marker.getTitle().equals("Current Location")) {
            String cInXml = xmlRequest;
            // The same substitution rules apply as in showMarkerInfoDialog; LOCATION is
            // filled only once a position is known.
            if (lastLocation != null)
                cInXml = cInXml.replace("LOCATION=\"\"", "LOCATION=\"" + lastLocation.getLatitude() + ":" + lastLocation.getLongitude() + "\"");
            // Markers from drawMarkers carry their list index and vehicle markers carry the
            // vehicle id, so a vehicle "V7" yields YValue="V7".
            cInXml = cInXml.replace("YValue=\"\"", "YValue=\"" + marker.getTag() + "\"");

            // The second argument is the form id that SyncRepository is built with in the task.
            new VehicleInfoTask().execute(new String[]{cInXml, String.valueOf(getFormId())});
        }
    }

    public static Map getVehicleMarkers() {
        return vehicleMarkers;
    }

    public static HashMap getMarkersById() {
        return markersById;
    }

    public static ArrayList<MarkerBean> getMarkers() {
        return markers;
    }

    public static HashMap getPolygonsById() {
        return polygonsById;
    }

    /**
     * Adds each bean in the static markers list to the map, picking an icon in this order: the
     * bean with DATA_ID and FORM_ID "0" gets the location icon, or a tree image for project "201";
     * a set marker icon is loaded from the server's File_Handler and scaled to 65×90; an empty
     * colour gives hue 0; a "#" colour goes through hueIconFromColor; any other colour is read as
     * a hue. Label beans then swap the icon for their INFO text. Each marker is recorded by map id
     * and, for a subscribed child topic, by DATA_ID; the camera moves last.
     */
    public static void drawMarkers(GoogleMap googleMapPlace, Context context) {
        if (markers != null) {

            int indexCounter = 1;

            for (MarkerBean markerBean : markers) {

                // Beans with both ids "0" are the CURRENT-location markers made by populateItems
                // and handleSingleControlRow.
                if (markerBean.getDATA_ID().equalsIgnoreCase("0") && markerBean.getFORM_ID().equalsIgnoreCase("0")) {

                    if (MainActivity.currentProject != null && MainActivity.currentProject.getProjectId().equalsIgnoreCase("201")) {

                        Bitmap resized = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_tree), 80, 80, true);
                        BitmapDescriptor customMarkerIcon = BitmapDescriptorFactory.fromBitmap(resized);
                        markerBean.getMarkerOptions()
                                .icon(customMarkerIcon).title(markerBean.getINFO() + "");
                    } else {
                        BitmapDescriptor customMarkerIcon = BitmapDescriptorFactory.fromBitmap(myLocationIcon);
                        markerBean.getMarkerOptions().icon(customMarkerIcon).title(markerBean.getINFO() + "");
                    }

                } else if (!markerBean.getMarkerIcon().isEmpty()) {

                    // The image is loaded while the markers are drawn, then scaled to 65 wide by
                    // 90 high before becoming the marker icon.
                    Bitmap bitmap = Bitmap.createScaledBitmap(ImageLoader.loadBitmap(ServerConfig.baseUrl + "File_Handler?FILE=" +
                                    markerBean.getMarkerIcon(), new AppPreferenceStore(context))
                            , 65, 90, true);
                    BitmapDescriptor customMarkerIcon = BitmapDescriptorFactory.fromBitmap(bitmap);
                    markerBean.getMarkerOptions()
                            .icon(customMarkerIcon).title(markerBean.getINFO() + "");

                } else if (markerBean.getMarkerColor().isEmpty()) {

                    // Hue 0.0 is the red default pin.
                    markerBean.getMarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(0.0F))
                            .title(markerBean.getINFO() + "");
                } else if (markerBean.getMarkerColor().contains("#")) {

                    if (MainActivity.currentProject != null && MainActivity.currentProject.getProjectId().equalsIgnoreCase("201")) {

                        Bitmap resized = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_tree), 80, 80, true);
                        BitmapDescriptor customMarkerIcon = BitmapDescriptorFactory.fromBitmap(resized);
                        markerBean.getMarkerOptions()
                                .icon(customMarkerIcon).title(markerBean.getINFO() + "");
                    } else {
                        markerBean.getMarkerOptions().icon(hueIconFromColor(Color.parseColor(markerBean.getMarkerColor()))).title(markerBean.getINFO() + "");
                    }

                } else if (MainActivity.currentProject != null && MainActivity.currentProject.getProjectId().equalsIgnoreCase("201")) {

                    Bitmap resized = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_tree), 80, 80, true);
                    BitmapDescriptor customMarkerIcon = BitmapDescriptorFactory.fromBitmap(resized);
                    markerBean.getMarkerOptions()
                            .icon(customMarkerIcon).title(markerBean.getINFO() + "");
                } else {
                    // The marker colour holds a hue value
                    markerBean.getMarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(Float.parseFloat(markerBean.getMarkerColor())))
                            .title(markerBean.getINFO() + "");
                }

                // The label replaces the chosen icon with the bean's INFO rendered on the
                // transparent transColor background; anchor (0.5, 1.0) puts the bottom centre of
                // the label on the point.
                if (markerBean.getIsLabel() != null && markerBean.getIsLabel().equalsIgnoreCase("Y")) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    View labelView = inflater.inflate(R.layout.custom_marker, null,
                            false);
                    labelView.setBackgroundDrawable(
                            new ColorDrawable(Color.TRANSPARENT));
                    TextView labelTextView = labelView.findViewById(R.id.text);

                    labelTextView.setText("" + markerBean.getINFO());

                    IconGenerator markerLabelViewToBitmap = new IconGenerator(context);
                    markerLabelViewToBitmap.setBackground(ContextCompat.getDrawable(context, R.color.transColor));
                    markerLabelViewToBitmap.setContentView(labelView);

                    Bitmap labelBitmap = markerLabelViewToBitmap.makeIcon();
                    markerBean.getMarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(labelBitmap)).
                            anchor(0.5f, 1.0f);
                }

                // The bean's zIndex decides stacking; populateItems gives child items their child
                // position plus 2, so later children draw above earlier ones.
                Marker mMarker = googleMapPlace.addMarker(markerBean.getMarkerOptions().zIndex(markerBean.getzIndex()));
                // Markers drawn here are passed 1, 2, 3, ... in list order. Polygon labels in
                // drawPolygons are passed -1, -2, ... instead. onMarkerClicked acts only when the tag
                // is a positive Integer.
                mMarker.setTag(indexCounter++);

                String toPutKey = mMarker.getId();
                // Created lazily, since drawMarkers is static and can run before any instance has
                // set these maps up.
                if (markersById == null) markersById = new HashMap<String, MarkerBean>();
                markersById.put(toPutKey, markerBean);

                if (markersByIdCache == null) markersByIdCache = new HashMap<String, MarkerBean>();
                markersByIdCache.put(toPutKey, markerBean);

                // subscribeTopics must already exist, which buildView ensures. Beans of a child
                // with a registered topic are also stored in that topic's marker table under
                // DATA_ID, which updateTopicMarker and the refresh timer use to find and remove
                // the map marker.
                if (!subscribeTopics.isEmpty() && markerBean.getChildControlId() > 0) {
                    SubscribeTopic childTopic = subscribeTopics.get(markerBean.getChildControlId());
                    if (childTopic != null) {
                        Map<String, Marker> childMarkerDb = childTopic.getMarkerDb();
                        if (childMarkerDb == null) childMarkerDb = new HashMap<String, Marker>();
                        childMarkerDb.put(markerBean.getDATA_ID(), mMarker);
                        childTopic.setMarkerDb(childMarkerDb);
                        subscribeTopics.put(childTopic.getTopicMapChildControlID(), childTopic);
                    }
                }
            }

            // Project "201" always animates to firstLatLng; other projects move only while the
            // camera is zoomed out to 7 or less, such as the initial wide view, so a zoom the user
            // chose is kept. defaultLatLng, when set, is then applied without animation and wins.
            if (MainActivity.currentProject != null && MainActivity.currentProject.getProjectId().equalsIgnoreCase("201")) {

                if (firstLatLng != null) {
                    CameraUpdate center =
                            CameraUpdateFactory.newLatLngZoom(firstLatLng, zoomLevel);
                    try {
                        googleMapPlace.animateCamera(center);
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            } else {
                float zoom = googleMapPlace.getCameraPosition().zoom;
                if (firstLatLng != null && zoom <= 7f) {
                    CameraUpdate center =
                            CameraUpdateFactory.newLatLngZoom(firstLatLng, zoomLevel);
                    try {
                        googleMapPlace.animateCamera(center);
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
                if (defaultLatLng != null) {
                    CameraUpdate center =
                            CameraUpdateFactory.newLatLngZoom(defaultLatLng, zoomLevel);
                    googleMapPlace.moveCamera(center);
                }
            }
        }

    }

    public static ArrayList<PolygonBean> getPolygons() {
        return polygons;
    }

    /**
     * Adds each bean in polygons to the map with its z-index, tags it as "<child control
     * id>_<polygon id>", and records it by polygon id in both id maps. It sets firstLatLng from
     * the first bean when none is set. Label beans also get a text marker at the polygon centre,
     * drawn 0.3 above the polygon and tagged -1, -2 and so on, so onMarkerClicked ignores them.
     * The camera then moves as in drawMarkers, but without animation or a project case.
     */
    public static void drawPolygons(GoogleMap googleMapPlace, Context context) {
        if (polygons != null) {
            int indexCounter = -1;
            for (PolygonBean bean : polygons) {

                Polygon polygon = googleMapPlace.addPolygon(bean.getPolygonOptions().zIndex(bean.getzIndex()));
                String polygonId = polygon.getId();

                // The tag format is what onPolygonClicked and PolygonClickTask split on "_" to
                // find the child control.
                polygon.setTag(bean.getChildControlId() + "_" + polygonId);

                if (polygonsById == null) polygonsById = new HashMap<String, PolygonBean>();
                polygonsById.put(polygonId, bean);

                if (polygonsByIdCache == null) polygonsByIdCache = new HashMap<String, PolygonBean>();
                polygonsByIdCache.put(polygonId, bean);

                // The polygon click listener set in redrawMap fires only for clickable polygons.
                polygon.setClickable(true);
                if (firstLatLng == null) {
                    firstLatLng = bean.getFirstLatLng();
                }

                if (bean.getIsLabel() != null && bean.getIsLabel().equalsIgnoreCase("Y")) {

                    TextView myView = new TextView(context);
                    if (bean.getINFO() != null) myView.setText(
                            bean.getINFO()
                    );
                    // The label uses the boundary colour as text colour; a null or unparsable
                    // value falls back to white.
                    try {
                        myView.setTextColor(Color.parseColor(bean.getBOUNDARY_COLOR()));
                    } catch (Exception e) {
                        myView.setTextColor(Color.parseColor("#FFFFFF"));
                    }

                    IconGenerator markerLabelViewToBitmap = new IconGenerator(context);
                    markerLabelViewToBitmap.setBackground(ContextCompat.getDrawable(context, R.color.transColor));
                    markerLabelViewToBitmap.setContentView(myView);

                    Bitmap labelBitmap = markerLabelViewToBitmap.makeIcon();
                    googleMapPlace.addMarker(new MarkerOptions()
                            .position(bean.getCenteroPointOfPolygon())
                            .icon(BitmapDescriptorFactory.fromBitmap(labelBitmap))
                            .anchor(0.5f, 1.0f)
                            .zIndex(bean.getzIndex() + 0.3f)
                    ).setTag(indexCounter--);
                }
            }

            float zoom = googleMapPlace.getCameraPosition().zoom;
            if (firstLatLng != null && zoom <= 7f) {
                CameraUpdate center =
                        CameraUpdateFactory.newLatLngZoom(firstLatLng,
                                zoomLevel);
                googleMapPlace.moveCamera(center);
            }

            if (defaultLatLng != null) {
                CameraUpdate center =
                        CameraUpdateFactory.newLatLngZoom(defaultLatLng,
                                zoomLevel);
                googleMapPlace.moveCamera(center);
            }
        }
    }

    public static HashMap getTopics() {
        return subscribeTopics;
    }

    public static void setFirstLatLng(LatLng firstLatLng) {
        MapControl.firstLatLng = firstLatLng;
    }

    public static void setVehicleMarkers(Map vehicleMarkers) {
        MapControl.vehicleMarkers = vehicleMarkers;
    }

    public static void setMapMode(String mapMode) {
        if (StringUtils.hasText(mapMode))
            mode = mapMode;
    }

    /**
     * Resets the shared drawing state. The two cache maps, vehicleMarkers and subscribeTopics are
     * left as they are.
     */
    public static void clearStaticItems() {
        if (polygons != null) polygons.clear();
        if (markers != null) markers.clear();
        if (polygonsById != null) polygonsById.clear();
        if (markersById != null) markersById.clear();
        if (firstLatLng != null) firstLatLng = null;
    }

    /**
     * Renders the drawable at its intrinsic size onto an ARGB_8888 bitmap. A drawable without an
     * intrinsic size, such as a plain colour, reports -1 and makes createBitmap throw.
     */
    public static Bitmap drawableToBitmap(Context context, int id) {
        Drawable drawable = ContextCompat.getDrawable(context, id);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Collects the child control ids of this control's "Map Polygon Click" events whose action
     * matches mode and whose event control string is "<this control id>.<controlId>", joined with
     * commas. For control 12, controlId 3 and two matching events with children "5" and "6", the
     * result is "5,6". It returns null, not "", when nothing matches, and a non-numeric part of
     * the event string throws.
     */
    public final String findPolygonEventChildren(int controlId, String mode) {
        String childControls = null;

        for (int i = 0; i < ((MainActivity) activity).controlEvents.size(); i++) {
            ControlBeanEvent event = ((MainActivity) activity).controlEvents.get(i);
            if ((event.getControlId() == getControlId()) && event.getEventName().equalsIgnoreCase("Map Polygon Click") && event.getAction().equalsIgnoreCase(mode)) {
                String[] eventControlIds = event.getEventControlString().split("\\.");
                if (getControlId() == Integer.parseInt(eventControlIds[0]) && controlId == Integer.parseInt(eventControlIds[1])) {
                    if (childControls == null) {
                        childControls = event.getChild_control();
                    } else {
                        childControls = childControls + "," + event.getChild_control();
                    }
                }
            }
        }

        return childControls;
    }

    /**
     * Same collection as findPolygonEventChildren, for "Map Marker Click" events.
     */
    public final String findMarkerEventChildren(int controlId, String mode) {
        String childControls = null;

        for (int i = 0; i < ((MainActivity) activity).controlEvents.size(); i++) {
            ControlBeanEvent event = ((MainActivity) activity).controlEvents.get(i);
            if ((event.getControlId() == getControlId()) && event.getEventName().equalsIgnoreCase("Map Marker Click") && event.getAction().equalsIgnoreCase(mode)) {
                String[] eventControlIds = event.getEventControlString().split("\\.");
                if (getControlId() == Integer.parseInt(eventControlIds[0]) && controlId == Integer.parseInt(eventControlIds[1])) {
                    if (childControls == null) {
                        childControls = event.getChild_control();
                    } else {
                        childControls = childControls + "," + event.getChild_control();
                    }
                }
            }
        }
        return childControls;
    }

    /**
     * Looks the child up by numeric id in a shallow clone, so the returned object is the same one
     * held in childControls and changes to it are visible there. The last match wins, null means
     * no match, and a non-numeric id throws NumberFormatException.
     */
    public final MapChildControl findChildControl(String controlId) {
        MapChildControl childControl = null;

        List<MapChildControl> childControlsCopy = new ArrayList<MapChildControl>();

        // Work on a copy so the original list is not changed
        childControlsCopy = (List) ((ArrayList<MapChildControl>) this.childControls).clone();

        for (int i = 0; i < childControlsCopy.size(); i++) {
            if (childControlsCopy.get(i).getChieldControlBean().getControlId() == Integer.parseInt(controlId))
                childControl = childControlsCopy.get(i);
        }

        return childControl;
    }

    /**
     * Matches ids as text, ignoring case, so a non-numeric id returns -1 instead of throwing. The
     * last match wins, and -1 also covers a null childControls.
     */
    public final int indexOfChildControl(String controlId) {
        int index = -1;

        if (childControls != null) {
            for (int i = 0; i < childControls.size(); i++) {
                if ((childControls.get(i).getChieldControlBean().getControlId() + "").equalsIgnoreCase(controlId))
                    index = i;
            }
        }
        return index;
    }

    /**
     * True when the child with this id has at least one polygon or marker; a missing id gives
     * false. childControls must not be null.
     */
    public final boolean hasChildItems(String controlId) {
        boolean itemsAvailable = false;
        for (int i = 0; i < childControls.size(); i++) {
            if ((childControls.get(i).getChieldControlBean().getControlId() + "").equalsIgnoreCase(controlId)) {

                if (childControls.get(i).getPolygonsList() != null && childControls.get(i).getPolygonsList().size() > 0) {
                    itemsAvailable = true;
                    break;
                } else if (childControls.get(i).getMarkerList() != null && childControls.get(i).getMarkerList().size() > 0) {
                    itemsAvailable = true;
                    break;
                }
            }
        }

        return itemsAvailable;
    }

    /**
     * onMessageReceived uses this count to route a message to the topic path or the vehicle path.
     */
    public int childCount() {
        return this.childControls.size();
    }

    /**
     * Returns two values for the current selection. With child controls: the item's DATA_ID and
     * its child's caption, so a marker with DATA_ID "45" under child 3 captioned "Wells" gives
     * {"45", "Wells"}. Without child controls: FORM_ID and DATA_ID. When the relevant map is null,
     * a marker gives {"", selectedKey} and a polygon {"", ""}. selectedKey must be present in a
     * non-null map.
     */
    public String[] getSelectedIds() {
        if (getChildControl() != null && getChildControl().size() > 0) {
            if (selectionType.equals("marker")) {
                if (markersByIdCache != null) {
                    return new String[]{markersByIdCache.get(selectedKey).getDATA_ID(),
                            childCaptions.get(markersByIdCache.get(selectedKey).getChildControlId())
                    };
                } else {
                    return new String[]{"", selectedKey};
                }
            } else {
                if (polygonsByIdCache != null) {
                    return new String[]{
                            polygonsByIdCache.get(selectedKey).getDATA_ID(),
                            childCaptions.get(polygonsByIdCache.get(selectedKey).getChildControlId())
                    };
                } else {
                    return new String[]{"", ""};
                }
            }
        } else {
            if (selectionType.equals("marker")) {
                if (markersById != null) {
                    return new String[]{markersById.get(selectedKey).getFORM_ID(),
                            markersById.get(selectedKey).getDATA_ID()
                    };
                } else {
                    return new String[]{"", selectedKey};
                }
            } else {
                if (polygonsById != null) {
                    return new String[]{polygonsById.get(selectedKey).getFORM_ID(), polygonsById.get(selectedKey).getDATA_ID()};
                } else {
                    return new String[]{"", ""};
                }
            }
        }
    }

    /**
     * Parses day, month abbreviation, year and 24-hour time with the default locale and time zone.
     * Text that does not parse gives 0, so startRefreshTimer treats such a marker as long expired.
     */
    public final long parseDateToMillis(String strDate) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss").parse(strDate));
            return calendar.getTimeInMillis();
        } catch (ParseException e) {
            return 0L;
        }
    }

    /**
     * Bean for ControlEventHandler holding the activity's event list, the activity and the form
     * id; callers add the control id and button text.
     */
    public final ValidationBean newValidationBean() {
        ValidationBean bean = new ValidationBean();
        bean.setBeanEventArrayList(((MainActivity) activity).controlEvents);
        bean.setContext((MainActivity) activity);
        bean.setFormId(getFormId());
        return bean;
    }

    /**
     * Like hasChildItems, but compares ids as numbers, so a non-numeric id throws, and it checks
     * markers before polygons.
     */
    public final boolean hasMapItemsFor(String controlId) {
        boolean itemsAvailable = false;

        List<MapChildControl> childControlsCopy = new ArrayList<MapChildControl>();

        // Work on a copy so the original list is not changed
        childControlsCopy = (List) ((ArrayList<MapChildControl>) this.childControls).clone();

        for (int i = 0; i < childControlsCopy.size(); i++) {
            if (childControlsCopy.get(i).getChieldControlBean().getControlId() == Integer.parseInt(controlId)) {
                MapChildControl childControl = childControlsCopy.get(i);
                if (childControl != null &&
                        ((childControl.getMarkerList() != null && childControl.getMarkerList().size() > 0)
                                || (childControl.getPolygonsList() != null && childControl.getPolygonsList().size() > 0)
                        )
                ) {
                    itemsAvailable = true;
                }
            }
        }
        return itemsAvailable;
    }

    /**
     * True when a "Page Load" event of this control with the given action names exactly childId as
     * its child control; a comma list such as "5,6" does not match 5.
     */
    public final boolean isChildOnPageLoad(int childId, String mode) {
        boolean isActive = false;
        for (int i = 0; i < ((MainActivity) activity).controlEvents.size(); i++) {
            ControlBeanEvent event = ((MainActivity) activity).controlEvents.get(i);
            if (event.getControlId() == getControlId() && event.getEventName().equalsIgnoreCase("Page Load") && event.getAction().equalsIgnoreCase(mode)) {
                if (event.getChild_control() != null && event.getChild_control().equalsIgnoreCase(childId + "")) {
                    isActive = true;
                }
            }
        }
        return isActive;
    }

    /**
     * Geodesic containment test from the maps utility library; a null point or outline gives
     * false.
     */
    public final boolean isPointInPolygon(LatLng ptsLatLng, ArrayList<LatLng> polyPoints) {
        if (ptsLatLng != null && polyPoints != null)
            return PolyUtil.containsLocation(ptsLatLng, polyPoints, true);

        return false;
    }

    /**
     * Redraws as soon as a map exists. While googleMap is still null because onMapReady has not
     * run, it posts itself again every 2000 ms on the current thread's Handler, so it must be
     * called on a thread with a Looper, such as the UI thread.
     */
    public final void scheduleRedraw() {

        if (arcGisMap)
            return;

        if (mapNotRequired) redrawMap();
        else if (googleMap == null) new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scheduleRedraw();
            }
        }, 2000L);

        else {
            redrawMap();
        }
    }

    /**
     * Sizes the map frame, then replaces R.id.map with a new SupportMapFragment. readScreenMetrics
     * must have run first. With a 1920-pixel screen at 50 percent, the frame gets 960 + 100 = 1060
     * pixels.
     */
    public final void setupMapFragment(LinearLayout thisLayout, MainActivity activity) {

        mapLayout = thisLayout.findViewById(R.id.mapLayout);
        ViewGroup.LayoutParams mapLayoutParams = mapLayout.getLayoutParams();
        int tmpHeight = (int) (screenHeight * (heightPercent / 100f));
        mapLayoutParams.height = tmpHeight + 100;
        mapLayout.setLayoutParams(mapLayoutParams);
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {

                try {

                    // Stored first so that a pending scheduleRedraw sees the map on its next poll.
                    googleMap = map;
                    bindService();

                    // Without location permission this throws SecurityException, which skips the
                    // rest of the try block, including styling, gesture settings and the
                    // my-location listener; the camera listeners below are still installed.
                    map.setMyLocationEnabled(true);

                    zoomToIndia(googleMap);

                    if (mwbEnabled) {

                        MapStyleOptions style = MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style);

                        googleMap.setMapStyle(style);

                    } else {
                        // Used when no raw style is requested.
                        map.setMapType(3);
                    }
                    map.getUiSettings().setMapToolbarEnabled(false);
                    map.getUiSettings().setZoomControlsEnabled(false);

                    if (!zoomEnabled)
                        map.getUiSettings().setZoomGesturesEnabled(false);

                    if (!scrollEnabled) {
                        map.getUiSettings().setScrollGesturesEnabled(false);
                        map.getUiSettings().setScrollGesturesEnabledDuringRotateOrZoom(false);
                    }

                    if (!rotateEnabled)
                        map.getUiSettings().setRotateGesturesEnabled(false);

                    map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                        @Override
                        public void onMyLocationChange(Location location) {
                            lastLocation = location;
                        }
                    });
                } catch (SecurityException e) {

                }

                // Once the map has loaded, the start of any camera move turns off scrolling of the
                // surrounding page; the idle and cancel listeners below turn it back on.
                map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                    @Override
                    public void onCameraMoveStarted(int reason) {

                        if (scrollLocked) {
                            activity.getScrollView().setScrollingEnabled(false);
                        }
                    }

                });

                map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        activity.getScrollView().setScrollingEnabled(true);

                    }
                });

                map.setOnCameraMoveCanceledListener(new GoogleMap.OnCameraMoveCanceledListener() {
                    @Override
                    public void onCameraMoveCanceled() {
                        activity.getScrollView().setScrollingEnabled(true);

                    }
                });
                map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        scrollLocked = true;
                    }
                });
            }
        });

        activity.getSupportFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();

    }

    /**
     * Does not show anything itself: it replaces the map's marker-click listener with one that
     * opens infoDialog for the clicked marker. The listener returns false, so the map's default
     * behaviour also runs. The first button selects the marker or downloads its vehicle details,
     * depending on openDirectly; the second requests a driving route from lastLocation to the
     * marker.
     */
    public final void showMarkerInfoDialog() {
        googleMap.setOnMarkerClickListener(marker -> {
            Toast.makeText(activity, "Marker position Clicked", Toast.LENGTH_SHORT).show();

            // The content view is set again on each click, so the buttons found below belong to a
            // fresh layout and receive fresh listeners bound to this marker.
            infoDialog.setContentView(R.layout.custom_infowindow);
            View btnTwo = infoDialog.findViewById(R.id.btnTwo);

            Button btnOne = infoDialog.findViewById(R.id.btnOne);
            btnOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!openDirectly) {

                        if (!marker.getTitle().equals("Current Location")) {

                            String markerKey = marker.getId();
                            setSelectionType("marker", markerKey);
                            ValidationBean bean = newValidationBean();
                            bean.setControlId(getControlId());
                            bean.setButtonText("MapControl");

                            new ControlEventHandler().handleEvents(((MainActivity) activity).container, bean);
                        }
                    } else if (!marker.getTitle().equals("Current Location")) {

                        String cInXml = xmlRequest;
                        // Only empty attributes are filled. Once a position is known, LOCATION="" becomes
                        // LOCATION="<lat>:<lon>", for example "10.5:20.25", and YValue="" takes
                        // the marker's tag. Attributes that already hold a value are left
                        // unchanged.
                        if (lastLocation != null)
                            cInXml = cInXml.replace("LOCATION=\"\"", "LOCATION=\"" + lastLocation.getLatitude() + ":" + lastLocation.getLongitude() + "\"");
                        cInXml = cInXml.replace("YValue=\"\"", "YValue=\"" + marker.getTag() + "\"");

                        // Uses the formId field, which buildView set from getFormId.
                        new VehicleInfoTask().execute(new String[]{cInXml, formId});
                    }

                    if (infoDialog.isShowing()) {
                        infoDialog.dismiss();
                    }
                }

            });

            btnTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a known position no route can be built, so the dialog stays open.
                    if (lastLocation == null) {
                        Toast.makeText(activity, "Current Location not available, ", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    LatLng origin = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    // The JSON fetch and polyline drawing continue in DirectionsFetchTask and
                    // DirectionsParseTask.
                    String url = buildDirectionsUrl(origin, marker.getPosition());
                    new DirectionsFetchTask().execute(new String[]{url});

                    if (infoDialog.isShowing())
                        infoDialog.dismiss();
                }
            });

            infoDialog.show();
            return false;
        });
    }

    /**
     * Second-click action for a child marker. The key is built as child id, "_" and tag, then
     * split again, so only the child id from markersById is used; the marker must still be present
     * there. A marker whose child id matches no child control does nothing. Otherwise it records
     * the selection and runs MarkerClickTask with the child id and position.
     */
    public final void onChildMarkerClicked(Marker marker) {

        MapChildControl childControl = null;

        if (childControls.size() > 0) {
            String markerKey = markersById.get(marker.getId()).getChildControlId() + "_" + marker.getTag();

            String[] keyParts = markerKey.split("_");
            String childControlId = keyParts[0].trim();
            childControl = findChildControl(childControlId);
        }

        if (childControl != null) {

            setSelectionType("marker", marker.getId());
            selectedLatLng = marker.getPosition();

            new MarkerClickTask().execute(new String[]{markersById.get(marker.getId()).getChildControlId() + "", marker.getPosition().latitude + "", marker.getPosition().longitude + ""});
        }
    }

    /**
     * A missing field gives "0" and so 0.0; text that is not a number throws
     * NumberFormatException.
     */
    public double optDoubleField(JSONObject jsonObject, String field) {
        return Double.parseDouble(jsonObject.optString(field, "0"));
    }

    public String optStringField(JSONObject jsonObject, String field) {
        return jsonObject.optString(field, "");
    }

    /**
     * Creates or moves the marker for one vehicle. A new marker uses the running-car drawable
     * rotated by DIRECTION and is tagged with the vehicle id String, which onMarkerClicked does
     * not handle. Any exception, for example from a null vehicleMarkers or googleMap, is ignored
     * and the update is dropped.
     */
    public void updateVehicleMarker(String vehicleId, JSONObject data) {
        try {
            Marker vehicle = vehicleMarkers.get(vehicleId);

            String vehicleType = optStringField(data, "TYPE_OF_VEHICLE");
            String ignition = optStringField(data, "ENGINE_STATUS");

            Double lat = optDoubleField(data, "LATITUDE");
            Double lon = optDoubleField(data, "LONGITUDE");
            Double speed = optDoubleField(data, "SPEED");
            String diff = optStringField(data, "DEVICE_IND_TIME");
            String latest = optStringField(data, "DATETIME");

            Float bearing = (float) optDoubleField(data, "DIRECTION");

            LatLng newLatLng = new LatLng(lat, lon);

            if (vehicle == null) {
                Marker newVehicleMarker = googleMap.addMarker(new MarkerOptions().position(newLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_car_running)).rotation(bearing).title("Vechiel Spot").snippet("Vechiel Type = " + vehicleId));

                newVehicleMarker.setTag(vehicleId);
                vehicleMarkers.put(vehicleId, newVehicleMarker);
            } else {
                vehicle.setPosition(newLatLng);
                vehicle.setRotation(bearing);
                vehicle.setTag(vehicleId);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Applies one message for a child topic. It finds the SubscribeTopic whose topic text matches
     * topicSub, with the last match winning, builds a MarkerBean from ID, LATITUDE, LONGITUDE,
     * DATETIME and NAME, and either replaces the bean with the same DATA_ID in that child's list
     * and in markers or appends it. It then clears the map, redraws polygons while keeping the
     * camera, and re-adds the markers of each clicked child. Any failure is logged and the message
     * is dropped.
     */
    public void updateTopicMarker(String id, JSONObject data, String topicSub) {
        try {

            SubscribeTopic matchedTopic = null;

            for (Map.Entry<Integer, SubscribeTopic> entry : subscribeTopics.entrySet()) {
                SubscribeTopic candidateTopic = entry.getValue();
                if ((candidateTopic.getTopicForSubscribe() + "").equalsIgnoreCase(topicSub)) {
                    matchedTopic = candidateTopic;
                }
            }

            // Messages on topics not registered by populateItems or addRemoteItems are ignored.
            if (matchedTopic == null) return;

            // The stored child position indexes childControls, which is why that list's order must
            // stay fixed.
            MapChildControl topicChildControl = childControls.get(matchedTopic.getTopicMapChildPos());
            String messageId = data.getString("ID");
            Double lat = Double.parseDouble(data.getString("LATITUDE"));
            Double lon = Double.parseDouble(data.getString("LONGITUDE"));
            String datetimes = data.getString("DATETIME");
            String info = data.getString("NAME");
            LatLng topicLatLon = new LatLng(lat, lon);

            // An empty NAME falls back to the ID, so NAME "" with ID "17" gives the title "17".
            info = info.equalsIgnoreCase("") ? messageId : info;

            String isLabel = topicChildControl.getChieldControlBean().getIsLabel();
            String DATA_URL = topicChildControl.getChieldControlBean().getIconUrl();

            int childControlID = topicChildControl.getChieldControlBean().getControlId();

            // The z-index matches populateItems, child position plus 2, so topic markers stack
            // with the child's other items; a child at position 1 gets 3.
            MarkerBean dummyMarkerBean = newMarkerBean(
                    formId,
                    id + "", // DATA_ID
                    info, // topic name
                    lat + "," + lon, // LATLNG
                    matchedTopic.getTopicMarkerColor(), // subscribed marker colour
                    isLabel,
                    childControlID,
                    true,
                    matchedTopic.getTopicMapChildPos() + 2,
                    datetimes, DATA_URL);

            ArrayList<MarkerBean> tempMarkerList = topicChildControl.getMarkerList();

            if (tempMarkerList == null) {
                tempMarkerList = new ArrayList<>();
            }

            MarkerBean dataMarker = null;
            for (int i = 0; i < tempMarkerList.size(); i++) {
                // The id argument, taken from the message's ID, is matched against each bean's
                // DATA_ID, ignoring case.
                if (tempMarkerList.get(i).getDATA_ID().equalsIgnoreCase(dummyMarkerBean.getDATA_ID())) {
                    dataMarker = tempMarkerList.get(i);
                    Marker tempMarker = (Marker) matchedTopic.getMarkerDb().get(id);

                    if (tempMarker != null) {
                        // The map object for this DATA_ID is pointed at the new bean in both id
                        // maps before it is removed. The bean list itself also receives the
                        // new bean.
                        markersById.put(tempMarker.getId(), dummyMarkerBean);
                        markersByIdCache.put(tempMarker.getId(), dummyMarkerBean);
                        tempMarker.remove();
                    }
                    // Both lists receive the new bean, so a later redraw uses the new position and
                    // time.
                    tempMarkerList.set(i, dummyMarkerBean);

                    for (int j = 0; j < markers.size(); j++) {
                        if (dataMarker.getDATA_ID().equalsIgnoreCase(markers.get(j).getDATA_ID()))
                            markers.set(j, dummyMarkerBean);
                    }

                    break;
                }
            }
            // A DATA_ID not seen before is added at the end of the child's list.
            if (dataMarker == null) tempMarkerList.add(dummyMarkerBean);

            topicChildControl.setMarkerList(tempMarkerList);

            // Clearing removes everything including polygons, so they are drawn again; the camera
            // is saved and restored because drawPolygons may move it when zoomed out or when
            // defaultLatLng is set.
            notifyMap();
            CameraPosition cameraPosition = googleMap.getCameraPosition();
            drawPolygons(googleMap, context);
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            // Markers are re-added for each clicked child using the same icon rules as
            // drawMarkers, but with 60×60 bitmaps and no tree case for plain hue values.
            for (int i = 0; i < childControls.size(); i++) {
                MapChildControl childControl = childControls.get(i);
                if (childControl.isClicked()) {
                    for (MarkerBean markerBean : childControl.getMarkerList()) {
                        if (markerBean.getDATA_ID().equalsIgnoreCase("0") && markerBean.getFORM_ID().equalsIgnoreCase("0")) {

                            if (MainActivity.currentProject != null && MainActivity.currentProject.getProjectId().equalsIgnoreCase("201")) {

                                Bitmap resized = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_tree), 60, 60, true);
                                BitmapDescriptor customMarkerIcon = BitmapDescriptorFactory.fromBitmap(resized);
                                markerBean.getMarkerOptions()
                                        .icon(customMarkerIcon).title(markerBean.getINFO() + "");
                            } else {
                                BitmapDescriptor customMarkerIcon = BitmapDescriptorFactory.fromBitmap(myLocationIcon);
                                markerBean.getMarkerOptions().icon(customMarkerIcon).title(markerBean.getINFO() + "");
                            }

                        } else if (!markerBean.getMarkerIcon().isEmpty()) {
                            Bitmap bitmap = Bitmap.createScaledBitmap(ImageLoader.loadBitmap(ServerConfig.baseUrl + "File_Handler?FILE=" +
                                            markerBean.getMarkerIcon(), new AppPreferenceStore(context))
                                    , 60, 60, true);
                            BitmapDescriptor customMarkerIcon = BitmapDescriptorFactory.fromBitmap(bitmap);
                            markerBean.getMarkerOptions()
                                    .icon(customMarkerIcon).title(markerBean.getINFO() + "");
                        } else if (markerBean.getMarkerColor().isEmpty()) {
                            markerBean.getMarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(0.0F))
                                    .title(markerBean.getINFO() + "");
                        } else if (markerBean.getMarkerColor().contains("#")) {

                            if (MainActivity.currentProject != null && MainActivity.currentProject.getProjectId().equalsIgnoreCase("201")) {

                                Bitmap resized = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_tree), 60, 60, true);
                                BitmapDescriptor customMarkerIcon = BitmapDescriptorFactory.fromBitmap(resized);
                                markerBean.getMarkerOptions()
                                        .icon(customMarkerIcon).title(markerBean.getINFO() + "");
                            } else {
                                markerBean.getMarkerOptions().icon(hueIconFromColor(Color.parseColor(markerBean.getMarkerColor()))).title(markerBean.getINFO() + "");
                            }

                        } else {
                            // The marker colour holds a hue value
                            markerBean.getMarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(Float.parseFloat(markerBean.getMarkerColor())))
                                    .title(markerBean.getINFO() + "");
                        }

                        if (markerBean.getIsLabel() != null && markerBean.getIsLabel().equalsIgnoreCase("Y")) {
                            LayoutInflater inflater = LayoutInflater.from(context);
                            View labelView = inflater.inflate(R.layout.custom_marker, null,
                                    false);
                            labelView.setBackgroundDrawable(
                                    new ColorDrawable(Color.TRANSPARENT));
                            TextView labelTextView = labelView.findViewById(R.id.text);

                            labelTextView.setText("" + markerBean.getINFO());

                            IconGenerator markerLabelViewToBitmap = new IconGenerator(context);
                            markerLabelViewToBitmap.setBackground(ContextCompat.getDrawable(context, R.color.transColor));
                            markerLabelViewToBitmap.setContentView(labelView);

                            Bitmap labelBitmap = markerLabelViewToBitmap.makeIcon();
                            markerBean.getMarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(labelBitmap)).
                                    anchor(0.5f, 1.0f);

                        }

                        Marker mMarker = googleMap.addMarker(markerBean.getMarkerOptions().zIndex(markerBean.getzIndex()));
                        // Every marker added here gets the same tag, the size of the updated list,
                        // so a four-bean list tags each with 4; it is positive, so onMarkerClicked
                        // still handles these markers.
                        mMarker.setTag(tempMarkerList.size());
                        String key = mMarker.getId();

                        if (markersById == null) markersById = new HashMap<>();
                        if (markersByIdCache == null) markersByIdCache = new HashMap<>();
                        markersById.put(key, markerBean);
                        markersByIdCache.put(key, markerBean);
                    }
                }
            }

        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * MQTT callbacks run off the UI thread, while map calls must run on it, so the update is
     * posted to the UI thread. Each payload is also logged.
     */
    public void onVehicleDataReceived(String vehicleId, JSONObject data) {
        Log.e("plotData", "" + data);

        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {
                updateVehicleMarker(vehicleId, data);
            }
        });
    }

    /**
     * Handles one row of single String values. With the CURRENT data type, each call adds another
     * marker at currentLatLng, so three rows add three. The marker takes its colour from
     * AREA_COLOR, and this switch does not accept the COLOUR spellings that populateItems accepts.
     * A row can produce both a marker and a polygon.
     */
    public final void handleSingleControlRow(LinkedHashMap<String, String> allValues) {
        if (controlDataType.equalsIgnoreCase("CURRENT")) {
            if (currentLatLng != null) {
                Double lat = currentLatLng.latitude;
                Double lon = currentLatLng.longitude;
                // addMarkerFromRow also sets firstLatLng to currentLatLng for this data type.
                addMarkerFromRow("0", "0", "current", lat.toString() + "," + lon.toString(), "");
            }
        }

        String FORM_ID = "", DATA_ID = "", INFO = "", LOCATION = "", AREA_COLOR = "", BOUNDARY_COLOR = "", POLYGON = "";

        for (Map.Entry<String, String> entry : allValues.entrySet()) {

            String tagName = entry.getKey();
            String value = entry.getValue();

            switch (tagName) {
                case "FORM_ID":
                    FORM_ID = value;
                    break;
                case "DATA_ID":
                    DATA_ID = value;
                    break;
                case "AREA_COLOR":
                    AREA_COLOR = value;
                    break;
                case "BOUNDARY_COLOR":
                    BOUNDARY_COLOR = value;
                    break;
                case "INFO":
                    INFO = value;
                    break;
                case "POLYGON":
                    POLYGON = value;
                    break;
                case "LOCATION":
                    LOCATION = value;
                    break;
            }

        }
        if (!LOCATION.isEmpty()) {
            addMarkerFromRow(FORM_ID, DATA_ID, INFO, LOCATION, AREA_COLOR);
        }
        if (!POLYGON.isEmpty()) {
            addPolygonFromRow(FORM_ID, DATA_ID, BOUNDARY_COLOR, AREA_COLOR, POLYGON);
        }
    }

    /**
     * Messages are dropped when the control has no child controls, since updateTopicMarker indexes
     * childControls.
     */
    public void onTopicDataReceived(String id, JSONObject data, String topic) {
        Log.e("plotData", "subTopic : -- " + data);
        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {

                if (childControls.size() > 0) {
                    updateTopicMarker(id, data, topic);
                }
            }
        });
    }

    /**
     * The view is built in buildView; this method returns no view.
     */
    @Override
    public View createControl(Context context) {
        return null;
    }

    @Override
    public void createControls(MainActivity activity, ControlBean bean, ViewGroup layout, int layoutCount) {

    }

    /**
     * Reads the TextView whose id equals layoutCount and appends its HTML-escaped text to the
     * activity's inputXml and lastSelectedValue. With id 12 and text "A&B" it appends <Parent
     * Control_Id="12" Value="A&amp;B" />. It returns the whole inputXml, not just this control's
     * part.
     */
    @Override
    public String createInputXml(MainActivity activity, ViewGroup layout, int layoutCount) {
        TextView dummyText = (TextView) layout.findViewById(layoutCount);
        activity.inputXml += "<Parent Control_Id=\"" + layoutCount + "\" Value=\"" + TextUtils.htmlEncode(dummyText.getText().toString()) + "\" />";
        activity.lastSelectedValue += "<PARENTS><PARENT><ID>" + layoutCount + "</ID><VALUE>" + TextUtils.htmlEncode(dummyText.getText().toString()) + "</VALUE><DATASOURCEID></DATASOURCEID></PARENT></PARENTS>";
        return activity.inputXml;
    }

    /**
     * Turns server rows for the main control or for one child into beans. It clears the map on the
     * UI thread, builds new marker and polygon lists and registers topics. For a known child it
     * stores the lists on the child, adding the child's old items in mode "A", and rebuilds the
     * shared lists from the clicked children. Without a child, the shared lists are replaced or
     * appended according to mode. Both id maps are then cleared so the next draw rebuilds them.
     */
    public final void populateItems(ArrayList<LinkedHashMap<String, ArrayList<String>>> arrayList, String childId) {

        if (polygons == null)
            polygons = new ArrayList<PolygonBean>();
        if (markers == null)
            markers = new ArrayList<MarkerBean>();

        // Posted rather than run directly because this method may be called off the UI thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {
                notifyMap();
            }
        });

        ArrayList<MarkerBean> newMarkersList = new ArrayList<MarkerBean>();
        ArrayList<PolygonBean> newPolygonList = new ArrayList<PolygonBean>();

        String isLabel = "";
        int childControlID = 0;
        String DATA_URL = "";

        int childPosition = -1;
        MapChildControl mapChildControl = null;

        // An unknown or empty childId leaves childPosition at -1, so the rows count as the main
        // control's and get z-index 1.
        if (childId != null && childId.trim().length() > 0) {
            childPosition = indexOfChildControl(childId);
            if (childPosition >= 0) {
                mapChildControl = childControls.get(childPosition);

                if (mapChildControl != null && mapChildControl.getChieldControlBean() != null) {
                    isLabel = mapChildControl.getChieldControlBean().getIsLabel();
                    DATA_URL = mapChildControl.getChieldControlBean().getIconUrl();
                    childControlID = mapChildControl.getChieldControlBean().getControlId();
                }
            }
        }

        // The CURRENT marker gets z-index 5, no label and child id 0.
        if (controlDataType.equalsIgnoreCase("CURRENT")) {
            if (currentLatLng != null) {
                Double lat = currentLatLng.latitude;
                Double lon = currentLatLng.longitude;
                newMarkersList.add(newMarkerBean("0", "0", "current", lat.toString() + "," + lon.toString(), "", "",
                        0, true, 5, "", DATA_URL));
            }
        }

        String LOCATION = "";
        String FORM_ID = "";
        String DATA_ID = "";
        String INFO = "";
        String AREA_COLOR = "";
        String BOUNDARY_COLOR = "";
        String POLYGON = "";
        String TOPIC = "";
        String MARKER_COLOR = "";
        int index = 1;

        // The field variables are reset to "" at the start of each row, so a row that lacks a key
        // leaves that field empty. Only the first entry of each key's value list is read.
        for (int i = 0; i < arrayList.size(); i++) {
            LOCATION = "";
            FORM_ID = "";
            DATA_ID = "";
            INFO = "";
            AREA_COLOR = "";
            BOUNDARY_COLOR = "";
            POLYGON = "";
            TOPIC = "";
            MARKER_COLOR = "";
            LinkedHashMap<String, ArrayList<String>> allValues = arrayList.get(i);
            for (Map.Entry<String, ArrayList<String>> entry : allValues.entrySet()) {

                String key = entry.getKey();
                String cellValue = entry.getValue().get(0);
                switch (key) {
                    case "FORM_ID":
                        FORM_ID = cellValue;
                        break;
                    case "DATA_ID":
                        DATA_ID = cellValue;
                        break;
                    case "AREA_COLOUR":
                    case "AREA_COLOR":
                        AREA_COLOR = cellValue;
                        break;
                    case "BOUNDARY_COLOR":
                    case "BOUNDARY_COLOUR":
                        BOUNDARY_COLOR = cellValue;
                        break;
                    case "INFO":
                        INFO = cellValue;
                        break;
                    case "POLYGON":
                        POLYGON = cellValue;
                        break;
                    case "LOCATION":
                        LOCATION = cellValue;
                        break;
                    case "TOPIC":
                        TOPIC = cellValue;
                        break;
                    case "MARKER_COLOR":
                        MARKER_COLOR = cellValue;
                        break;
                }
            }

            // A value such as "10.5,20.25" gives latitude 10.5 and longitude 20.25.
            if (!LOCATION.isEmpty()) {
                String[] locationArray = LOCATION.split(",");
                // A value without both parts, such as "10.5" or ",", is skipped.
                if (locationArray.length < 2) {
                    continue;
                }
                // Set for each kept or dropped row, so the last row's point is where the camera
                // goes.
                firstLatLng = new LatLng(Double.parseDouble(locationArray[0]), Double.parseDouble(locationArray[1]));
                if (currentLatLng != null) {

                    // With validation "Y", only rows within range metres of currentLatLng are
                    // kept. The range comes from the validate expression and falls back to 50 when
                    // it does not parse; with "100", a row 80 m away is kept and one 120 m away is
                    // dropped.
                    if (getValidate().equalsIgnoreCase("Y")) {

                        double distanceInM = distanceMeters(currentLatLng, firstLatLng);
                        double range = 50;
                        try {
                            range = Double.parseDouble(getValidateExp().trim());
                        } catch (Exception e) {
                        }

                        if (distanceInM <= range) {
                            newMarkersList.add(newMarkerBean(FORM_ID, DATA_ID, INFO, LOCATION, AREA_COLOR, isLabel, childControlID, true,
                                    (childPosition + 2), "", DATA_URL));
                        }
                    } else {
                        newMarkersList.add(newMarkerBean(FORM_ID, DATA_ID, INFO, LOCATION, AREA_COLOR, isLabel, childControlID, true,
                                (childPosition + 2), "", DATA_URL));
                    }
                } else {
                    newMarkersList.add(newMarkerBean(FORM_ID, DATA_ID, INFO, LOCATION, AREA_COLOR, isLabel, childControlID, true,
                            (childPosition + 2), "", DATA_URL));
                }
            }
            // The tab position counts only polygon rows: 1, 2, 3 and so on.
            if (!POLYGON.isEmpty()) {
                newPolygonList.add(newPolygonBean(FORM_ID, DATA_ID, BOUNDARY_COLOR, AREA_COLOR, POLYGON, isLabel, INFO, childControlID, true,
                        index, (childPosition + 2), DATA_URL));
                index++;
            }
            // With a child, the row's topic replaces any earlier SubscribeTopic for that child,
            // using MARKER_COLOR for its markers, and the main topic is cleared. Without a child,
            // the topic becomes the main topic and the last such row wins.
            if (!TOPIC.isEmpty()) {
                if (childPosition >= 0) {
                    SubscribeTopic temSubscriberTopic = new SubscribeTopic(childControlID, false, childPosition, MARKER_COLOR, TOPIC);
                    subscribeTopics.put(childControlID, temSubscriberTopic);
                    topic = "";
                } else {
                    // Topic of the main control
                    topic = TOPIC;
                }
            }

        }

        if (mapChildControl != null && childPosition >= 0) {

            // The shared lists are emptied so that addVisibleItems below can rebuild them from the
            // clicked children without duplicates.
            markers.clear();
            polygons.clear();

            // In mode "A" the child's earlier items follow the new ones instead of being dropped.
            if (mapChildControl.getMode() != null && mapChildControl.getMode().equalsIgnoreCase("A")) {
                if (mapChildControl.getMarkerList() != null && mapChildControl.getMarkerList().size() > 0) newMarkersList.addAll(mapChildControl.getMarkerList());
                if (mapChildControl.getPolygonsList() != null && mapChildControl.getPolygonsList().size() > 0) newPolygonList.addAll(mapChildControl.getPolygonsList());
            }

            mapChildControl.setMarkerList(newMarkersList);
            mapChildControl.setPolygonsList(newPolygonList);

            // Without a pending selection, the child is shown only if a "Page Load" event of this
            // control makes it ACTIVE.
            if (selectionType == null || selectedKey == null || selectionType.trim().length() <= 0 || selectedKey.trim().length() <= 0) {
                mapChildControl.setClicked(isChildOnPageLoad(mapChildControl.getChieldControlBean().getControlId(), "ACTIVE"));
            }

            this.childControls.set(childPosition, mapChildControl);
            // With a single child, that child is shown whatever the events say.
            if (childControls.size() == 1) {
                mapChildControl.setClicked(true);
            }

            ThreadUtils.runOnUiThread(new Runnable() {
                public void run() {
                    if (childAdapter != null) childAdapter.notifyDataSetChanged();
                }
            });

            // With a selection recorded, the new polygons are added to the shared list before the
            // clicked children's items, and the selection is then cleared.
            if (selectionType != null && selectedKey != null && selectionType.trim().length() > 0 && selectedKey.trim().length() > 0) {

                if (newPolygonList.size() > 0) polygons.addAll(newPolygonList);
                addVisibleItems();
                setSelectionType("", "");
            } else {
                addVisibleItems();
            }
        } else {
            // Mode "O" shows only this row set; other modes append it to what is there.
            if (mode.equalsIgnoreCase("O")) {
                markers.clear();
                polygons.clear();
            }
            markers.addAll(newMarkersList);
            polygons.addAll(newPolygonList);
        }

        // Map ids are rebuilt by the next drawMarkers and drawPolygons; the cache maps keep their
        // entries.
        if (polygonsById != null) polygonsById.clear();
        if (markersById != null) markersById.clear();
        // A pending refresh redraws the map or opens MapsActivity. bindRows switches it
        // off before calling here.
        if (this.pendingRefresh) openMapActivityForResult();

    }

    /**
     * pendingRefresh is switched off first so that populateItems does not open MapsActivity; the
     * map is then redrawn in place.
     */
    public void bindRows(ArrayList<LinkedHashMap<String, ArrayList<String>>> arrayList, String childId) {
        Log.e("bindRows", "************" + childId);
        pendingRefresh = false;
        populateItems(arrayList, childId);
        scheduleRedraw();
    }

    /**
     * Loads rows for one child during MarkerClickTask and PolygonClickTask. Unlike populateItems
     * it leaves the shared lists and the map alone, adds no CURRENT marker and ignores the main
     * mode; the child's lists become the lists built here. A topic row registers a SubscribeTopic
     * for the child and clears the main topic.
     */
    public final void addRemoteItems(ArrayList<LinkedHashMap<String, ArrayList<String>>> arrayList, String childId, String childChildMode) {
        ArrayList<MarkerBean> newMarkersList = new ArrayList<MarkerBean>();
        ArrayList<PolygonBean> newPolygonList = new ArrayList<PolygonBean>();

        String AREA_COLOR = "";
        String BOUNDARY_COLOR = "";
        String POLYGON = "";
        String FORM_ID = "";
        String DATA_ID = "";
        String INFO = "";
        String LOCATION = "";
        String TOPIC = "";
        String MARKER_COLOR = "";
        String isLabel = "";
        int childControlId = 0;
        String DATA_URL = "";

        int childPosition = -1;
        MapChildControl mapChildControl = null;

        if (childId != null && childId.trim().length() > 0) {
            childPosition = indexOfChildControl(childId);
            if (childPosition >= 0) {
                mapChildControl = childControls.get(childPosition);
                if (mapChildControl != null && mapChildControl.getChieldControlBean() != null) {
                    isLabel = mapChildControl.getChieldControlBean().getIsLabel();
                    DATA_URL = mapChildControl.getChieldControlBean().getIconUrl();
                    childControlId = mapChildControl.getChieldControlBean().getControlId();
                }
                // In any mode but "A", the child's lists are reset before the rows are read.
                if (!childChildMode.equalsIgnoreCase("A")) {
                    mapChildControl.setMarkerList(new ArrayList<MarkerBean>());
                    mapChildControl.setPolygonsList(new ArrayList<PolygonBean>());
                }
            }
        }
        // With mode "A" and existing polygons, numbering continues after them, so four existing
        // polygons make the first new one number 5.
        int index = 1; // Z position of the next polygon

        if (mapChildControl != null && mapChildControl.getPolygonsList() != null && mapChildControl.getPolygonsList().size() > 0)
            index = mapChildControl.getPolygonsList().size() + 1;

        for (int i = 0; i < arrayList.size(); i++) {
            AREA_COLOR = "";
            BOUNDARY_COLOR = "";
            POLYGON = "";
            FORM_ID = "";
            DATA_ID = "";
            INFO = "";
            LOCATION = "";
            TOPIC = "";
            MARKER_COLOR = "";
            LinkedHashMap<String, ArrayList<String>> allValues = arrayList.get(i);
            for (Map.Entry<String, ArrayList<String>> entry : allValues.entrySet()) {
                String key = entry.getKey();
                String cellValue = entry.getValue().get(0);
                switch (key) {
                    case "FORM_ID":
                        FORM_ID = cellValue;
                        break;
                    case "DATA_ID":
                        DATA_ID = cellValue;
                        break;
                    case "AREA_COLOUR":
                    case "AREA_COLOR":
                        AREA_COLOR = cellValue;
                        break;
                    case "BOUNDARY_COLOR":
                    case "BOUNDARY_COLOUR":
                        BOUNDARY_COLOR = cellValue;
                        break;
                    case "INFO":
                        INFO = cellValue;
                        break;
                    case "POLYGON":
                        POLYGON = cellValue;
                        break;
                    case "LOCATION":
                        LOCATION = cellValue;
                        break;
                    case "TOPIC":
                        TOPIC = cellValue;
                        break;
                    case "MARKER_COLOR":
                        MARKER_COLOR = cellValue;
                        break;
                }
            }

            if (!LOCATION.isEmpty()) {
                String[] locationArray = LOCATION.split(",");
                firstLatLng = new LatLng(Double.parseDouble(locationArray[0]), Double.parseDouble(locationArray[1]));

                if (currentLatLng != null) {

                    // Same distance validation as populateItems: 50 metres unless the validate
                    // expression gives another range.
                    if (getValidate().equalsIgnoreCase("Y")) {
                        double distanceInM = distanceMeters(currentLatLng, firstLatLng);

                        double range = 50;
                        try {
                            range = Double.parseDouble(getValidateExp().trim());
                        } catch (Exception e) {
                        }

                        if (distanceInM <= range) {
                            newMarkersList.add(newMarkerBean(FORM_ID, DATA_ID, INFO, LOCATION, AREA_COLOR, isLabel, childControlId, true, (childPosition + 2), "", DATA_URL));
                        }
                    } else {

                        newMarkersList.add(newMarkerBean(FORM_ID, DATA_ID, INFO, LOCATION, AREA_COLOR, isLabel, childControlId, true, (childPosition + 2), "", DATA_URL));
                    }
                } else {

                    newMarkersList.add(newMarkerBean(FORM_ID, DATA_ID, INFO, LOCATION, AREA_COLOR, isLabel, childControlId, true, (childPosition + 2), "", DATA_URL));
                }
            }
            if (!POLYGON.isEmpty()) {
                newPolygonList.add(newPolygonBean(FORM_ID, DATA_ID, BOUNDARY_COLOR, AREA_COLOR, POLYGON, isLabel, INFO, childControlId, true, index++, (childPosition + 2), DATA_URL));
            }

            if (!TOPIC.isEmpty()) {
                SubscribeTopic temSubscriberTopic = new SubscribeTopic(childControlId, false, childPosition, MARKER_COLOR, TOPIC);
                subscribeTopics.put(childControlId, temSubscriberTopic);
                topic = "";
            }
        }

        if (mapChildControl != null && childPosition >= 0) {
            mapChildControl.setMarkerList(newMarkersList);
            mapChildControl.setPolygonsList(newPolygonList);
            this.childControls.set(childPosition, mapChildControl);
        }
    }

    public final double radiansToDegrees(double rad) {
        return rad * 180.0 / 3.141592653589793;
    }

    public final MarkerBean newMarkerBean(String FORM_ID, String DATA_ID, String INFO, String LOCATION, String MARKER_COLOR,
                                          String isLabel, int childControlID, boolean isActive, float zIndex, String dateTime, String DATA_URL) {
        return new MarkerBean(FORM_ID, DATA_ID, INFO, LOCATION, MARKER_COLOR, isLabel, childControlID, isActive, zIndex, dateTime, DATA_URL);
    }

    /**
     * Appends the active items of each clicked child to the shared lists. It does not clear them,
     * so callers empty the lists first, or items appear twice.
     */
    public final void addVisibleItems() {
        for (int i = 0; i < childControls.size(); i++) {
            MapChildControl childControl = childControls.get(i);
            if (childControl.isClicked()) {
                if (childControl.getMarkerList() != null && childControl.getMarkerList().size() > 0) {
                    for (int j = 0; j < childControl.getMarkerList().size(); j++) {
                        MarkerBean markerBean = childControl.getMarkerList().get(j);
                        // Items switched off by filterMarkersByPolygon or filterPolygonsByPolygon
                        // are left out.
                        if (markerBean.isActiveY()) {
                            markers.add(markerBean);
                        }
                    }
                }
                if (childControl.getPolygonsList() != null && childControl.getPolygonsList().size() > 0) {
                    for (int j = 0; j < childControl.getPolygonsList().size(); j++) {
                        PolygonBean polygonBean = childControl.getPolygonsList().get(j);
                        if (polygonBean.isActiveY()) {
                            polygons.add(polygonBean);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds a bean to the shared list and sets firstLatLng. For CURRENT it uses currentLatLng;
     * otherwise LOCATION must hold "lat,lon", and a value without a comma throws.
     */
    public final void addMarkerFromRow(String FORM_ID, String DATA_ID, String INFO, String LOCATION, String AREA_COLOR) {
        if (markers == null)
            markers = new ArrayList<>();

        MarkerBean bean = new MarkerBean(FORM_ID, DATA_ID, INFO, LOCATION, AREA_COLOR);
        markers.add(bean);
        String[] locationArray = LOCATION.split(",");
        if (controlDataType.equalsIgnoreCase("CURRENT")) {
            firstLatLng = currentLatLng;
        } else {
            firstLatLng = new LatLng(Double.parseDouble(locationArray[0]), Double.parseDouble(locationArray[1]));
        }
    }

    /**
     * GoogleMap.clear removes every marker, polygon and polyline, including the device arrow and
     * vehicle markers; the Marker objects stored in the maps of this class are not removed from
     * them.
     */
    public final void notifyMap() {
        GoogleMap map = googleMap;
        if (map != null) {
            map.clear();
        }
    }

    @Override
    public String getControlValue() {
        return null;
    }

    /**
     * A request containing SHOW_SELECT="M" also sets openDirectly; an xml of null throws.
     */
    public void setRequestXml(String xml) {
        if (xml.contains("SHOW_SELECT=\"M\"")) openDirectly = true;
        xmlRequest = xml;
    }

    public final PolygonBean newPolygonBean(String FORM_ID, String DATA_ID, String BOUNDARY_COLOR, String AREA_COLOR, String POLYGON,
                                            String isLabel, String INFO, int childControlId, boolean isActive, int tabPos, float zIndex, String DATA_URL) {
        return new PolygonBean(FORM_ID, DATA_ID, BOUNDARY_COLOR, AREA_COLOR, POLYGON, isLabel, INFO, childControlId, isActive, tabPos, zIndex, DATA_URL);
    }

    /**
     * Animates to fixed bounds with no padding. If the map view is not laid out yet,
     * newLatLngBounds throws IllegalStateException, which is logged.
     */
    public void zoomToIndia(GoogleMap map) {
        try {
            LatLngBounds INDIA = new LatLngBounds(new LatLng(23.63936, 68.14712), new LatLng(28.20453, 97.34466));
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(INDIA, 0));
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public boolean isMandatoryValid() {
        return false;
    }

    /**
     * Adds a bean to the shared polygon list without setting firstLatLng; drawPolygons sets it
     * from the first polygon if needed.
     */
    public final void addPolygonFromRow(String FORM_ID, String DATA_ID, String BOUNDARY_COLOR, String AREA_COLOR, String POLYGON) {
        if (polygons == null)
            polygons = new ArrayList<>();

        PolygonBean bean = new PolygonBean(FORM_ID, DATA_ID, BOUNDARY_COLOR, AREA_COLOR, POLYGON);
        polygons.add(bean);
    }

    public void setMap(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed. A failure to bind is ignored, and then no
     * device-location arrow appears.
     */
    public final void bindService() {
        Intent intent = new Intent(context, LocationUpdateService.class);
        try {
            context.bindService(intent, serviceConnection,
                    Context.BIND_AUTO_CREATE);

        } catch (Exception e) {

        }
    }

    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    /**
     * A tap on a child chip runs ChildToggleTask for that position. The back card restores each
     * child's previous lists from the snapshots the click tasks push, then clears the shared lists
     * and map ids and redraws the clicked children.
     */
    public final void setupChildRecycler() {

        childRecycler.addOnItemTouchListener(new ClickItemTouchListener(activity,
                childRecycler, new ClickItemTouchListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                new ChildToggleTask().execute(new Integer[]{position});
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        backCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Shows a loading dialog for two seconds, independent of how long the rebuild
                // takes.
                showTimedDialog();

                // Restore the previous items of every child control
                for (int i = 0; i < childControls.size(); i++) {
                    MapChildControl childControl = childControls.get(i);
                    if (childControl.getMarkerList() != null) {
                        ArrayList<MarkerBean> markerBeanArrayList = childControl.popStackMarkersList();
                        if (markerBeanArrayList != null) {
                            childControl.getMarkerList().clear();
                            childControl.setMarkerList(markerBeanArrayList);
                        }
                    }

                    if (childControl.getPolygonsList() != null) {
                        ArrayList<PolygonBean> polygonBeanArrayList = childControl.popStackPolygonsList();
                        if (polygonBeanArrayList != null) {
                            childControl.getPolygonsList().clear();
                            childControl.setPolygonsList(polygonBeanArrayList);
                        }
                    }

                    childControls.set(i, childControl);
                }

                // childAdapter must exist, so setupChildList or buildView's map branch must have
                // run.
                childAdapter.notifyDataSetChanged();
                clearItemLists();
                if (markersById != null) markersById.clear();
                if (polygonsById != null) polygonsById.clear();

                notifyMap();
                addVisibleItems();
                scheduleRedraw();
            }
        });

    }

    /**
     * Same chip-row setup as buildView's map branch, for a layout supplied by the caller; the row
     * is shown only when the control has child controls.
     */
    public void setupChildList(LinearLayout layout, CardView recycleCon, RecyclerView recyclerView) {
        if (getChildControl().size() > 0) {
            layout.setVisibility(View.VISIBLE);
        }

        backCard = recycleCon;
        childRecycler = recyclerView;

        childLayoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        // Stacking from the end lays the chips out from the far edge of the horizontal list.
        childLayoutManager.setStackFromEnd(true);
        childAdapter = new MapChildAdapter(childControls, activity);
        childRecycler.setLayoutManager(childLayoutManager);
        childRecycler.setAdapter(childAdapter);
        childRecycler.setItemViewCacheSize(childControls.size());

        setupChildRecycler();
    }

    /**
     * Empties the shared lists in place, or creates them if null, so callers can add to them
     * directly.
     */
    public final void clearItemLists() {
        if (markers != null) markers.clear();
        else markers = new ArrayList<MarkerBean>();

        if (polygons != null) polygons.clear();
        else polygons = new ArrayList<PolygonBean>();
    }

    /**
     * Pixel size of the default display; setupMapFragment needs screenHeight.
     */
    public final void readScreenMetrics() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;
    }

    public void setSelectionType(String type, String location) {
        this.selectedKey = location;
        this.selectionType = type;
    }

    /**
     * Shows or hides the child with this id and redraws. When popStackMarkersList or
     * popStackPolygonsList returns a list, the child's current list is emptied; the returned list
     * itself is not used.
     */
    public void toggleChildControl(int controlId) {
        for (int i = 0; i < childControls.size(); i++) {
            MapChildControl childControl = childControls.get(i);
            if (controlId == childControl.getChieldControlBean().getControlId()) {

                if (childControl.getMarkerList() != null && childControl.popStackMarkersList() != null) {
                    childControl.getMarkerList().clear();
                }

                if (childControl.getPolygonsList() != null && childControl.popStackPolygonsList() != null) {
                    childControl.getPolygonsList().clear();
                }
                childControl.setClicked(!childControl.isClicked());
                childControls.set(i, childControl);
            }
        }
        childAdapter.notifyDataSetChanged();

        clearItemLists();
        if (markersById != null) markersById.clear();
        if (polygonsById != null) polygonsById.clear();

        notifyMap();
        addVisibleItems();

        scheduleRedraw();
    }

    /**
     * Draws polygons, then markers, and sets the click listeners again, since showMarkerInfoDialog
     * may have replaced the marker listener. Without fine or coarse location permission it returns
     * before enabling my-location and before subscribing, so topics are subscribed only with
     * permission. Child topics are subscribed when child controls exist; otherwise the main topic
     * is subscribed with id 0.
     */
    public final void redrawMap() {
        if (googleMap != null) {

            drawPolygons(googleMap, activity);
            drawMarkers(googleMap, activity);

            googleMap.setOnPolygonClickListener(polygon -> onPolygonClicked(polygon));

            // With show-select "P", marker clicks open the info dialog instead of onMarkerClicked.
            if (!(getShowSelect().equalsIgnoreCase("P"))) {
                googleMap.setOnMarkerClickListener(marker -> onMarkerClicked(marker));
            } else {
                showMarkerInfoDialog();
            }
            googleMap.setOnInfoWindowClickListener(marker -> onMarkerInfoClicked(marker));

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            googleMap.setMyLocationEnabled(true);

            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.getUiSettings().setCompassEnabled(true);
            googleMap.getUiSettings().setRotateGesturesEnabled(rotateEnabled);
            googleMap.getUiSettings().setMapToolbarEnabled(true);

            // Subscribe to the topics of the child controls, or to the main topic
            if (childControls.size() > 0) {
                for (Map.Entry<Integer, SubscribeTopic> mEntry : subscribeTopics.entrySet()) {
                    SubscribeTopic subscriberTopic = mEntry.getValue();
                    subscribeTopic(subscriberTopic.getTopicForSubscribe(), subscriberTopic.getTopicMapChildControlID());
                }
            } else {
                System.out.println("Subscribe Topic for child 0");
                subscribeTopic(topic, 0);
            }
        }
    }

    /**
     * Builds the control and must run before the other instance methods: it sets context,
     * activity, instance and formId, reads the screen size, and creates subscribeTopics,
     * infoDialog, childControls and childCaptions. It then inflates the layout, applies the zoom,
     * height, default point and extra settings, and either embeds the map with its chip row or
     * shows the external link. It returns the control id.
     */
    public int buildView(MainActivity activity, ViewGroup layout, ControlBean bean) {
        this.context = activity;
        instance = this;
        this.activity = activity;
        formId = String.valueOf(getFormId());
        readScreenMetrics();
        subscribeTopics = new HashMap<Integer, SubscribeTopic>();
        infoDialog = new Dialog(this.activity);
        childControls = new ArrayList<MapChildControl>();
        childCaptions = new HashMap<Integer, String>();

        if (getChildControl() != null) {
            for (int i = 0; i < getChildControl().size(); i++) {
                ChieldControlBean childBean = ((ChieldControlBean) getChildControl().get(i));
                childCaptions.put(childBean.getControlId(), childBean.getCaption());
                MapChildControl childControl = new MapChildControl();
                childControl.setChieldControlBean(childBean);
                childControl.setMode(childBean.getMode());
                childControls.add(childControl);
            }
        }
        LayoutInflater inflator = LayoutInflater.from(activity);
        LinearLayout mapViewLayout = (LinearLayout) inflator.inflate(R.layout.layout_map_view, layout, false);
        mapViewLayout.setTag("layout" + bean.getControlId());

        TextView labelTextView = mapViewLayout.findViewById(R.id.map_disp);
        ViewStyler.applyLabelTextColor(activity, MainActivity.currentProject, labelTextView);
        ImageButton button = mapViewLayout.findViewById(R.id.map_button);
        button.setId(getControlId());

        myLocationIcon = drawableToBitmap(activity, R.drawable.ic_my_location_24dp);
        controlDataType = bean.getControlDataType();

        int zoom = bean.getMaxLength();

        // MainActivity.currentProject must be set here, since it is read without a null check.
        if (MainActivity.currentProject.getProjectId().equalsIgnoreCase("201")) zoomLevel = zoom;
        if (MainActivity.currentProject.getProjectId().equalsIgnoreCase("234")) zoomLevel = zoom;

        // Outside the two project ids, a max length of 16 sets zoom 16, while 20 or 10 keep the
        // default 14.
        if (zoom > 14 && zoom <= 18) zoomLevel = zoom;

        // A height of "60%" gives 60 percent; text that does not parse gives 50.
        String height = bean.getControlHeight();
        if (height != null && StringUtils.hasText(height.trim())) {
            if (height.contains("%"))
                height = height.replace("%", "");
            try {
                heightPercent = Integer.parseInt(height.trim());
            } catch (Exception e) {
                heightPercent = 50;
            }
        }

        // The first "|" token is skipped and the second is read as "lat,lon", so "a|10.5,20.25"
        // sets defaultLatLng to (10.5, 20.25); a second token without a comma is ignored.
        if (bean.getControlDefaultValues() != null && StringUtils.hasText(bean.getControlDefaultValues())
                && bean.getControlDefaultValues().contains("|")) {

            StringTokenizer tokenizer = new StringTokenizer(bean.getControlDefaultValues(), "|");

            tokenizer.nextToken();
            String latLonString = tokenizer.nextToken();

            if (latLonString.contains(",")) {
                String[] latLonParts = latLonString.split(",");
                defaultLatLng = new LatLng(Double.parseDouble(latLonParts[0]), Double.parseDouble(latLonParts[1]));
            }
        }
        button.setOnClickListener(view -> openMapActivity(activity, view));

        LinearLayout exterLinkLayout = mapViewLayout.findViewById(R.id.exterLinkLayout);
        FrameLayout mapFrame = mapViewLayout.findViewById(R.id.mapLayout);
        // Extra settings are JSON such as {"SCROLL":"N","ZOOM":"N"}; only the exact values checked
        // change the defaults, and text that is not valid JSON is logged and ignored.
        String extraSetting = this.getExtraSetting();
        if (extraSetting != null && !extraSetting.equalsIgnoreCase("")) {
            try {
                JSONObject jObject = new JSONObject(extraSetting);
                if (jObject.has("SCROLL") && jObject.getString("SCROLL").equalsIgnoreCase("N")) {
                    scrollEnabled = false;
                }
                if (jObject.has("ROTATE") && jObject.getString("ROTATE").equalsIgnoreCase("N")) {
                    rotateEnabled = false;
                }
                if (jObject.has("ZOOM") && jObject.getString("ZOOM").equalsIgnoreCase("N")) {
                    zoomEnabled = false;
                }

                if (jObject.has("MWB") && jObject.getString("MWB").equalsIgnoreCase("Y")) {
                    mwbEnabled = true;
                }

                if (jObject.has("MAPTYPE") && jObject.getString("MAPTYPE").equalsIgnoreCase("ARCGIS")) {
                    this.arcGisMap = true;
                }

            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
        // Only "Y" embeds the map here; otherwise the link layout is shown and mapNotRequired
        // makes scheduleRedraw skip waiting for a map.
        if (bean.getREFRENCE_CONTROLS_ID() != null && bean.getREFRENCE_CONTROLS_ID().trim().equalsIgnoreCase("Y")) {
            exterLinkLayout.setVisibility(View.GONE);
            mapFrame.setVisibility(View.VISIBLE);
            setupMapFragment(mapViewLayout, activity);

            LinearLayout childViewLayout = mapViewLayout.findViewById(R.id.childViewLayout);

            // The chip row is hidden for exactly one child, which populateItems keeps clicked
            // anyway.
            if (getChildControl() != null && getChildControl().size() > 0 && childControls.size() != 1) {
                childViewLayout.setVisibility(View.VISIBLE);
            }
            backCard = mapViewLayout.findViewById(R.id.backCardView);
            childRecycler = mapViewLayout.findViewById(R.id.childRecyclerView);
            childLayoutManager = new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false);
            childLayoutManager.setStackFromEnd(true);
            childAdapter = new MapChildAdapter(childControls, this.activity);
            childRecycler.setLayoutManager(childLayoutManager);
            childRecycler.setAdapter(childAdapter);
            childRecycler.setItemViewCacheSize(childControls.size());

            setupChildRecycler();

        } else {
            mapNotRequired = true;
            exterLinkLayout.setVisibility(View.VISIBLE);
            mapFrame.setVisibility(View.GONE);
        }
        // The layout goes into the panel tagged with the panel name when one exists, else straight
        // into the form layout.
        if (getPanelName() != null) {
            ViewGroup panel = (ViewGroup) layout.findViewWithTag(getPanelName());
            if (panel != null)
                panel.addView(mapViewLayout);
            else
                layout.addView(mapViewLayout);
        } else {
            layout.addView(mapViewLayout);
        }

        if (getVisibility().equalsIgnoreCase("N"))
            mapViewLayout.setVisibility(View.GONE);

        return getControlId();
    }

    /**
     * Runs for one hour with a tick every minute. On each tick, for every child with a positive
     * time to live and a registered topic, it removes beans whose DATETIME plus that time is
     * earlier than now, along with their map markers from the topic's marker table.
     */
    public final void startRefreshTimer() {
        // Removes topic markers whose time to live has run out
        refreshTimer = new CountDownTimer(60 * 60 * 1000L, 60 * 1000L) {
            @Override
            public void onTick(long milesec) {

                if (!subscribeTopics.isEmpty()) {
                    long currentTime = Calendar.getInstance().getTimeInMillis();

                    for (int i = 0; i < childControls.size(); i++) {
                        MapChildControl childControl = childControls.get(i);
                        // Time to live is in minutes, so 30 becomes 1,800,000 ms; a marker is
                        // removed at the first tick after its time plus 30 minutes.
                        long timeTolive = childControl.getChieldControlBean().getTimeToLive() * 60L * 1000L;
                        SubscribeTopic childTopic = subscribeTopics.get(childControl.getChieldControlBean().getControlId());

                        if (timeTolive > 0 && childTopic != null) {

                            Map<String, Marker> childMarkerDb = childTopic.getMarkerDb();
                            if (childMarkerDb == null) childMarkerDb = new HashMap<String, Marker>();

                            ArrayList<MarkerBean> dataMarker = childControl.getMarkerList();

                            if (dataMarker != null && dataMarker.size() > 0) {
                                for (int k = 0; k < dataMarker.size(); k++) {

                                    MarkerBean markerbean = dataMarker.get(k);
                                    if (markerbean.getDateTime() != null && markerbean.getDateTime().trim().length() > 0
                                            && parseDateToMillis(markerbean.getDateTime()) + timeTolive < currentTime) {

                                        try {

                                            Log.e("Removed-1", "" + markerbean);

                                            dataMarker.remove(k);
                                            // Stepping k back keeps the loop on the element that
                                            // moved into the removed slot.
                                            k--;
                                            Marker tempMarker = childMarkerDb.get(markerbean.getDATA_ID());
                                            childMarkerDb.remove(markerbean.getDATA_ID());
                                            if (tempMarker != null) tempMarker.remove();

                                            Log.e("Removed-2", "" + markerbean);
                                        } catch (Exception e1) {
                                            Log.e("Removed", "Exception : " + e1);
                                        }
                                    }
                                }

                                childControl.setMarkerList(dataMarker);
                                childControls.set(i, childControl);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    /**
     * An empty list returns without redrawing; otherwise each row becomes a marker, a polygon or
     * both, and the map is redrawn once.
     */
    @Override
    public void populateControl(ViewGroup layout, int startCount, ArrayList<LinkedHashMap<String, String>> values, MainActivity activity) {
        if (values.size() == 0) {
            return;
        }
        for (int i = 0; i < values.size(); i++)
            handleSingleControlRow(values.get(i));

        scheduleRedraw();
    }

    /**
     * Builds the request for one child's data from the session's company, project, user, server
     * login and role. Values are inserted without escaping, and the activity parameter is not
     * read. With childControlId "7" the request ends in a Child element whose Child_Control_Id is
     * "7".
     */
    public String buildRequestXml(MainActivity activity, String controlId, String childControlId) {
        String companyId = MainActivity.sessionHelper.getCompanyId(MainActivity.projectId);
        String projectId = MainActivity.projectId;
        String userId = MainActivity.sessionHelper.getUserId(MainActivity.projectId);
        String iuvLoginId = MainActivity.sessionHelper.getServerUserId();
        String roleId = MainActivity.sessionHelper.getRole(MainActivity.projectId);

        controlId = "" + controlId;
        String requestXml = "<?xml version=\"1.0\"?><Request VERSION=\"2\" LOCATION=\"\"><Company Company_Id=\"" + companyId + "\" /><Project Project_Id=\"" + projectId + "\" /><User User_Id=\"" + userId + "\" /><IUVLogin IUVLogin_Id=\"" + iuvLoginId + "\" /><ROLE ROLE_ID=\"" + roleId + "\" /><Event Control_Id=\"" + controlId + "\" /><Child Control_Id=\"" + getControlId() + "\"  Child_Control_Id=\"" + childControlId + "\" ></Child></Request>";
        return requestXml;
    }

    /**
     * Loading dialog that dismisses itself after 2000 ms on the current thread's Handler; any
     * failure to show it is ignored.
     */
    public final void showTimedDialog() {
        try {
            final AlertDialog dialog = new SpotsDialog(activity, R.style.Custom);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            }, 2000);
        } catch (Exception e) {

        }
    }

    public final double degreesToRadians(double degrees) {
        return degrees * 3.141592653589793 / 180.0;
    }

    /**
     * Shows a long snackbar at the top of the window. The layout parameters are cast to
     * FrameLayout's when they are not CoordinatorLayout's.
     */
    public void showSnackbar(String message) {

        Snackbar sb = Snackbar.make(activity.getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_LONG);

        ViewGroup.LayoutParams lp = sb.getView().getLayoutParams();
        if (lp instanceof CoordinatorLayout.LayoutParams) {
            ((CoordinatorLayout.LayoutParams) lp).gravity = Gravity.TOP;
        } else {
            ((FrameLayout.LayoutParams) lp).gravity = Gravity.TOP;
        }
        sb.getView().setLayoutParams(lp);
        sb.show();
    }

    @Override
    public String readControlValue(MainActivity activity, ViewGroup layout, ControlBean bean) {
        return null;
    }

    /**
     * Returns the great-circle distance in metres; populateItems and addRemoteItems compare it
     * with the validation range.
     */
    public final double distanceMeters(LatLng coord1, LatLng coord2) {

        double lat1 = coord1.latitude, lng1 = coord1.longitude;

        double lat2 = coord2.latitude, lng2 = coord2.longitude;

        double theta = lng1 - lng2;
        // This is the spherical law of cosines. The central angle is turned into degrees and then
        // scaled by 60 × 1852 = 111,120 metres per degree. Two points one degree of latitude
        // apart on the same meridian give acos(cos 1°) = 1°, so 111,120 m.
        double dist = Math.sin(degreesToRadians(lat1)) * Math.sin(degreesToRadians(lat2)) + Math.cos(degreesToRadians(lat1)) * Math.cos(degreesToRadians(lat2)) * Math.cos(degreesToRadians(theta));
        dist = Math.acos(dist);
        dist = radiansToDegrees(dist);
        dist = dist * 60;
        dist = dist * 1852d;
        return dist;
    }

    /**
     * An embedded map that is visible is redrawn in place. Otherwise MapsActivity is started, with
     * a result request only when openDirectly is off; context must then be an Activity.
     */
    public void openMapActivityForResult() {

        // The embedded map is checked first, so a visible map is redrawn in place and no activity
        // starts.
        if (mapLayout != null && mapLayout.getVisibility() == View.VISIBLE) {
            scheduleRedraw();
        } else {
            Intent startMap = new Intent(context.getApplicationContext(), MapsActivity.class);
            startMap.putExtra("startActivity", openDirectly);

            if (!topic.equals("")) {
                startMap.putExtra("TOPIC", topic);
                startMap.putExtra("xml", xmlRequest);
                startMap.putExtra("formId", "" + getFormId());
            }

            if (openDirectly) {
                context.startActivity(startMap);
            } else {
                startMap.putExtra("showPathOption", getShowSelect().equalsIgnoreCase("P"));
                this.activityRequestCode = addInStartActivityMapping(getControlId());
                ((Activity) context).startActivityForResult(startMap, activityRequestCode);
            }
        }
    }

    /**
     * Reads the whole response body, joining lines without separators; a failure during the
     * request returns "".
     */
    public final String fetchUrlText(String searchUrl) throws IOException {

        String text = "";
        InputStream in = null;
        HttpURLConnection con = null;

        try {
            URL url = new URL(searchUrl);
            con = (HttpURLConnection) url.openConnection();
            con.connect();

            in = con.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuffer sb = new StringBuffer();

            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            text = sb.toString();
            reader.close();
            return text;
        } catch (Exception e) {
        } finally {
            in.close();
            con.disconnect();
        }

        return text;
    }

    /**
     * Listener callback from the subscriber set up in subscribeTopic. The payload is decoded as
     * UTF-8 JSON. With child controls it is routed by its ID and topic; otherwise by VEHICLE_ID.
     * JSON errors, including a missing ID or VEHICLE_ID, are logged and the message is dropped.
     */
    public void onMessageReceived(final MqttMessage message) {
        try {
            String string = new String(message.getMessage().getPayload(), "UTF-8");

            JSONObject jsonObject = new JSONObject(string);

            if (childCount() > 0) {
                onTopicDataReceived(jsonObject.getString("ID"), jsonObject, message.getTopic());
            } else
                onVehicleDataReceived(jsonObject.getString("VEHICLE_ID"), jsonObject);

        } catch (UnsupportedEncodingException e) {

        } catch (JSONException e) {

            ErrorLogger.log(e);
        }
    }

    /**
     * Marks each marker active when its point lies inside the polygon and inactive otherwise,
     * changing the beans in place; addVisibleItems then shows only the active ones.
     */
    public final ArrayList<MarkerBean> filterMarkersByPolygon(PolygonBean polygonBean, ArrayList<MarkerBean> filteredMarkerBeanArrayList) {
        for (int l = 0; l < filteredMarkerBeanArrayList.size(); l++) {
            MarkerBean mBean = filteredMarkerBeanArrayList.get(l);

            if (isPointInPolygon(mBean.getLatLng(), polygonBean.getLatLngArrayList())) {
                mBean.setActiveY(true);
            } else {
                mBean.setActiveY(false);
            }
            filteredMarkerBeanArrayList.set(l, mBean);
        }
        return filteredMarkerBeanArrayList;
    }

    /**
     * Starts listening for one topic. A child topic, where topicControlId is above 0, is
     * subscribed once, guarded by its subscribed flag. Its marker table is emptied, the data
     * loader or the data store is chosen by the project's IoT client setting, and the expiry timer
     * starts if none exists. The main topic with id 0 creates an MqttSubscriber with this control
     * as listener after clearing vehicle markers. An empty topic does nothing.
     */
    public final void subscribeTopic(String topic, int topicControlId) {

        boolean iotVerneMQ = MainActivity.currentProject.getIotClient()
                .equalsIgnoreCase("VERNEMQ");

        if (topicControlId > 0 && !topic.equals("")) {

            // The entry must exist, which it does when populateItems or addRemoteItems registered
            // this child's topic.
            SubscribeTopic subscriberTopic = subscribeTopics.get(topicControlId);

            if (!subscriberTopic.isSubscribeTopic()) {

                vehicleData = new HashMap<Integer, JSONObject>();
                Map<String, Marker> childMarkerDb = subscriberTopic.getMarkerDb();
                if (childMarkerDb == null) childMarkerDb = new HashMap<String, Marker>();
                if (childMarkerDb.size() > 0) childMarkerDb.clear();

                showSnackbar("CONNECTING ...");

                try {

                    if (!iotVerneMQ) {
                        ((MainActivity) context).getDataLoader().subscribe(topic, (MainActivity) context);
                        if (refreshTimer == null)
                            startRefreshTimer();
                    } else {
                        ((MainActivity) context).getDataStore().subscribe(topic);
                        if (refreshTimer == null)
                            startRefreshTimer();
                    }
                    subscriberTopic.setSubscribeTopic(true);

                } catch (Exception e) {
                    // On failure the flag stays false, so the next redrawMap tries again.
                    subscriberTopic.setSubscribeTopic(false);
                    AppLogger.logError("Send location Error ", e);
                }

                subscriberTopic.setMarkerDb(childMarkerDb);
                subscribeTopics.put(topicControlId, subscriberTopic);
            }

        } else if (!topic.equals("")) {

            vehicleData = new HashMap<Integer, JSONObject>();
            if (vehicleMarkers == null) vehicleMarkers = new HashMap<String, Marker>();
            if (vehicleMarkers != null && vehicleMarkers.size() > 0) vehicleMarkers.clear();

            showSnackbar("CONNECTING ...");

            try {
                MqttSubscriber subscriber = MqttSubscriber.create(activity, topic, "");
                mqttConnection = subscriber;
                if (subscriber != null) subscriber.addListener(this);
            } catch (Exception e) {

                AppLogger.logError("Send location Error ", e);
            }
        }
    }

    /**
     * Marks each polygon active when its centre lies inside the given polygon; a polygon without a
     * centre becomes inactive. The beans are changed in place.
     */
    public final ArrayList<PolygonBean> filterPolygonsByPolygon(PolygonBean polygonBean, ArrayList<PolygonBean> filteredPolygonBeanArrayList) {
        for (int l = 0; l < filteredPolygonBeanArrayList.size(); l++) {
            PolygonBean pBean = filteredPolygonBeanArrayList.get(l);

            if (pBean.getCenteroPointOfPolygon() != null && isPointInPolygon(pBean.getCenteroPointOfPolygon(), polygonBean.getLatLngArrayList())) {
                pBean.setActiveY(true);
            } else {
                pBean.setActiveY(false);
            }
            filteredPolygonBeanArrayList.set(l, pBean);
        }
        return filteredPolygonBeanArrayList;
    }

    /**
     * Disconnects and closes only a connected client.
     */
    public void disconnectClient() {
        LocalSubscriber client = mqttClient;
        if (client != null && client.isConnected()) {
            mqttClient.disconnect();
            mqttClient.close();
        }
    }

    @Override
    public void viewInvisible() {

    }

    @Override
    public void viewVisible() {

    }

    /**
     * Same collection as findPolygonEventChildren with the action fixed to "GETDATA"; the tasks
     * use it to decide whether any child data must be downloaded.
     */
    public final String findPolygonClickChildren(int controlId) {

        String childControls = null;

        for (int i = 0; i < ((MainActivity) activity).controlEvents.size(); i++) {
            ControlBeanEvent event = ((MainActivity) activity).controlEvents.get(i);
            if ((event.getControlId() == getControlId()) && event.getEventName().equalsIgnoreCase("Map Polygon Click") && event.getAction().equalsIgnoreCase("GETDATA")) {
                String[] eventControlIds = event.getEventControlString().split("\\.");
                if (getControlId() == Integer.parseInt(eventControlIds[0]) && controlId == Integer.parseInt(eventControlIds[1])) {
                    if (childControls == null) {
                        childControls = event.getChild_control();
                    } else {
                        childControls = childControls + "," + event.getChild_control();
                    }
                }
            }
        }

        return childControls;
    }

    /**
     * "Map Marker Click" counterpart of findPolygonClickChildren, with the action fixed to
     * "GETDATA".
     */
    public final String findMarkerClickChildren(int controlId) {
        String childControls = null;

        for (int i = 0; i < ((MainActivity) activity).controlEvents.size(); i++) {
            ControlBeanEvent event = ((MainActivity) activity).controlEvents.get(i);
            if ((event.getControlId() == getControlId()) && event.getEventName().equalsIgnoreCase("Map Marker Click") && event.getAction().equalsIgnoreCase("GETDATA")) {
                String[] eventControlIds = event.getEventControlString().split("\\.");
                if (getControlId() == Integer.parseInt(eventControlIds[0]) && controlId == Integer.parseInt(eventControlIds[1])) {
                    if (childControls == null) {
                        childControls = event.getChild_control();
                    } else {
                        childControls = childControls + "," + event.getChild_control();
                    }
                }
            }
        }
        return childControls;
    }

    /**
     * Builds a driving-directions request. Origin (10.5, 20.25) and destination (11.0, 21.0) give
     * "origin=10.5,20.25&destination=11.0,21.0" followed by the fixed sensor, mode and key
     * parameters. When the system property server.url is set, ServerConfig.baseUrl replaces the
     * public Google Maps host.
     */
    public final String buildDirectionsUrl(LatLng origin, LatLng dest) {

        // Origin of route
        String originParam = "origin=" + origin.latitude + "," + origin.longitude;

        // Destination of route
        String destParam = "destination=" + dest.latitude + "," + dest.longitude;

        String parameters = originParam + "&" + destParam + "&sensor=false&mode=driving&key=YOUR_API_KEY";

        return (System.getProperty("server.url") != null ? ServerConfig.baseUrl : "https://maps.googleapis.com/") + "maps/api/directions/json?" + parameters;
    }

    /**
     * Second-click work for a child marker. In the background it switches children on and off per
     * this control's "Map Marker Click" events, snapshots each child's lists for the back card,
     * downloads rows for GETDATA children, filters children by the parent polygons around the
     * click point for GEOFENCE events, and rebuilds the shared lists. onPostExecute then clears
     * the map, refreshes the chips, redraws and closes the dialogs.
     */
    public class MarkerClickTask extends AsyncTask<String, Void, String> {

        public final AlertDialog progressDialog = new SpotsDialog(activity,
                R.style.Custom);

        @Override
        public String doInBackground(String... params) {
            // params are the child control id, then latitude and longitude as text, as passed by
            // onChildMarkerClicked.
            String controlId = params[0];
            LatLng latLng = new LatLng(Double.parseDouble(params[1]), Double.parseDouble(params[2]));

            try {

                // Find the child control the clicked marker belongs to
                MapChildControl mapChildControl;

                if (childControls.size() > 0) {
                    String[] idParts = controlId.split("_");
                    mapChildControl = findChildControl(idParts[0].trim());
                } else {
                    mapChildControl = null;
                }

                getSelectedIds();

                // A click whose child cannot be found throws here and goes straight to the catch,
                // leaving the lists unchanged; onPostExecute still redraws.
                String activeChildControls = findMarkerEventChildren(mapChildControl.getChieldControlBean().getControlId(), "ACTIVE");
                String inActiveChildControls = findMarkerEventChildren(mapChildControl.getChieldControlBean().getControlId(), "INACTIVE");

                for (int i = 0; i < childControls.size(); i++) {
                    int childControldId = childControls.get(i).getChieldControlBean().getControlId();
                    if (childControldId == mapChildControl.getChieldControlBean().getControlId()) {
                        childControls.set(i, mapChildControl);
                    }
                    // INACTIVE ids are applied before ACTIVE ids, so a child listed in both ends
                    // up shown.
                    if (inActiveChildControls != null) {

                        String[] childIds = inActiveChildControls.split("\\,");

                        MapChildControl mChildControl = childControls.get(i);

                        for (int k = 0; k < childIds.length; k++) {
                            if (childControldId == Integer.parseInt(childIds[k].trim())) {
                                mChildControl.setClicked(false);
                                childControls.set(i, mChildControl);
                            }
                        }
                    }
                    if (activeChildControls != null) {

                        String[] childIds = activeChildControls.split("\\,");

                        MapChildControl mChildControl = childControls.get(i);

                        for (int k = 0; k < childIds.length; k++) {
                            if (childControldId == Integer.parseInt(childIds[k].trim())) {
                                mChildControl.setClicked(true);
                                childControls.set(i, mChildControl);
                            }
                        }
                    }
                }
                // Save the current items so they can be restored later
                for (int i = 0; i < childControls.size(); i++) {
                    MapChildControl mChildControl = childControls.get(i);
                    if (mChildControl.getPolygonsList() != null && mChildControl.getPolygonsList().size() > 0) {
                        mChildControl.pushStackPolygonsList(mChildControl.getPolygonsList());
                    }
                    if (mChildControl.getMarkerList() != null && mChildControl.getMarkerList().size() > 0) {
                        mChildControl.pushStackMarkersList(mChildControl.getMarkerList());
                    }
                    childControls.set(i, mChildControl);
                }

                // Builds a comma list of "childId#mode" entries, such as "5#A,6#E". A child that
                // already has items is fetched again unless its mode is "E"; in mode "E" it is
                // fetched only when hasMapItemsFor finds items. A child without items is always
                // fetched.
                if (findMarkerClickChildren(mapChildControl.getChieldControlBean().getControlId()) != null) {

                    String tempChildControls = "";
                    for (int i = 0; i < ((MainActivity) activity).controlEvents.size(); i++) {
                        ControlBeanEvent event = ((MainActivity) activity).controlEvents.get(i);

                        if (event.getControlId() == getControlId() && event.getEventName().equalsIgnoreCase("Map Marker Click") && event.getAction().equalsIgnoreCase("GETDATA")) {
                            String[] eventControlIds = event.getEventControlString().split("\\.");

                            if (getControlId() == Integer.parseInt(eventControlIds[0]) && mapChildControl.getChieldControlBean().getControlId() == Integer.parseInt(eventControlIds[1])) {
                                if (hasChildItems(event.getChild_control())) {

                                    if (!("" + event.getMode()).equalsIgnoreCase("E")) {
                                        if (tempChildControls.trim().length() == 0) {
                                            tempChildControls = event.getChild_control() + "#" + event.getMode();
                                        } else {
                                            tempChildControls = tempChildControls + "," + event.getChild_control() + "#" + event.getMode();
                                        }
                                    } else if (hasMapItemsFor(event.getChild_control())) {
                                        if (tempChildControls.trim().length() == 0) {
                                            tempChildControls = event.getChild_control() + "#" + event.getMode();
                                        } else {
                                            tempChildControls = tempChildControls + "," + event.getChild_control() + "#" + event.getMode();
                                        }
                                    }
                                } else if (tempChildControls.trim().length() == 0) {
                                    tempChildControls = event.getChild_control() + "#" + event.getMode();
                                } else {
                                    tempChildControls = tempChildControls + "," + event.getChild_control() + "#" + event.getMode();
                                }
                            }
                        }
                    }
                    if (tempChildControls != null && tempChildControls.trim().length() > 0) {
                        String[] tempChildControlList = tempChildControls.split(",");
                        for (int k = 0; k < tempChildControlList.length; k++) {
                            String[] childEntry = tempChildControlList[k].split("#");
                            String childId = childEntry[0];
                            String childMode = childEntry[1];

                            // The event control id sent is "0"; only the child id changes per
                            // request.
                            String cInXml = buildRequestXml((MainActivity) activity, "0", childId);
                            Log.e("cInXml_GETDA", cInXml);
                            if (cInXml != null) {
                                try {
                                    // Fetch the data of each child
                                    LinkedHashMap<Integer, LinkedHashMap<String, ArrayList<LinkedHashMap<String, ArrayList<String>>>>> remoteValues
                                            = new SyncRepository((MainActivity) activity, formId).getRelationalDataJson(cInXml);

                                    // Each returned row group is merged into the requested child
                                    // by addRemoteItems according to the child's mode; a failed
                                    // download for one child is ignored and the others continue.
                                    if (remoteValues != null) {
                                        for (Integer childControlIdM : remoteValues.keySet()) {
                                            LinkedHashMap<String, ArrayList<LinkedHashMap<String, ArrayList<String>>>> relevantControl = remoteValues.get(childControlIdM);
                                            for (String rowIdVal : relevantControl.keySet()) {
                                                ArrayList<LinkedHashMap<String, ArrayList<String>>> childRecords = relevantControl.get(rowIdVal);
                                                addRemoteItems(childRecords, childId, childMode);
                                            }
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }
                    }
                }

                // Filter child items by the parent polygons that contain the clicked point
                for (int i = 0; i < ((MainActivity) activity).controlEvents.size(); i++) {
                    ControlBeanEvent geofenceEvent = ((MainActivity) activity).controlEvents.get(i);
                    if (geofenceEvent.getControlId() == getControlId() && geofenceEvent.getEventName().equalsIgnoreCase("Map Marker Click") && geofenceEvent.getAction().equalsIgnoreCase("GEOFENCE")) {

                        String[] eventControlIds = geofenceEvent.getEventControlString().split("\\.");

                        if (getControlId() == Integer.parseInt(eventControlIds[0]) && mapChildControl.getChieldControlBean().getControlId() == Integer.parseInt(eventControlIds[1])) {

                            String eventMapControlId = geofenceEvent.getEventParentId().split("\\.")[1];
                            String eventMapChildControlId = geofenceEvent.getChild_control();

                            int mapChildPos = indexOfChildControl(eventMapControlId);
                            int mapChildChildPos = indexOfChildControl(eventMapChildControlId);

                            MapChildControl parentChildControl = childControls.get(mapChildPos);
                            MapChildControl filteredChildControl = childControls.get(mapChildChildPos);

                            ArrayList<PolygonBean> parentPolygonList = parentChildControl.getPolygonsList();

                            for (int j = 0; j < parentPolygonList.size(); j++) {

                                PolygonBean polygonBean = parentPolygonList.get(j);

                                if (isPointInPolygon(latLng, polygonBean.getLatLngArrayList())) {
                                    if (filteredChildControl.getPolygonsList() != null && filteredChildControl.getPolygonsList().size() > 0) {
                                        filteredChildControl.setPolygonsList(filterPolygonsByPolygon(polygonBean, filteredChildControl.getPolygonsList()));
                                    }
                                    if (filteredChildControl.getMarkerList() != null && filteredChildControl.getMarkerList().size() > 0) {
                                        filteredChildControl.setMarkerList(filterMarkersByPolygon(polygonBean, filteredChildControl.getMarkerList()));
                                    }
                                }
                                parentPolygonList.set(j, polygonBean);
                            }

                            parentChildControl.setPolygonsList(parentPolygonList);
                            childControls.set(mapChildPos, parentChildControl);
                            childControls.set(mapChildChildPos, filteredChildControl);
                        }
                    }
                }

                // The shared lists and map ids are emptied so that addVisibleItems shows only the
                // items of the children now clicked.
                polygons.clear();
                markers.clear();
                if (polygonsById != null) polygonsById.clear();
                if (markersById != null) markersById.clear();

                addVisibleItems();

            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            return "";
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            notifyMap();
            childAdapter.notifyDataSetChanged();

            scheduleRedraw();

            if (infoDialog.isShowing()) infoDialog.cancel();
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                progressDialog.show();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Downloads details for a marker through SyncRepository using the filled request XML and form
     * id. The rows are flattened into one map whose keys have "_" replaced by spaces, later rows
     * overwriting earlier ones, so "VEHICLE_NO" is read as "VEHICLE NO". The result fills a bottom
     * sheet with a call button and an OK button; a null result shows a snackbar instead.
     */
    public class VehicleInfoTask extends AsyncTask<String, Void, String> {
        public LinkedHashMap<Integer, LinkedHashMap<String, ArrayList<LinkedHashMap<String, ArrayList<String>>>>> result;
        public final AlertDialog dialog = new SpotsDialog(activity,
                R.style.Custom);

        @Override
        public String doInBackground(String... args) {

            String xmlRequest = args[0];
            String formId = args[1];
            try {

                // A failed download leaves result null, which onPostExecute reports with a
                // snackbar.
                result = new SyncRepository((MainActivity) activity, formId).getRelationalDataJson(xmlRequest);
                xmlRequest = args[0];

            } catch (Exception e) {

            }
            return xmlRequest;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                dialog.dismiss();
            } catch (Exception e) {

            }

            LinkedHashMap<String, String> rowResults = new LinkedHashMap<String, String>();

            if (result != null) {
                for (Integer childControlId : result.keySet()) {
                    LinkedHashMap<String, ArrayList<LinkedHashMap<String, ArrayList<String>>>> relevantControl = result.get(childControlId);
                    for (String key : relevantControl.keySet()) {
                        ArrayList<LinkedHashMap<String, ArrayList<String>>> allRows = relevantControl.get(key);
                        for (LinkedHashMap<String, ArrayList<String>> itemValues : allRows) {
                            for (String tagValue : itemValues.keySet()) {
                                String tagValueValue = itemValues.get(tagValue).get(0);
                                rowResults.put(tagValue.replace("_", " "), tagValueValue);
                            }
                        }
                    }
                }

                Dialog mBottomSheetDialog = new com.google.android.material.bottomsheet.BottomSheetDialog(activity);
                View sheetView = ((LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bottom_sheet, null);
                TextView vInfo = sheetView.findViewById(R.id.vNo);
                Button callBtn = sheetView.findViewById(R.id.callBtn);
                Button okBtn = sheetView.findViewById(R.id.okBtn);

                // A missing value is shown as the text "null".
                String vehicleNo = "VEHICLE NO = " + rowResults.get("VEHICLE NO");
                String vehicleDesc = "VEHICLE DESCRIPTION = " + rowResults.get("VEHICLE DESCRIPTION");
                String vehicleName = "NAME = " + rowResults.get("NAME");
                String vehicleMobNo = rowResults.get("MOBILE NO");
                String vehicleMob = "MOBILE NO - " + vehicleMobNo;

                vInfo.setText(vehicleNo + "\n" + vehicleDesc + "\n" + vehicleName + "\n" + vehicleMob);
                callBtn.setTag("CALL " + vehicleMobNo);
                // This tag replaces the one set just above, so the click listener reads the bare
                // number.
                callBtn.setTag(vehicleMobNo);
                callBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        String mobno = (String) view.getTag();

                        if (mobno != null) {
                            intent.setData(Uri.parse("tel:" + mobno));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Without CALL_PHONE permission the tap does nothing.
                            if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            activity.getApplicationContext().startActivity(intent);
                        } else {
                            Toast.makeText(activity.getApplicationContext(), "Mobile/Phone No not available", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mBottomSheetDialog.cancel();
                    }
                });
                mBottomSheetDialog.setContentView(sheetView);
                mBottomSheetDialog.show();
            } else {
                showSnackbar("Unable to Download Data.");
            }
        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();

            try {
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Polygon counterpart of MarkerClickTask, driven by "Map Polygon Click" events, with the same
     * steps: switch children, snapshot lists, download GETDATA children, GEOFENCE filtering, then
     * rebuild the shared lists. It differs in the geofence step, which skips events whose parent
     * id lacks a "." or whose parent or target child cannot be found instead of throwing.
     */
    public class PolygonClickTask extends AsyncTask<String, Void, String> {

        public final AlertDialog progressDialog = new SpotsDialog(activity,
                R.style.Custom);

        @Override
        public String doInBackground(String... params) {
            // The first parameter is the whole polygon tag, such as "3_pg7"; only the part before
            // "_" is used.
            String controlId = params[0];
            LatLng latLng = new LatLng(Double.parseDouble(params[1]), Double.parseDouble(params[2]));

            try {

                // Find the child control the clicked polygon belongs to
                MapChildControl mapChildControl;

                if (childControls.size() > 0) {
                    String[] idParts = controlId.split("_");
                    mapChildControl = findChildControl(idParts[0].trim());
                } else {
                    mapChildControl = null;
                }

                getSelectedIds();

                String activeChildControls = findPolygonEventChildren(mapChildControl.getChieldControlBean().getControlId(), "ACTIVE");
                String inActiveChildControls = findPolygonEventChildren(mapChildControl.getChieldControlBean().getControlId(), "INACTIVE");

                for (int i = 0; i < childControls.size(); i++) {
                    int childControldId = childControls.get(i).getChieldControlBean().getControlId();
                    if (childControldId == mapChildControl.getChieldControlBean().getControlId()) {
                        childControls.set(i, mapChildControl);
                    }
                    if (inActiveChildControls != null) {

                        String[] childIds = inActiveChildControls.split("\\,");

                        MapChildControl mChildControl = childControls.get(i);

                        for (int k = 0; k < childIds.length; k++) {
                            if (childControldId == Integer.parseInt(childIds[k].trim())) {
                                mChildControl.setClicked(false);
                                childControls.set(i, mChildControl);
                            }
                        }
                    }
                    if (activeChildControls != null) {

                        String[] childIds = activeChildControls.split("\\,");

                        MapChildControl mChildControl = childControls.get(i);

                        for (int k = 0; k < childIds.length; k++) {
                            if (childControldId == Integer.parseInt(childIds[k].trim())) {
                                mChildControl.setClicked(true);
                                childControls.set(i, mChildControl);
                            }
                        }
                    }
                }
                // Save the current items so they can be restored later
                for (int i = 0; i < childControls.size(); i++) {
                    MapChildControl mChildControl = childControls.get(i);
                    if (mChildControl.getPolygonsList() != null && mChildControl.getPolygonsList().size() > 0) {
                        mChildControl.pushStackPolygonsList(mChildControl.getPolygonsList());
                    }
                    if (mChildControl.getMarkerList() != null && mChildControl.getMarkerList().size() > 0) {
                        mChildControl.pushStackMarkersList(mChildControl.getMarkerList());
                    }
                    childControls.set(i, mChildControl);
                }

                if (findPolygonClickChildren(mapChildControl.getChieldControlBean().getControlId()) != null) {

                    String tempChildControls = "";
                    for (int i = 0; i < ((MainActivity) activity).controlEvents.size(); i++) {
                        ControlBeanEvent event = ((MainActivity) activity).controlEvents.get(i);

                        if (event.getControlId() == getControlId() && event.getEventName().equalsIgnoreCase("Map Polygon Click") && event.getAction().equalsIgnoreCase("GETDATA")) {
                            String[] eventControlIds = event.getEventControlString().split("\\.");

                            if (getControlId() == Integer.parseInt(eventControlIds[0]) && mapChildControl.getChieldControlBean().getControlId() == Integer.parseInt(eventControlIds[1])) {
                                if (hasChildItems(event.getChild_control())) {

                                    if (!("" + event.getMode()).equalsIgnoreCase("E")) {
                                        if (tempChildControls.trim().length() == 0) {
                                            tempChildControls = event.getChild_control() + "#" + event.getMode();
                                        } else {
                                            tempChildControls = tempChildControls + "," + event.getChild_control() + "#" + event.getMode();
                                        }
                                    } else if (hasMapItemsFor(event.getChild_control())) {
                                        if (tempChildControls.trim().length() == 0) {
                                            tempChildControls = event.getChild_control() + "#" + event.getMode();
                                        } else {
                                            tempChildControls = tempChildControls + "," + event.getChild_control() + "#" + event.getMode();
                                        }
                                    }
                                } else if (tempChildControls.trim().length() == 0) {
                                    tempChildControls = event.getChild_control() + "#" + event.getMode();
                                } else {
                                    tempChildControls = tempChildControls + "," + event.getChild_control() + "#" + event.getMode();
                                }
                            }
                        }
                    }
                    if (tempChildControls != null && tempChildControls.trim().length() > 0) {
                        String[] tempChildControlList = tempChildControls.split(",");
                        for (int k = 0; k < tempChildControlList.length; k++) {
                            String[] childEntry = tempChildControlList[k].split("#");
                            String childId = childEntry[0];
                            String childMode = childEntry[1];

                            String cInXml = buildRequestXml((MainActivity) activity, "0", childId);
                            Log.e("cInXml_GETDA", cInXml);
                            if (cInXml != null) {
                                try {
                                    LinkedHashMap<Integer, LinkedHashMap<String, ArrayList<LinkedHashMap<String, ArrayList<String>>>>> remoteValues
                                            = new SyncRepository((MainActivity) activity, formId).getRelationalDataJson(cInXml);

                                    if (remoteValues != null) {
                                        for (Integer childControlIdM : remoteValues.keySet()) {
                                            LinkedHashMap<String, ArrayList<LinkedHashMap<String, ArrayList<String>>>> relevantControl = remoteValues.get(childControlIdM);
                                            for (String rowIdVal : relevantControl.keySet()) {
                                                ArrayList<LinkedHashMap<String, ArrayList<String>>> childRecords = relevantControl.get(rowIdVal);
                                                addRemoteItems(childRecords, childId, childMode);
                                            }
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }
                    }
                }

                // Filter child items by the parent polygons that contain the clicked point
                for (int i = 0; i < ((MainActivity) activity).controlEvents.size(); i++) {
                    ControlBeanEvent geofenceEvent = ((MainActivity) activity).controlEvents.get(i);

                    if (geofenceEvent.getControlId() == getControlId() && geofenceEvent.getEventName().equalsIgnoreCase("Map Polygon Click") && geofenceEvent.getAction().equalsIgnoreCase("GEOFENCE")) {

                        String[] eventControlIds = geofenceEvent.getEventControlString().split("\\.");

                        if (eventControlIds != null && getControlId() == Integer.parseInt(eventControlIds[0]) && mapChildControl.getChieldControlBean().getControlId() == Integer.parseInt(eventControlIds[1])) {

                            // A parent id without "." gives "", which indexOfChildControl turns
                            // into -1, so this event filters nothing.
                            String eventMapControlId = geofenceEvent.getEventParentId().contains(".") ? geofenceEvent.getEventParentId().split("\\.")[1] : "";
                            String eventMapChildControlId = geofenceEvent.getChild_control();

                            int mapChildPos = indexOfChildControl(eventMapControlId);
                            int mapChildChildPos = indexOfChildControl(eventMapChildControlId);

                            MapChildControl parentChildControl;
                            if (mapChildPos >= 0) {
                                parentChildControl = childControls.get(mapChildPos);
                                if (parentChildControl == null) {
                                    continue;
                                }
                            } else {
                                parentChildControl = null;
                            }

                            MapChildControl filteredChildControl;
                            if (mapChildChildPos >= 0) {
                                filteredChildControl = childControls.get(mapChildChildPos);
                                if (filteredChildControl == null) {
                                    continue;
                                }
                            } else {
                                filteredChildControl = null;
                            }

                            if (parentChildControl != null) {
                                ArrayList<PolygonBean> parentPolygonList = parentChildControl.getPolygonsList();

                                for (int j = 0; j < parentPolygonList.size(); j++) {

                                    PolygonBean polygonBean = parentPolygonList.get(j);

                                    // Filtering needs both the parent polygon to contain the point
                                    // and a target child to exist.
                                    if (isPointInPolygon(latLng, polygonBean.getLatLngArrayList()) && filteredChildControl != null) {
                                        if (filteredChildControl.getPolygonsList() != null && filteredChildControl.getPolygonsList().size() > 0) {
                                            filteredChildControl.setPolygonsList(filterPolygonsByPolygon(polygonBean, filteredChildControl.getPolygonsList()));
                                        }
                                        if (filteredChildControl.getMarkerList() != null && filteredChildControl.getMarkerList().size() > 0) {
                                            filteredChildControl.setMarkerList(filterMarkersByPolygon(polygonBean, filteredChildControl.getMarkerList()));
                                        }
                                    }
                                    parentPolygonList.set(j, polygonBean);
                                }

                                parentChildControl.setPolygonsList(parentPolygonList);

                                childControls.set(mapChildPos, parentChildControl);
                                if (filteredChildControl != null) childControls.set(mapChildChildPos, filteredChildControl);
                            }
                        }
                    }
                }

                polygons.clear();
                markers.clear();
                if (polygonsById != null) polygonsById.clear();
                if (markersById != null) markersById.clear();

                addVisibleItems();

            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            return "";
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            notifyMap();
            childAdapter.notifyDataSetChanged();

            scheduleRedraw();

            if (infoDialog.isShowing()) infoDialog.cancel();
            try {
                progressDialog.dismiss();
            } catch (Exception e) {

            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                progressDialog.show();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Shows or hides the child at the tapped position. In the background it flips the clicked
     * flag, points firstLatLng at the first marker or, failing that, the first polygon of a child
     * that became visible, and rebuilds the shared lists from the clicked children. The map is
     * cleared in onPreExecute and redrawn in onPostExecute.
     */
    public class ChildToggleTask extends AsyncTask<Integer, String, String> {
        public AlertDialog dialog;

        @Override
        public String doInBackground(Integer... childPos) {

            try {
                int childControlPos = childPos[0];
                MapChildControl mapChildControl = childControls.get(childControlPos);
                mapChildControl.setClicked(!mapChildControl.isClicked());
                childControls.set(childControlPos, mapChildControl);

                // Only a child that was just switched on moves the camera target; hiding a child
                // leaves firstLatLng as it was.
                if (mapChildControl.isClicked()) {
                    if (mapChildControl.getMarkerList() != null && mapChildControl.getMarkerList().size() > 0) {
                        setFirstLatLng(mapChildControl.getMarkerList().get(0).getLatLng());
                    } else if (mapChildControl.getPolygonsList() != null && mapChildControl.getPolygonsList().size() > 0) {
                        setFirstLatLng(mapChildControl.getPolygonsList().get(0).getFirstLatLng());
                    }
                }
                clearItemLists();
                addVisibleItems();
            } catch (Exception e) {

            }

            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                dialog.dismiss();
                childAdapter.notifyDataSetChanged();
                scheduleRedraw();
            } catch (Exception e) {

            }
        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();
            dialog = new SpotsDialog(activity, R.style.Custom);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            notifyMap();
        }
    }

    /**
     * Parses the directions JSON with DirectionsJsonParser into routes of "lat"/"lng" points. Each
     * route replaces the points of the single directionsLine, so only the last route is drawn, in
     * red, 15 pixels wide and geodesic. The dialog listener is then installed again and the
     * polyline added. Unparsable input gives null routes and a snackbar, while a line kept from an
     * earlier route is still added.
     */
    public class DirectionsParseTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        @Override
        public List<List<HashMap<String, String>>> doInBackground(String... args) {

            List<List<HashMap<String, String>>> routes = null;

            try {
                JSONObject jObject = new JSONObject(args[0]);
                routes = new DirectionsJsonParser().parse(jObject);
            } catch (Exception e) {
            }

            return routes;
        }

        @Override
        public void onPostExecute(List<List<HashMap<String, String>>> lists) {

            new MarkerOptions();

            if (lists != null) {
                for (int i = 0; i < lists.size(); i++) {
                    ArrayList<LatLng> points = new ArrayList<LatLng>();

                    if (directionsLine == null) directionsLine = new PolylineOptions();

                    List<HashMap<String, String>> path = lists.get(i);

                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);

                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));

                        points.add(new LatLng(lat, lng));
                    }

                    // Clearing first stops points from earlier routes or calls being joined onto
                    // this one.
                    if (directionsLine.getPoints().size() > 0) directionsLine.getPoints().clear();

                    directionsLine.addAll(points);
                    directionsLine.width(15.0F);
                    directionsLine.color(Color.RED);
                    directionsLine.geodesic(true);
                    directionsLine.clickable(true);
                }
            } else {
                showSnackbar("Unable to Draw Path Line");
            }

            if (directionsLine != null) {

                showMarkerInfoDialog();

                googleMap.addPolyline(directionsLine);
            }
        }
    }

    /**
     * Fetches the directions text in the background, then hands it to DirectionsParseTask on the
     * UI thread. A failed fetch passes "", which fails to parse and ends in the snackbar.
     */
    public class DirectionsFetchTask extends AsyncTask<String, Void, String> {

        public final AlertDialog progressDialog = new SpotsDialog(activity,
                R.style.Custom);

        @Override
        public String doInBackground(String... args) {

            String locData = "";
            try {
                locData = fetchUrlText(args[0]);
            } catch (Exception e) {
            }

            return locData;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);

            new DirectionsParseTask().execute(new String[]{s});

            if (infoDialog.isShowing()) infoDialog.cancel();

            try {
                progressDialog.dismiss();
            } catch (Exception e) {

            }
        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();
            try {
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                progressDialog.show();
            } catch (Exception e) {

            }
        }
    }
}
