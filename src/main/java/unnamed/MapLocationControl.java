/*
 * A form control that shows a location either as latitude/longitude text fields or as an embedded
 * map, chosen by the bean's data type (TEXT, MAP, CURRENT or GRID). createControls inflates the
 * layout, sizes the map area and attaches a SupportMapFragment. The fragment's MapReadyCallback
 * stores the GoogleMap and, in GRID mode, calls configureMap, where a tap at zoom 20 selects a
 * grid cell. loadData fills the static markerBeans and polygonBeans lists, and drawOverlays draws
 * them once the map exists, checking again every two seconds until then. Marker and polygon clicks
 * record a selection that getSelectedIds resolves through the static id maps, then raise an event
 * through ControlEventHandler. The static lists, maps and firstLatLng are shared by every instance
 * of the class.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.maps.android.ui.IconGenerator;
import com.google.openlocationcode.OpenLocationCode;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.fentalix.ATTENDANCE.R;
import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.MarkerBean;
import com.fentalix.java_beans.PolygonBean;
import com.fentalix.java_beans.ValidationBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapLocationControl extends ControlBean
{
    /**
     * Mode names are compared, after trimming and ignoring case, with the bean's data type in
     * createControls and MapReadyCallback. Any other value leaves mapVisible false, so no map
     * fragment is created.
     */
    public static String currentMode = "CURRENT";
    public static String mapMode = "MAP";
    public static String gridMode = "GRID";
    /**
     * Replaced by parseData and read by addPolygons and addMarkers. Because they are static, all
     * instances draw the same data, and while they are null both add methods return at once.
     */
    public static ArrayList<PolygonBean> polygonBeans;
    public static ArrayList<MarkerBean> markerBeans;
    /**
     * Point addPolygons zooms to when the camera is far out. parseData sets it to the last valid
     * LOCATION row, and addPolygons falls back to the first polygon's first point.
     */
    public static LatLng firstLatLng;
    /**
     * Rendered from a drawable on each createControls call and used for markers whose FORM_ID and
     * DATA_ID are both "0".
     */
    public static Bitmap myLocationIcon;
    /**
     * Keyed by the map-assigned id of each drawn marker or polygon, so the id stored by a click
     * can be mapped back to its bean. Each map is created on first use.
     */
    public static HashMap<String, MarkerBean> markersById;
    public static HashMap<String, PolygonBean> polygonsById;
    public static String textMode = "TEXT";
    /**
     * The view and map fields are transient, so Java serialization of the bean skips them;
     * dataType is kept.
     */
    public transient LinearLayout layout;
    public transient Activity activity;
    public transient int mapWidthPx;
    public transient int mapHeightPx;
    public transient int screenWidthPx;
    public transient int screenHeightPx;
    /**
     * When non-null, camera moves are clamped by fitBoundsIfNeeded so the visible region stays
     * inside these bounds.
     */
    public transient LatLngBounds mapBounds;
    public transient GoogleMap googleMap;
    /**
     * False until onMapLoaded; while it is false, a camera-move start leaves page scrolling on.
     */
    public transient boolean cameraMoving;
    /**
     * Outline of the last selected grid cell. LocationUiUpdater sets it, and the next grid tap
     * removes it, so only one outline is kept here.
     */
    public transient Polygon currentPolyline;
    /**
     * Used as the OpenLocationCode code length in LocationLookupTask, not as a camera zoom.
     */
    public transient int defaultZoom = 11;
    public transient List<Polygon> mapPolygons;
    public transient Marker currentMarker;
    /**
     * Set only in CURRENT mode. It stops CameraIdleListener from rewriting the text and makes
     * MyLocationListener place a marker.
     */
    public transient boolean markerOnLocation;
    public transient TextView locationText;
    public transient boolean mapVisible;
    /**
     * Percentage of the screen height given to the map. A default value such as "60%" overrides
     * it.
     */
    public transient int mapHeightPercent = 50;
    /**
     * Shared by configureMap's location listener and by MyLocationListener, so only the first
     * location update moves the camera.
     */
    public transient boolean initialLocationSet = false;
    public transient long lastUpdateTime = 0;
    /**
     * Bean data type turned into a string by concatenation; a null data type becomes the text
     * "null", which matches no mode.
     */
    public String dataType = "";
    public transient String selectedType = "";
    public transient String selectedKey = "";

    @Override
    public View createControl(Context context)
    {
        return null;
    }

    @Override
    public void createControls(MainActivity activity, final ControlBean bean, final ViewGroup drawerLinearLayout, int position)
    {
        // Must be set first, because updateScreenSize, toPixels and the static accessors all read
        // this field.
        this.activity = activity;
        myLocationIcon = getDrawableBitmap(activity, R.drawable.ic_my_location_24dp);
        String percentageString = bean.getControlDefaultValues();

        // Only a value containing "%" is parsed: "60%" gives 60, a value without "%" keeps the
        // default of 50, and "abc%" is logged and reset to 50.
        if(percentageString != null && StringUtils.isNotEmpty(percentageString.trim()) && percentageString.contains("%"))
        {
            percentageString = percentageString.replace("%","");

            try {
                mapHeightPercent = Integer.parseInt(percentageString.trim());
            }catch (Exception ex)
            {
                ErrorLogger.log(ex);
                mapHeightPercent = 50;
            }
        }

        // Needs activity from above; the screen height feeds the map-height calculation below.
        updateScreenSize();
        dataType = bean.getControlDataType()+"";

        // Inflated without a parent; it is added to drawerLinearLayout only at the end, after the
        // map fragment is set up.
        final LinearLayout mainLayoutControl = (LinearLayout) LayoutInflater.from(this.activity).inflate(R.layout.layout_location, null);
        locationText = (TextView) mainLayoutControl.findViewById(R.id.codePlusText);
        locationText.setVisibility(View.GONE);
        layout = mainLayoutControl;
        layout.setTag("layout" + bean.getControlId());
        final View horizontal_line_view = mainLayoutControl.findViewById(R.id.horizontal_line_view);

        if (MainActivity.currentProject != null) {
            mainLayoutControl.setBackgroundColor(MainActivity.currentProject.getCntlBgColor());
            horizontal_line_view.setBackgroundColor(MainActivity.currentProject.getCntlBgStrokeColor());
        } else {
            mainLayoutControl.setBackgroundColor(MainActivity.appSettings.getControlBgColor());
            horizontal_line_view.setBackgroundColor(MainActivity.appSettings.getControlBgStrokeColor());
        }

        final LinearLayout textLayout = (LinearLayout) mainLayoutControl.findViewById(R.id.textModeLayout);
        final FrameLayout mapLayout = (FrameLayout) mainLayoutControl.findViewById(R.id.mapLayout);
        final EditText txtLati = (EditText) mainLayoutControl.findViewById(R.id.txtLatiEditText);
        final EditText txtLongi = (EditText) mainLayoutControl.findViewById(R.id.txtLongEditText);
        final ImageView mapMarker = (ImageView) mainLayoutControl.findViewById(R.id.mapMarker);
        TextView locationTextView = (TextView) mainLayoutControl.findViewById(R.id.locationTextView);
        // Tagged so that getLocationValue can find this view again with findViewWithTag.
        locationTextView.setTag("location"+getControlId());
        // Read right after inflation, before any layout, so it can be 0; MyLocationListener then
        // falls back to 35 dp.
        int markerPixel = mapMarker.getWidth();

        // GRID and CURRENT both hide the fixed centre pin. GRID selects cells by tapping, and
        // CURRENT places a marker at the device location; MAP keeps the pin. Only GRID creates
        // mapPolygons and shows the plus-code view.
        if (dataType.trim().equalsIgnoreCase(gridMode)) {
            mapPolygons =  new ArrayList<>();
            textLayout.setVisibility(View.GONE);
            locationTextView.setVisibility(View.VISIBLE);
            mapLayout.setVisibility(View.VISIBLE);
            mapMarker.setVisibility(View.GONE);
            locationText.setVisibility(View.VISIBLE);
            mapVisible = true;
        } else if (dataType.trim().equalsIgnoreCase(textMode)) {
            textLayout.setVisibility(View.VISIBLE);
            locationTextView.setVisibility(View.GONE);
            mapLayout.setVisibility(View.GONE);
        } else if (dataType.trim().equalsIgnoreCase(mapMode)) {
            textLayout.setVisibility(View.GONE);
            locationTextView.setVisibility(View.VISIBLE);
            mapLayout.setVisibility(View.VISIBLE);
            mapMarker.setVisibility(View.VISIBLE);
            mapVisible = true;
        } else if (dataType.trim().equalsIgnoreCase(currentMode)) {
            textLayout.setVisibility(View.GONE);
            locationTextView.setVisibility(View.VISIBLE);
            mapLayout.setVisibility(View.VISIBLE);
            mapMarker.setVisibility(View.GONE);
            mapVisible = true;
            markerOnLocation = true;
        }

        if(mapVisible)
        {
            ViewGroup.LayoutParams layoutParams = mapLayout.getLayoutParams();
            int height = 500;

            try
            {
                // For example, 2000 px at 60% gives 1200 px. A result of 100 or less, such as 2000
                // at 5% (exactly 100), keeps the 500 px fallback.
                int calculated = (int) (screenHeightPx * (mapHeightPercent/100f));

                if(calculated > 100) {
                    height = calculated;
                }
            }
            catch (Exception ex)
            {
            }

            layoutParams.height = height;
            mapLayout.setLayoutParams(layoutParams);

            SupportMapFragment supportMapFragment = SupportMapFragment.newInstance();
            // The callback stores the map in this control and attaches the listeners; drawing from
            // loadData waits until then.
            supportMapFragment.getMapAsync(new MapReadyCallback(this, mainLayoutControl, activity, locationTextView, markerPixel));

            // Puts the fragment into the map_location container. commit() is asynchronous, so the
            // map arrives later through MapReadyCallback.
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.map_location, supportMapFragment).commit();
        }

        drawerLinearLayout.addView(mainLayoutControl);

        // "N", in any case, hides the control after it has been added; the map fragment is still
        // created.
        if (bean.getVisibility().equalsIgnoreCase("N")) {
            mainLayoutControl.setVisibility(View.GONE);
        }
    }

    public final void updateScreenSize() {
        // Uses the full display size rather than the container's size; the height feeds the
        // map-height percentage in createControls.
        screenWidthPx = ViewUtils.getDisplayMetrics(activity).widthPixels;
        screenHeightPx = ViewUtils.getDisplayMetrics(activity).heightPixels;
    }

    /**
     * Converts dp to px using densityDpi/160. For example, 35 dp at a densityDpi of 320 gives 70 px.
     */
    public final int toPixels(int markerDp) {
        final float scale = activity.getResources().getDisplayMetrics().densityDpi / 160f;
        return Math.round((float) markerDp * scale);
    }

    public static int toPixelsOf(MapLocationControl control, int markerDp)
    {
        return control.toPixels(markerDp);
    }

    /**
     * Reads each enabled provider's cached location without requesting a new one. It returns null
     * when no provider is enabled or none has a cached location.
     */
    public final Location findLastKnownLocation(Context ctx) {

        LocationManager mLocationManager;

        mLocationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        Location bestLocation = null;

        List<String> providers = mLocationManager.getProviders(true);
        for (String provider : providers) {
            int finePermission = ContextCompat.checkSelfPermission(ctx, "android.permission.ACCESS_FINE_LOCATION");
            int coarsePermission = ContextCompat.checkSelfPermission(ctx, "android.permission.ACCESS_COARSE_LOCATION");
            // Either permission is enough. With neither, the first pass of the loop shows a toast
            // and returns null, since bestLocation is still null.
            if (finePermission != PackageManager.PERMISSION_GRANTED && coarsePermission != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(ctx.getApplicationContext(), "Permission not granted", Toast.LENGTH_SHORT).show();
                return bestLocation;
            }
            Location location = mLocationManager.getLastKnownLocation(provider);
            if (location == null) {
                continue;
            }
            // Keep the most accurate of the last known locations
            if (bestLocation == null
                    || location.getAccuracy() < bestLocation.getAccuracy()) {
                // Accuracy is a radius in metres, so smaller is better: locations with 20 m and 5
                // m keep the 5 m one.
                bestLocation = location;
            }
        }
        return bestLocation;
    }

    @Override
    public boolean isMandatoryValid() {
        return false;
    }

    @Override
    public String readControlValue(MainActivity context, ViewGroup drawerLinearLayout, ControlBean controlBean) {
        return null;
    }

    @Override
    public void populateControl(ViewGroup drawerLinearLayout, int controlId, ArrayList<LinkedHashMap<String, String>> data, MainActivity mainActivity) {
        //Not Required
    }

    @Override
    public String createInputXml(MainActivity activity, ViewGroup linearLayout, int controlId) {
        // Reads the view with the given id inside linearLayout, and returns the whole accumulated
        // inputXml rather than only this control's element.
        TextView textView = (TextView) linearLayout.findViewById(controlId);
        // The text view's value is HTML-escaped into both strings. Each call appends to what is
        // already in activity.inputXml and lastSelectedValue.
        activity.inputXml = activity.inputXml + "<Parent Control_Id=\"" + controlId + "\" Value=\"" + TextUtils.htmlEncode(textView.getText().toString()) + "\" />";
        activity.lastSelectedValue = activity.lastSelectedValue + "<PARENTS><PARENT><ID>" + controlId + "</ID><VALUE>" + TextUtils.htmlEncode(textView.getText().toString()) + "</VALUE><DATASOURCEID></DATASOURCEID></PARENT></PARENTS>";
        return activity.inputXml;
    }

    public void loadData(ArrayList<LinkedHashMap<String, ArrayList<String>>> data, String userLocationSearch) {
        // parseData replaces the static lists first, so only the new rows get drawn.
        parseData(data);
        refreshWhenReady();
    }

    public final PolygonBean newPolygonBean(String FORM_ID, String DATA_ID, String borderColor, String fillColor, String locCoordinates, String markerIcon, String info, int markerColor, boolean isLabel, int zIndex, float borderWidth, String isClick)
    {
        return new PolygonBean(FORM_ID, DATA_ID, borderColor, fillColor, locCoordinates, markerIcon, info, markerColor, isLabel, zIndex, borderWidth, isClick, 0.0F);
    }

    public final MarkerBean newMarkerBean(String FORM_ID, String DATA_ID, String INFO, String LOCATION, String markerColor, String markerIcon, int isCluster, boolean isLabel, float zIndex, String anchors, String isClick)
    {
        return new MarkerBean(FORM_ID, DATA_ID, INFO, LOCATION, markerColor, markerIcon, isCluster, isLabel, zIndex, anchors, isClick);
    }

    /**
     * The cast holds because activity is the MainActivity given to createControls; calling this
     * before createControls gives a null context.
     */
    public final ValidationBean newValidationBean()
    {
        ValidationBean validationBean = new ValidationBean();
        validationBean.setBeanEventArrayList(((MainActivity) activity).controlEvents);
        validationBean.setContext((MainActivity) activity);
        validationBean.setFormId(getFormId());
        return validationBean;
    }

    /**
     * Each row maps a column name to a list of values, and only the first value is read, so an
     * empty list throws IndexOutOfBoundsException. The static lists are replaced rather than
     * appended to, which drops earlier data.
     */
    public final void parseData(ArrayList<LinkedHashMap<String, ArrayList<String>>> data)
    {
        polygonBeans = new ArrayList<>();
        markerBeans = new ArrayList<>();
        // These locals shadow the static lists: rows collect here and are added to the new static
        // lists at the end.
        ArrayList<MarkerBean> markerBeans = new ArrayList<>();
        ArrayList<PolygonBean> polygonBeans = new ArrayList<>();
        // Reset to "" at the start of each row, so a row that omits a key leaves it empty.
        String FORM_ID = "";
        String DATA_ID = "";
        String INFO = "";
        String LOCATION = "";
        String BOUNDARY_COLOR = "";
        String AREA_COLOR = "";
        String POLYGON = "";
        int dataId = 1;

        for(LinkedHashMap<String, ArrayList<String>> innerData : data)
        {
            FORM_ID = "";
            DATA_ID = "";
            INFO = "";
            LOCATION = "";
            BOUNDARY_COLOR = "";
            AREA_COLOR = "";
            POLYGON = "";
            for (Map.Entry<String,ArrayList<String>> mapElement : innerData.entrySet())
            {
                String key = mapElement.getKey();
                String value = mapElement.getValue().get(0);

                // Both spellings of each colour key fill the same variable; when a row has both,
                // the one later in the row's key order wins. Unknown keys are ignored.
                switch (key)
                {
                    case "FORM_ID": FORM_ID = value; break;
                    case "DATA_ID": DATA_ID = value; break;
                    case "INFO": INFO = value; break;
                    case "LOCATION": LOCATION = value; break;
                    case "BOUNDARY_COLOR": BOUNDARY_COLOR = value; break;
                    case "BOUNDARY_COLOUR": BOUNDARY_COLOR = value; break;
                    case "AREA_COLOR": AREA_COLOR = value; break;
                    case "AREA_COLOUR": AREA_COLOR = value; break;
                    case "POLYGON": POLYGON = value; break;
                }
            }


            if(!LOCATION.isEmpty())
            {
                // LOCATION is "lat,lng": "12.5,77.6" gives LatLng(12.5, 77.6), and extra parts are
                // ignored. With fewer than two parts the whole row is skipped, including its
                // POLYGON. A non-numeric part throws NumberFormatException out of parseData.
                String[] locationArray = LOCATION.split(",");
                if(locationArray.length < 2)
                {
                    continue;
                }
                // Overwritten by each valid row, so firstLatLng ends as the last row's location.
                firstLatLng = new LatLng(Double.parseDouble(locationArray[0]), Double.parseDouble(locationArray[1]));
                // AREA_COLOR is also used as the marker colour, which addMarkers reads as a "#"
                // colour or as a hue number.
                MarkerBean markerBean = newMarkerBean(FORM_ID, DATA_ID, INFO, LOCATION, AREA_COLOR, "", 0,true, (float)1.0, "", "");
                markerBeans.add(markerBean);
            }

            if(!POLYGON.isEmpty())
            {
                // dataId is the zIndex and counts 1, 2, 3 over polygon rows only, so later
                // polygons are drawn above earlier ones.
                PolygonBean polygonBean = newPolygonBean(FORM_ID, DATA_ID, BOUNDARY_COLOR, AREA_COLOR, POLYGON,"", INFO, 0,true, dataId, 1, "");
                polygonBeans.add(polygonBean);
                dataId = dataId + 1;
            }
        }

        MapLocationControl.markerBeans.addAll(markerBeans);
        MapLocationControl.polygonBeans.addAll(polygonBeans);
    }

    /**
     * Tries again every 2000 ms through refreshMap until MapReadyCallback or configureMap sets
     * googleMap, with no retry limit. new Handler() binds to the calling thread's Looper, so this
     * must run on a thread that has one, such as the UI thread.
     */
    public final void refreshWhenReady()
    {
        if (this.googleMap != null)
        {
            drawOverlays();
        }
        else
        {
            // Map not ready yet, retry later
            (new Handler()).postDelayed(new Runnable()
            {
                public void run()
                {
                    MapLocationControl.refreshMap(MapLocationControl.this);
                }
            }, 2000L);
        }
    }

    public static void refreshMap(MapLocationControl control)
    {
        control.refreshWhenReady();
    }

    public final void onMapAttached(GoogleMap map)
    {
    }

    public static void resetMap(MapLocationControl control, GoogleMap map)
    {
        control.onMapAttached(map);
    }

    public static void reverseGeocodeFor(MapLocationControl control, GoogleMap map, double latitude, double longitude)
    {
        control.reverseGeocode(map, latitude, longitude);
    }

    /**
     * Only the hue is kept: the colour is converted to HSV and the default pin is tinted by its
     * hue. #FF0000 gives hue 0 (red), and dark green #008000 gives the same pin as #00FF00 (hue
     * 120).
     */
    public static BitmapDescriptor colorMarkerIcon(int markerColor)
    {
        float[] markerHSV = new float[3];
        Color.colorToHSV(markerColor, markerHSV);
        return BitmapDescriptorFactory.defaultMarker(markerHSV[0]);
    }
    /**
     * Draws the drawable at its intrinsic size onto an ARGB_8888 bitmap. A drawable with no
     * intrinsic size, such as a plain ColorDrawable (-1), makes createBitmap throw.
     */
    public static Bitmap getDrawableBitmap(Context context, int drawable)
    {
        Drawable markerDrawable = ContextCompat.getDrawable(context, drawable);
        Bitmap bitmap = Bitmap.createBitmap(markerDrawable.getIntrinsicWidth(), markerDrawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        markerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        markerDrawable.draw(canvas);
        return bitmap;
    }

    public static void configureMapFor(MapLocationControl control, GoogleMap map, MainActivity mainActivity, TextView locationText)
    {
        control.configureMap(map, mainActivity, locationText);
    }

    /**
     * Setup for GRID mode. The locationText parameter is the tagged view that getLocationValue
     * reads; it shadows the field of the same name, which is the separate plus-code view that
     * LocationUiUpdater writes. Setting googleMap here lets a waiting refreshWhenReady draw.
     */
    public final void configureMap(GoogleMap map, MainActivity mainActivity, TextView locationText)
    {
        try
        {
            // Needs location permission. A SecurityException is caught separately so the rest of
            // the setup still runs without the my-location layer.
            map.setMyLocationEnabled(true);
        }
        catch (SecurityException ex)
        {
            ex.printStackTrace();
        }
        try
        {
            // 1 is GoogleMap.MAP_TYPE_NORMAL.
            map.setMapType(1);
            map.getUiSettings().setMapToolbarEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(true);
            // Dragging cannot pan the map, so only zoom buttons, pinch, taps and code move the
            // camera. With rotation off, north stays up and cell outlines stay upright.
            map.getUiSettings().setScrollGesturesEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(false);
            map.getUiSettings().setRotateGesturesEnabled(false);
            googleMap = map;

            map.setOnMapClickListener(new GoogleMap.OnMapClickListener()
            {
                @Override
                public void onMapClick(LatLng latLng)
                {
                    // Picking a grid cell needs map.getCameraPosition().zoom to be at least 20. Below that, a click
                    // instead moves the camera to the current or last-known location with 20.
                    if(dataType.equalsIgnoreCase(gridMode) && map.getCameraPosition().zoom >= 20)
                    {
                        try {
                            // The previous outline and marker are cleared first, so only one cell
                            // stays selected.
                            if (currentPolyline != null) {
                                currentPolyline.remove();
                            }

                            if (currentMarker != null) {
                                currentMarker.remove();
                            }

                            // The raw coordinates show at once. The lookup thread later writes the
                            // plus code to the other view and draws the new outline.
                            locationText.setText("Location: " + latLng.latitude + ", " + latLng.longitude);
                            reverseGeocodeFor(MapLocationControl.this, map, latLng.latitude, latLng.longitude);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                    else
                    {
                        // getMyLocation is null while the layer has no location or is disabled. If
                        // the cached provider location is also null, the tap does nothing.
                        if (map.getMyLocation() != null) {
                            CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(new LatLng(map.getMyLocation()
                                    .getLatitude(), map.getMyLocation().getLongitude()), 20);
                            map.animateCamera(zoom);
                        } else {
                            Location location = lastKnownLocationOf(MapLocationControl.this, mainActivity);

                            if (location != null) {
                                CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 20);
                                map.animateCamera(zoom);
                            }
                        }
                    }
                }
            });

            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback()
            {
                @Override
                public void onMapLoaded()
                {
                    // The same flag CameraStartListener sets in the other modes; after this,
                    // camera-move starts turn page scrolling off.
                    setCameraMoving(MapLocationControl.this, true);
                }
            });

            map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener()
            {
                @Override
                public void onMyLocationChange(Location location)
                {
                    // Later updates are ignored, so the user's zoom is kept after the first move
                    // to zoom 20.
                    if(!initialLocationSet)
                    {
                        initialLocationSet = true;
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 20);
                        map.animateCamera(cameraUpdate);
                    }
                }
            });


            // drawOverlays later replaces this with a listener that calls onPolygonClick.
            map.setOnPolygonClickListener(new GoogleMap.OnPolygonClickListener()
            {
                @Override
                public void onPolygonClick(Polygon polygon)
                {
                }
            });

            map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener()
            {
                @Override
                public void onCameraIdle()
                {
                    // Turns back on the page scrolling that onCameraMoveStarted turned off.
                    mainActivity.getScrollView().setScrollingEnabled(true);

                    if(map.getCameraPosition().zoom > 18.1)
                    {
                        try
                        {
                            if(mapPolygons.size() > 0)
                            {

                            }
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                }
            });

            map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener()
            {
                @Override
                public void onCameraMoveStarted(int i)
                {
                    // Page scrolling stays off until onCameraIdle or onCameraMoveCanceled turns it
                    // back on.
                    if(isCameraMoving(MapLocationControl.this))
                    {
                        mainActivity.getScrollView().setScrollingEnabled(false);
                    }

                    // Clamps only when bounds are set, because fitBoundsIfNeeded reads the corners
                    // of mapBounds.
                    if(getMapBounds(MapLocationControl.this) != null)
                    {
                        fitBoundsIfNeeded(map);
                    }
                }
            });

            map.setOnCameraMoveCanceledListener(new GoogleMap.OnCameraMoveCanceledListener()
            {
                @Override
                public void onCameraMoveCanceled()
                {
                    mainActivity.getScrollView().setScrollingEnabled(true);
                }
            });

            map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener()
            {
                @Override
                public void onCameraMove()
                {
                    resetMap(MapLocationControl.this, map);
                    // Resets the tagged view to the bare prefix, which getLocationValue reports as
                    // "". A later grid tap fills it with coordinates again.
                    locationText.setText("Location: ");

                    if(getMapBounds(MapLocationControl.this) != null)
                    {
                        fitBoundsIfNeeded(map);
                    }
                }
            });
        }
        catch (SecurityException ex)
        {
            ex.printStackTrace();
        }
    }

    public static int getDefaultZoom(MapLocationControl control)
    {
        return control.defaultZoom;
    }

    /**
     * Each call starts a new plain thread. LocationLookupTask computes the code off the UI thread
     * and posts the drawing back to it.
     */
    public final void reverseGeocode(GoogleMap map, double latitude, double longitude)
    {
        (new Thread(new LocationLookupTask(this, latitude, longitude, map))).start();
    }

    public static Location lastKnownLocationOf(MapLocationControl control, Context context)
    {
        return control.findLastKnownLocation(context);
    }

    @Override
    public void viewInvisible()
    {
        layout.setVisibility(View.GONE);
    }

    @Override
    public void viewVisible()
    {
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the full text of the tagged view, prefix included (for example "Location: 12.5,
     * 77.6"). It returns "" when the view is missing or shows only the "Location: " prefix,
     * compared ignoring case.
     */
    public String getLocationValue()
    {
        TextView textView = (TextView) layout.findViewWithTag("location"+getControlId());
        if(textView != null && !textView.getText().toString().equalsIgnoreCase("Location: ")) {
            return textView.getText().toString();
        }else {
            return "";
        }
    }

    @Override
    public String getControlValue()
    {
        TextView data = layout.findViewById(this.getControlId());
        return data.getText().toString();
    }

    /**
     * Resolves the last clicked marker or polygon to {FORM_ID, DATA_ID} through the static id
     * maps. Any type other than "marker", including the initial "", takes the polygon branch; with
     * no polygons drawn that gives {"",""}. A key missing from a non-null map makes get return
     * null and throws NullPointerException.
     */
    public String[] getSelectedIds() {

        if(selectedType.equals("marker"))
        {
            if(markersById != null)
            {
                return new String[]{markersById.get(selectedKey).getFORM_ID(),markersById.get(selectedKey).getDATA_ID()};
            }
            else
            {
                // Without the map, the raw marker id is returned in the second slot with an empty
                // FORM_ID.
                return new String[]{"",selectedKey};
            }
        }
        else
        {
            if(polygonsById != null)
            {
                return new String[]{polygonsById.get(selectedKey).getFORM_ID(),polygonsById.get(selectedKey).getDATA_ID()};
            }
            else
            {
                return new String[]{"",""};
            }
        }
    }

    public static void setCameraMoving(MapLocationControl control, boolean flag)
    {
        control.cameraMoving = flag;
    }

    public static LatLngBounds getMapBounds(MapLocationControl control)
    {
        return control.mapBounds;
    }

    /**
     * Picks an icon for each bean in this order. When both ids are "0", it uses the tree drawable
     * for project id "201" and myLocationIcon otherwise. Next, a marker icon file is loaded
     * through ImageLoader and scaled to 65×90. Next, a colour: a "#" colour is turned into a hue
     * and a plain number is used as the hue. Otherwise hue 0 is used.
     */
    public static void addMarkers(GoogleMap googleMap, Context activity)
    {
        if(MapLocationControl.markerBeans == null)
        {
            return;
        }

        int markerInfo = 1;

        for(MarkerBean markerBean : MapLocationControl.markerBeans)
        {
            if(markerBean.getDATA_ID().equalsIgnoreCase("0") && markerBean.getFORM_ID().equalsIgnoreCase("0"))
            {
               if(MainActivity.currentProject != null && MainActivity.currentProject.getProjectId().equalsIgnoreCase("201"))
               {
                   BitmapDescriptor exampleMarker = BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(
                           BitmapFactory.decodeResource(activity.getResources(),
                                   R.drawable.ic_tree), 80, 80, true));
                   markerBean.getMarkerOptions().icon(exampleMarker).title("" + markerBean.getINFO());
               }
               else
               {
                   BitmapDescriptor exampleMarker = BitmapDescriptorFactory.fromBitmap(MapLocationControl.myLocationIcon);
                   markerBean.getMarkerOptions().icon(exampleMarker).title("" + markerBean.getINFO());
               }
            }
            else if(!markerBean.getMarkerIcon().isEmpty())
            {
                Bitmap bitmap = Bitmap.createScaledBitmap(ImageLoader.loadBitmap(ServerConfig.baseUrl + "File_Handler?FILE=" + markerBean.getMarkerIcon(), new AppPreferenceStore(activity)), 65, 90, true);
                BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmap);
                markerBean.getMarkerOptions().icon(icon).title("" + markerBean.getINFO());
            }
            else if(!markerBean.getMarkerColor().isEmpty())
            {
                if (markerBean.getMarkerColor().contains("#"))
                {
                    if(MainActivity.currentProject != null && MainActivity.currentProject.getProjectId().equalsIgnoreCase("201"))
                    {
                        BitmapDescriptor exampleMarker = BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(
                                BitmapFactory.decodeResource(activity.getResources(),
                                        R.drawable.ic_tree), 80, 80, true));
                        markerBean.getMarkerOptions().icon(exampleMarker).title("" + markerBean.getINFO());
                    }
                    else
                    {
                        int markerColor = Color.parseColor(markerBean.getMarkerColor());
                        markerBean.getMarkerOptions().icon(colorMarkerIcon(markerColor)).title("" + markerBean.getINFO());
                    }
                }
                else
                {
                    if(MainActivity.currentProject != null && MainActivity.currentProject.getProjectId().equalsIgnoreCase("201"))
                    {
                        BitmapDescriptor exampleMarker = BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(
                                BitmapFactory.decodeResource(activity.getResources(),
                                        R.drawable.ic_tree), 80, 80, true));
                        markerBean.getMarkerOptions().icon(exampleMarker).title("" + markerBean.getINFO());
                    }
                    else
                    {
                        // The colour must parse as a float hue, and the library accepts only 0 ≤
                        // hue < 360: "210" gives a pin of hue 210, while "400" or "red" throws.
                        markerBean.getMarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(Float.parseFloat(markerBean.getMarkerColor()))).title("" + markerBean.getINFO());
                    }
                }
            }
            else
            {
                markerBean.getMarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(0.0f)).title("" + markerBean.getINFO());
            }

            // A label flag of "Y" replaces whichever icon was chosen above with the INFO text
            // rendered as a bitmap.
            if (markerBean.getIsLabel() != null && markerBean.getIsLabel().equalsIgnoreCase("Y"))
            {
                final View markerView = LayoutInflater.from(activity).inflate(R.layout.custom_marker, null, false);
                markerView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                final TextView markerText = (TextView) markerView.findViewById(R.id.text);
                markerText.setText("" + markerBean.getINFO());

                IconGenerator viewToBitmap = new IconGenerator(activity);
                viewToBitmap.setBackground(ContextCompat.getDrawable(activity, R.color.transColor));
                viewToBitmap.setContentView(markerView);
                Bitmap bitmap = viewToBitmap.makeIcon();
                // Anchor (0.5, 1.0) puts the bottom centre of the bubble on the marker position.
                markerBean.getMarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(bitmap)).anchor(0.5F, 1.0F);
            }

            Marker currentMarker = googleMap.addMarker(markerBean.getMarkerOptions());
            // Tags count 1, 2, 3… on each call; a positive tag marks a data marker for
            // onMarkerClick.
            currentMarker.setTag(markerInfo);
            markerInfo = markerInfo + 1;

            String markerId = currentMarker.getId();

            if(markersById == null)
            {
                markersById = new HashMap<>();
            }

            // Keyed by the map-assigned marker id, which a click stores as selectedKey through
            // setSelection.
            markersById.put(markerId, markerBean);
        }
    }

    /**
     * Draws each polygon bean at its zIndex and registers it by map id for selection. It can add a
     * text label marker at the polygon's centre, and after the loop it zooms in when the camera is
     * far out.
     */
    public static void addPolygons(final GoogleMap googleMap, final Context activity)
    {
        if(MapLocationControl.polygonBeans == null)
        {
            return;
        }

        int polygonInfo = -1;

        for(final PolygonBean polygonBean : MapLocationControl.polygonBeans)
        {
            Polygon currentPolyline = googleMap.addPolygon(polygonBean.getPolygonOptions().zIndex(polygonBean.getzIndex()));
            String polygonId = currentPolyline.getId();

            // The tag joins the bean's child control id and the map polygon id with "_".
            currentPolyline.setTag(polygonBean.getChildControlId()+"_"+polygonId);

            if(polygonsById == null)
            {
                polygonsById = new HashMap<>();
            }

            polygonsById.put(polygonId, polygonBean);
            // The map only calls its polygon click listener for polygons set as clickable.
            currentPolyline.setClickable(true);

            // Only used while firstLatLng is still null, so a location from parseData's LOCATION
            // rows or from an earlier call takes priority.
            if(firstLatLng == null)
            {
                firstLatLng = polygonBean.getFirstLatLng();
            }

            if (polygonBean.getIsLabel() != null && polygonBean.getIsLabel().equalsIgnoreCase("Y"))
            {
                TextView labelView = new TextView(activity);

                if(polygonBean.getINFO() != null)
                {
                    labelView.setText(polygonBean.getINFO());
                }

                try
                {
                    // The label text takes the border colour; an unparsable colour, such as an
                    // empty string, falls back to white.
                    labelView.setTextColor(Color.parseColor(polygonBean.getBOUNDARY_COLOR()));
                }
                catch (Exception ex)
                {
                    labelView.setTextColor(Color.parseColor("#FFFFFF"));
                }

                IconGenerator viewToBitmap = new IconGenerator(activity);
                viewToBitmap.setBackground(ContextCompat.getDrawable(activity, R.color.transColor));
                viewToBitmap.setContentView(labelView);
                Bitmap bitmap = viewToBitmap.makeIcon();
                // zIndex + 0.3 keeps the label above its own polygon. Its negative tag (-1, -2, …)
                // tells onMarkerClick to ignore it.
                MarkerOptions markerOption = new MarkerOptions().position(polygonBean.getCenteroPointOfPolygon()).icon(BitmapDescriptorFactory.fromBitmap(bitmap)).anchor(0.5F, 1.0F).zIndex(polygonBean.getzIndex()+0.3f);
                Marker labelMarker = googleMap.addMarker(markerOption);
                labelMarker.setTag(polygonInfo);
                polygonInfo = polygonInfo - 1;
            }
        }

        float zoomLevel = googleMap.getCameraPosition().zoom;

        // The camera is moved to firstLatLng with 13 only while map.getCameraPosition().zoom is 7 or less, so an
        // already closer view is kept.
        if(firstLatLng != null && zoomLevel <= 7.0)
        {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(firstLatLng, 13);
            googleMap.moveCamera(cameraUpdate);
        }
    }

    private boolean onMarkerClick(Marker marker)
    {
        // Expects an Integer tag, as addMarkers and addPolygons set; a null tag throws
        // NullPointerException when unboxed.
        int markerInfo = (int) marker.getTag();

        // Only data markers carry a positive tag; polygon labels use negative tags
        if(markerInfo > 0)
        {
            setSelection("marker", marker.getId());

            final ValidationBean validationBean = newValidationBean();
            validationBean.setControlId(getControlId());
            validationBean.setButtonText("MapControl");
            (new ControlEventHandler()).handleEvents(((MainActivity) activity).container, validationBean);

            // Returning true consumes the click, so the map skips its default info window and
            // camera move. Returning false for labels lets that default run.
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Copies a value, such as the plus code from LocationUiUpdater, into the control named by
     * REFRENCE_CONTROLS_ID. A non-numeric id is swallowed, and an id that maps to nothing or to
     * another control type changes nothing.
     */
    public void notifyReferenceControl(String value)
    {
        try {
            int referenceControlId = Integer.parseInt(getREFRENCE_CONTROLS_ID());
            ControlBean referenceControl = ((MainActivity) activity).controlsById.get(referenceControlId);
            if (referenceControl instanceof OtpTextControl) {
                ((OtpTextControl) referenceControl).setDisplayText(value);
            }
            else if(referenceControl instanceof LabelControl)
            {
                ((LabelControl) referenceControl).setLabelText(value);
            }
        }
        catch (NumberFormatException ex) {
        }
    }

    public void setSelection(String type, String key)
    {
        selectedKey = key;
        selectedType = type;
    }

    public static boolean isCameraMoving(MapLocationControl control)
    {
        return control.cameraMoving;
    }

    /**
     * Polygons are added before markers, so addPolygons sets firstLatLng and moves the camera
     * before any marker is drawn. The polygon click listener set here replaces the one from
     * configureMap.
     */
    public final void drawOverlays()
    {
        if (googleMap != null)
        {
            addPolygons(googleMap, activity);
            addMarkers(googleMap, activity);
            MapLocationControl self = MapLocationControl.this;
            googleMap.setOnPolygonClickListener(polygon -> self.onPolygonClick(polygon));
            googleMap.setOnMarkerClickListener(marker -> self.onMarkerClick(marker));
        }
    }

    /**
     * If either corner of the visible region lies outside mapBounds, the camera recentres on the
     * centre of mapBounds at the current zoom. For example, a view moved north past the bounds
     * jumps back to their centre.
     */
    public void fitBoundsIfNeeded(GoogleMap map)
    {
        LatLngBounds.Builder latLngBounds = new LatLngBounds.Builder();

        latLngBounds.include(mapBounds.southwest);
        latLngBounds.include(mapBounds.northeast);

        LatLngBounds maximumLatLngBounds = latLngBounds.build();
        LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;

        if (!maximumLatLngBounds.contains(bounds.northeast) || !maximumLatLngBounds.contains(bounds.southwest))
        {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(mapBounds.getCenter(), map.getCameraPosition().zoom));
        }
    }

    public static void setMap(MapLocationControl control, GoogleMap googleMap)
    {
        control.googleMap = googleMap;
    }

    public static Activity getActivity(MapLocationControl control)
    {
        return control.activity;
    }

    public static TextView getLocationText(MapLocationControl control)
    {
        return control.locationText;
    }

    /**
     * XOR with 0xFFFFFF flips the stroke's RGB bits and keeps its alpha: opaque blue 0xFF0000FF
     * becomes 0xFFFFFF00 (yellow), and a second click restores it. The selection then raises the
     * same "MapControl" event as a marker click.
     */
    private void onPolygonClick(Polygon polygon)
    {
        // Invert the fill colour to highlight the selected polygon
        polygon.setStrokeColor(polygon.getStrokeColor() ^ 0xFFFFFF);

        setSelection("polygon", polygon.getId());

        final ValidationBean validationBean = newValidationBean();
        validationBean.setControlId(getControlId());
        validationBean.setButtonText("MapControl");
        (new ControlEventHandler()).handleEvents(((MainActivity) activity).container, validationBean);
    }
}
