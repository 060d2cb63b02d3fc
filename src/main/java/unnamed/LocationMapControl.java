/*
 * Shows a Google map as a form control, draws marker and polygon records on it, and in grid mode
 * turns map taps into Open Location Code cells and a four-corner selection. createControls
 * inflates the layout, fixes the mode to GRID, sizes the map frame from the screen height, and
 * requests the map asynchronously; the callback then runs setupMap or wires location-following
 * listeners. setData parses records into the static bean lists, and scheduleDraw retries every two
 * seconds until the map exists before drawOverlays adds them. Taps at zoom 20 or more go to
 * startPointLookup, which builds the code on a worker thread and updates the map on the UI thread.
 * getControlValue serializes the collected corners, and the static lists and id maps are shared by
 * every instance.
 */
package unnamed;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.ui.IconGenerator;
import com.google.openlocationcode.OpenLocationCode;

import android.Manifest;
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

public class LocationMapControl extends ControlBean
	{
    /**
     * Passed to OpenLocationCode in startPointLookup as the code length, not used as a camera
     * zoom; with 11 the decoded cell is the one whose corners become a selection point.
     */
    private transient int defaultZoom = 11;
    private transient int minZoom = 10;
    /**
     * Set first thing in createControls; measureScreen, dpToPx, the event dispatchers and the
     * overlay drawing all read it, so none of them may run before createControls.
     */
    private transient Activity activity;
    /**
     * The inflated control layout; viewVisible and viewInvisible toggle it, so they also depend on
     * createControls having run.
     */
    private transient LinearLayout rootLayout;
    private transient int screenWidth;
    private transient int screenHeight;
    /**
     * True for the GRID, MAP and CURRENT branches in createControls; only then is the map frame
     * sized and a map fragment created.
     */
    private transient boolean hasMap;
    /**
     * Set only in the CURRENT branch. When true, the first location fix drops a marker and turns
     * the location layer off, and camera moves stop rewriting the location label.
     */
    public transient boolean followLocation;
    /**
     * Corners collected by grid taps, created lazily in startPointLookup. It holds at most four
     * entries before the fifth tap clears it, and getControlValue serializes it only once it has
     * four or more.
     */
    private List<LatLng> points;
    private transient GoogleMap map;
    /**
     * Set by the map-loaded callback. Until then a camera move start does not disable the form's
     * scroll view, so early programmatic camera moves leave the form scrollable.
     */
    private transient boolean mapReady;
    /**
     * The green selection polygon drawn on the fourth tap; the next qualifying grid tap removes it
     * from the map before doing anything else.
     */
    public transient Polygon currentPolygon;
    /**
     * Removed from the map on each qualifying grid tap when it is non-null.
     */
    public transient Marker currentMarker;
    /**
     * Static, so every createControls call overwrites it for all instances. addMarkers uses it for
     * records whose DATA_ID and FORM_ID are both "0" outside the "201" project.
     */
    public static Bitmap defaultMarkerIcon;
    /**
     * Created empty only in the GRID branch; camera idle above zoom 18.1 reads its size inside a
     * try, so a null list there only prints a stack trace.
     */
    public transient List<Polygon> polygonOverlays;
    /**
     * Measured size of the map container, read when the map handle arrives.
     */
    public transient int mapWidth;
    public transient int mapHeight;
    /**
     * Map frame height as a percentage of screen height; see the height calculation in
     * createControls.
     */
    private transient int mapHeightPercent = 50;
    /**
     * Guards the one-time centering: the first location fix or the first qualifying grid tap sets
     * it, and after that neither centers the camera again.
     */
    public transient boolean initialCentered = false;
    /**
     * Static lists rebuilt by each parseData call and read by addPolygons and addMarkers; a second
     * control instance calling setData replaces the data for both.
     */
    public static ArrayList<PolygonBean> polygonBeans;
    public static ArrayList<MarkerBean> markerBeans;
    /**
     * Camera target for addPolygons. parseData resets it and leaves it at the last parsed marker
     * location; addPolygons fills it from the first polygon only if it is still null.
     */
    public static LatLng firstPoint;
    /**
     * Map-assigned overlay id to its bean, created lazily by addMarkers and addPolygons. Entries
     * are added on each draw and never removed in this class.
     */
    public static HashMap<String, MarkerBean> markersById;
    public static HashMap<String, PolygonBean> polygonsById;
    private transient long lastUpdate = 0;
    /**
     * When non-null, camera move events call fitBounds with it to pull the view back over this
     * area.
     */
    private transient LatLngBounds bounds;
    public static String MODE_TEXT = "TEXT";
    public static String MODE_CURRENT = "CURRENT";
    public static String MODE_MAP = "MAP";
    public static String MODE_GRID = "GRID";
    /**
     * createControls assigns "GRID", so the GRID branches there and in the map callback are the
     * ones taken; comparisons ignore case and, in createControls, surrounding spaces.
     */
    public String mode = "";
    /**
     * When true, a grid tap replaces selectedPoints at selectedIndex and clears the map instead of
     * building the plus-code selection.
     */
    public boolean pointSelectMode = false;
    /**
     * Shows the plus code of the last tapped cell; made visible only in GRID mode.
     */
    private transient TextView locationText;
    /**
     * The type ("polygon" or "marker") and map id of the last clicked overlay, written by
     * setOverlayInfo before a click event is dispatched.
     */
    private transient String overlayType = "";
    private transient String overlayValue = "";
    /**
     * Must be a valid index into selectedPoints whenever pointSelectMode is true; with the default
     * -1, List.set throws IndexOutOfBoundsException.
     */
    public int selectedIndex = -1;
    public List<LatLng> selectedPoints = new ArrayList<>();

    // Listen for layer clicks
    private void onPolygonClicked(Polygon polygon) {
        // XOR with 0xffffff inverts the red, green and blue bytes and keeps alpha, so each click
        // toggles the stroke: opaque green 0xFF00FF00 becomes 0xFFFF00FF, and a second click
        // restores it.
        polygon.setStrokeColor(polygon.getStrokeColor() ^ 0xffffff); // flip color
        // Optional: show info
        setOverlayInfo("polygon", polygon.getId());

        // The event bean carries the activity's control events and this control's form and control
        // ids; "MapControl" as button text lets the shared handler tell this source apart. The
        // activity must be a MainActivity or the cast fails.
        ValidationBean data = createValidationBean();
        data.setControlId(getControlId());
        data.setButtonText("MapControl");
        ControlEventHandler eventHandler = new ControlEventHandler();
        eventHandler.handleEvents(((MainActivity)activity).container, data);
    }

    // Listen for layer clicks
    private boolean onMarkerClicked(Marker marker) {
        // Only data markers pass this test: addMarkers tags them 1, 2, 3…, polygon label markers
        // carry negative tags and tap-selection markers have no tag. Returning true consumes the
        // click so the map skips its default info window and camera move; false keeps the default.
        if(marker.getTag()!=null && (int)marker.getTag()>0) {
            setOverlayInfo("marker", marker.getId());
            ValidationBean data = createValidationBean();
            data.setControlId(getControlId());
            data.setButtonText("MapControl");
            ControlEventHandler eventHandler = new ControlEventHandler();
            eventHandler.handleEvents(((MainActivity)activity).container, data);
            return true;
        }
        return false;
    }

    /**
     * Chooses an icon per MarkerBean, optionally replaces it with a text label, adds the marker
     * and registers it. Must run on the UI thread with a live map; nothing happens if setData has
     * not filled markerBeans.
     */
    public static void addMarkers(GoogleMap map, Context context) {
        // Add marker from coordinates list
        int idx = 1;
        if(markerBeans!=null) {
            for (MarkerBean markerBean : markerBeans) {
                // A record with both ids equal to "0" gets the project-specific or default
                // location icon, and its per-record icon and colour are not consulted.
                if (markerBean.getDATA_ID().equalsIgnoreCase("0") && markerBean.getFORM_ID().equalsIgnoreCase("0")) {
                    // For the project whose id is "201" every non-icon branch below uses the tree
                    // drawable scaled to 80 by 80 px, overriding any colour given in the record.
                    if(MainActivity.currentProject!=null && MainActivity.currentProject.getProjectId().equalsIgnoreCase("201")){
                        Bitmap customMarker = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_tree);
                        Bitmap icon = Bitmap.createScaledBitmap(customMarker, 80, 80, true);

// Apply in marker
                        BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(icon);
                        markerBean.getMarkerOptions().icon(markerIcon).title("" + markerBean.getINFO());
                    }else {
                        BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(defaultMarkerIcon);
                        markerBean.getMarkerOptions().icon(markerIcon).title("" + markerBean.getINFO());
                    }
                } else {
                    // A non-empty icon name is fetched as a bitmap from the server's file handler
                    // and stretched to 65 by 90 px; this takes priority over any marker colour.
                    if (!markerBean.getMarkerIcon().isEmpty()) {
                        AppPreferenceStore pref = new AppPreferenceStore(context);
                        Bitmap selectedMarkerImage = ImageLoader.loadBitmap(ServerConfig.baseUrl + "File_Handler?FILE=" + markerBean.getMarkerIcon(), pref);
                        selectedMarkerImage = Bitmap.createScaledBitmap(selectedMarkerImage, 65, 90, true);
                        BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(selectedMarkerImage);
                        markerBean.getMarkerOptions().icon(markerIcon).title("" + markerBean.getINFO());

                    } else if (markerBean.getMarkerColor().isEmpty()) {
                        // No icon and no colour gives the library's red default pin.
                        BitmapDescriptor markerIcon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
                        markerBean.getMarkerOptions().icon(markerIcon).title("" + markerBean.getINFO());
                    } else if (markerBean.getMarkerColor().contains("#")) {
                        if(MainActivity.currentProject!=null && MainActivity.currentProject.getProjectId().equalsIgnoreCase("201")){
                            Bitmap customMarker = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_tree);
                            Bitmap icon = Bitmap.createScaledBitmap(customMarker, 80, 80, true);

// Apply in marker
                            BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(icon);
                            markerBean.getMarkerOptions().icon(markerIcon).title("" + markerBean.getINFO());
                        }else {
                            BitmapDescriptor markerIcon =
                                    colorToMarkerIcon(Color.parseColor(markerBean.getMarkerColor()));
                            markerBean.getMarkerOptions().icon(markerIcon).title("" + markerBean.getINFO());
                        }
                    } else {
                        if(MainActivity.currentProject!=null && MainActivity.currentProject.getProjectId().equalsIgnoreCase("201")){
                            Bitmap customMarker = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_tree);
                            Bitmap icon = Bitmap.createScaledBitmap(customMarker, 80, 80, true);

// Apply in marker
                            BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(icon);
                            markerBean.getMarkerOptions().icon(markerIcon).title("" + markerBean.getINFO());
                        }else {
                            // Any other value is read as a hue in degrees, e.g. "210" gives a blue
                            // pin; the Maps library expects 0 to 360, and text that is not a
                            // number throws NumberFormatException.
                            BitmapDescriptor markerIcon = BitmapDescriptorFactory.defaultMarker(Float.parseFloat(markerBean.getMarkerColor()));
                            markerBean.getMarkerOptions().icon(markerIcon).title("" + markerBean.getINFO());
                        }
                    }
                }
                // A label record replaces whatever icon was chosen above with its INFO text
                // rendered to a bitmap; the anchor puts the bottom centre of that bitmap on the
                // coordinate.
                if (markerBean.getIsLabel()!=null && markerBean.getIsLabel().equalsIgnoreCase("Y")) {
                    // Inflate label view
                    View view = LayoutInflater.from(context).inflate(R.layout.custom_marker, null, false);
                    view.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    TextView tv = view.findViewById(R.id.text);
                    tv.setText("" + markerBean.getINFO());

// Convert View to Bitmap
                    IconGenerator iconGenerator = new IconGenerator(context);
                    // The transparent background keeps only the inflated view's own drawing in the
                    // icon.
                    iconGenerator.setBackground(PermissionChecker.getDrawable(context, R.color.transColor));
                    iconGenerator.setContentView(view);
                    Bitmap bmp = iconGenerator.makeIcon();

// Use this bitmap as the marker icon
                    markerBean.getMarkerOptions()
                            .icon(BitmapDescriptorFactory.fromBitmap(bmp))
                            .anchor(0.5f, 1f); // anchor bottom center
                }
                // Tags start at 1 and count up, so every data marker is positive and reaches
                // onMarkerClicked's event branch.
                Marker addMarker = map.addMarker(markerBean.getMarkerOptions());
                addMarker.setTag(idx);
                idx++;
                String markerId = addMarker.getId();
                if(markersById==null){
                    markersById = new HashMap<>();
                }
                markersById.put(markerId, markerBean);
            }
        }
    }


    /**
     * Adds each PolygonBean as a clickable polygon and, for label records, a text marker at its
     * centre, then pulls a far-out camera onto the first point. Runs before addMarkers in
     * drawOverlays.
     */
    public static void addPolygons(GoogleMap map, Context context) {
        if(polygonBeans!=null) {
            // Label markers count down from -1 so their tags never collide with the positive tags
            // of data markers and are ignored by onMarkerClicked.
            int idx = -1;
            for (PolygonBean polygonBean : polygonBeans) {
                Polygon addPolygon = map.addPolygon(polygonBean.getPolygonOptions()
                        .zIndex(polygonBean.getzIndex()));
                String layerId = addPolygon.getId();
                // The tag joins the bean's child control id and the map id, e.g. "12_pg3".
                addPolygon.setTag(polygonBean.getChildControlId() + "_" + layerId);
                if (polygonsById == null) {
                    polygonsById = new HashMap<>();
                }
                polygonsById.put(layerId, polygonBean);

                // Without this the polygon click listener that drawOverlays installs would never
                // fire for these shapes.
                addPolygon.setClickable(true);
                // Only fills the camera target when parseData found no marker location.
                if (firstPoint == null) {
                    firstPoint = polygonBean.getFirstLatLng();
                }
                if (polygonBean.getIsLabel()!=null && polygonBean.getIsLabel().equalsIgnoreCase("Y")) {
                    TextView view = new TextView(context);
                    if (polygonBean.getINFO() != null) {
                        view.setText(polygonBean.getINFO());
                    }

                    // The label text uses the boundary colour; a null or unparsable value is
                    // caught and the text falls back to white.
                    try {
                        int color = Color.parseColor(polygonBean.getBOUNDARY_COLOR());
                        view.setTextColor(color);
                    } catch (Exception e) {
                        int color = Color.parseColor("#FFFFFF");
                        view.setTextColor(color);
                    };
                    IconGenerator iconGenerator = new IconGenerator(context);
                    iconGenerator.setBackground(PermissionChecker.getDrawable(context, R.color.transColor));
                    iconGenerator.setContentView(view);
                    Bitmap icon = iconGenerator.makeIcon();
                    // The label's z-index is the polygon's plus 0.3 so it draws above its own
                    // polygon.
                    MarkerOptions markerOptions =  new MarkerOptions()
                            .position(polygonBean.getCenteroPointOfPolygon())
                            .icon(BitmapDescriptorFactory.fromBitmap(icon))
                            .anchor(0.5f, 1f)
                            .zIndex(polygonBean.getzIndex()+0.3f); // anchor bottom center
                    Marker addMarker = map.addMarker(markerOptions);

                    addMarker.setTag(idx);
                    idx--;
                }
            }
            // Zoom 7 or less counts as not yet focused; the camera then jumps to firstPoint at
            // zoom 13. A closer view is left alone, so redraws don't undo the user's position.
            float currentZoom = map.getCameraPosition().zoom;
            if (firstPoint != null && currentZoom <= 7) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(firstPoint, 13));
            }
        }
    }

    /**
     * Draws the drawable onto a new ARGB bitmap of its intrinsic size; the drawable must report a
     * positive width and height, or createBitmap throws.
     */
    public static Bitmap drawableToBitmap(Context context, int drawableId) {
        Drawable drawable = PermissionChecker.getDrawable(context, drawableId);
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Only the hue survives: "#FF0000" and "#800000" both give hue 0 and the same red pin, and
     * "#00FF00" gives hue 120.
     */
    public static BitmapDescriptor colorToMarkerIcon(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker(hsv[0]);
        return icon;
    }
	@Override
	public String createInputXml(MainActivity activity, ViewGroup compentLayout, int controlId)
		{
			// The view with id controlId must be a TextView; its text is HTML-escaped and appended to
			// both activity strings.
			TextView tv = (TextView)compentLayout.findViewById(controlId);
			// Both strings are appended to, not replaced, so each call adds one more parent entry
			// to what the activity already holds.
			activity.inputXml = activity.inputXml + "<Parent Control_Id=\""+controlId+"\" Value=\""+TextUtils.htmlEncode(tv.getText().toString())+"\" />";
			activity.lastSelectedValue = activity.lastSelectedValue+"<PARENTS><PARENT><ID>"+controlId+"</ID><VALUE>"+TextUtils.htmlEncode(tv.getText().toString())+"</VALUE><DATASOURCEID></DATASOURCEID></PARENT></PARENTS>";
			return activity.inputXml;
		}

	@Override
	public void createControls(final MainActivity activity, ControlBean controlBean, ViewGroup layoutLl, int x)
		{
		    // Stored before anything else because measureScreen and dpToPx read it.
		    this.activity = activity;
            // Static field written through the instance; the last control created sets it for all.
            this.defaultMarkerIcon = drawableToBitmap(activity, R.drawable.ic_my_location_24dp);
            StringUtils.process("70");

            // Screen height is needed below to size the map frame.
            measureScreen();

            mode = "GRID";

            LayoutInflater mInflater = LayoutInflater.from(activity);
            LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.layout_location, null);
            locationText = layout.findViewById(R.id.codePlusText);
            locationText.setVisibility(View.GONE);
            rootLayout = layout;
            // The tag, "layout" plus the control id, lets other code find this control's layout by
            // id.
            layout.setTag("layout"+controlBean.getControlId());
            View hlineView = layout.findViewById(R.id.horizontal_line_view);
            // Colours come from the current project when one is open, otherwise from the app
            // settings.
            if(MainActivity.currentProject!=null) {
                layout.setBackgroundColor(MainActivity.currentProject.getCntlBgColor());
                hlineView.setBackgroundColor(MainActivity.currentProject.getCntlBgStrokeColor());
            }else {
                layout.setBackgroundColor(MainActivity.appSettings.getCntlBgColor());
                hlineView.setBackgroundColor(MainActivity.appSettings.getCntlBgStrokeColor());
            }
            LinearLayout textModeLayout = (LinearLayout) layout.findViewById(R.id.textModeLayout);
            FrameLayout frameLayout = (FrameLayout) layout.findViewById(R.id.mapLayout);
            EditText latText = (EditText) layout.findViewById(R.id.txtLatiEditText);
            EditText longText = (EditText) layout.findViewById(R.id.txtLongEditText);
            ImageView markerView = (ImageView) layout.findViewById(R.id.mapMarker);
            TextView textView = (TextView) layout.findViewById(R.id.locationTextView);
            // The text view is tagged "location" plus the control id.
            textView.setTag("location"+getControlId());
            // The layout is only inflated, not measured, so this is normally 0 and the location
            // callback falls back to 35dp.
            int size = markerView.getWidth();
            // GRID shows the map without the fixed centre marker, shows the plus-code text and
            // starts an empty overlay list.
            if(mode.trim().equalsIgnoreCase(MODE_GRID)) {
                polygonOverlays =new ArrayList<>();
                textModeLayout.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                frameLayout.setVisibility(View.VISIBLE);
                markerView.setVisibility(View.GONE);
                locationText.setVisibility(View.VISIBLE);
                hasMap = true;
            } else if(mode.trim().equalsIgnoreCase(MODE_TEXT)){
                textModeLayout.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                frameLayout.setVisibility(View.GONE);
            } else if(mode.trim().equalsIgnoreCase(MODE_MAP)){
                textModeLayout.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                frameLayout.setVisibility(View.VISIBLE);
                markerView.setVisibility(View.VISIBLE);
                hasMap = true;
            } else if(mode.trim().equalsIgnoreCase(MODE_CURRENT)){
                textModeLayout.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                frameLayout.setVisibility(View.VISIBLE);
                markerView.setVisibility(View.GONE);
                hasMap = true;
                followLocation = true;
            }

            if(hasMap) {
                ViewGroup.LayoutParams mapParams = frameLayout.getLayoutParams();
                int mapHeightPx = 500;
                try {
                    // Example: a 2400 px tall screen at 50 percent gives 1200 px; any result of
                    // 100 px or less falls back to 500 px.
                    mapHeightPx = (int) (screenHeight * (mapHeightPercent / 100f));
                    if(mapHeightPx<=100){
                        mapHeightPx = 500;
                    }
                }catch (Exception e){

                }
                mapParams.height = mapHeightPx;
                frameLayout.setLayoutParams(mapParams);
                // Create the raw map fragment
                SupportMapFragment mapFragment =
                        SupportMapFragment.newInstance();

                // Get GoogleMap asynchronously
                mapFragment.getMapAsync(mapHandle -> {
                    // The map container's measured size is recorded when the handle arrives, and
                    // the handle is stored before setupMap so drawOverlays can use it.
                    View mapView = (FrameLayout) layout.findViewById(R.id.map_location);
                    mapWidth = mapView.getMeasuredWidth();
                    mapHeight = mapView.getMeasuredHeight();
                    map = mapHandle;
                    // GRID mode gets the tap-selection setup; the other modes get
                    // location-following listeners.
                    if (mode.trim().equalsIgnoreCase(MODE_GRID)) {
                        setupMap(mapHandle, activity, textView);
                    } else {
                        try {
                            // Throws SecurityException without location permission; the catch
                            // below then skips the map type, gestures and location listener, but
                            // the camera listeners after it are still registered.
                            mapHandle.setMyLocationEnabled(true);
                            // Map type 1 is the normal road map.
                            mapHandle.setMapType(1);
                            mapHandle.getUiSettings().setCompassEnabled(false);
                            mapHandle.getUiSettings().setScrollGesturesEnabled(true);
                            // First location → center camera and, when following, drop a marker
                            mapHandle.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                                @Override
                                public void onMyLocationChange(Location location) {
                                    // Only the first fix centres the map at zoom 17; later fixes
                                    // change nothing.
                                    if (!initialCentered) {
                                        initialCentered = true;
                                        mapHandle.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                                new LatLng(location.getLatitude(), location.getLongitude()), 17.0F));
                                        textView.setText("Location: " + location.getLatitude() + ", " + location.getLongitude());
                                        if (followLocation) {
                                            int markerSize = size;
                                            // A 0 width from the unmeasured marker view falls back
                                            // to 35dp, e.g. 105 px at densityDpi 480.
                                            if (markerSize == 0) {
                                                markerSize = dpToPx(35);
                                            }
                                            MarkerOptions markerOptions = new MarkerOptions();
                                            LatLng userLoc = new LatLng(location.getLatitude(), location.getLongitude());
                                            Bitmap original = drawableToBitmap(LocationMapControl.this.activity, R.drawable.select_marker);
                                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(original, markerSize, markerSize, false)));
                                            markerOptions.position(userLoc);
                                            mapHandle.addMarker(markerOptions);
                                            System.out.println("Location update 1");
                                            textView.setText("Location: " + userLoc.latitude + ", " + userLoc.longitude);
                                            mapHandle.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                                    new LatLng(location.getLatitude(), location.getLongitude()), 17.0F));
                                            // Turning the location layer off after placing the
                                            // marker stops further location callbacks, so the
                                            // marker stays where the first fix put it.
                                            mapHandle.setMyLocationEnabled(false);
                                            mapHandle.getUiSettings().setMyLocationButtonEnabled(false);
                                        }
                                    }
                                }
                            });
                        } catch (SecurityException e) {
                            ErrorLogger.log(e);
                        }
                        mapHandle.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                            @Override
                            public void onCameraMove() {
                                // When not following, the label tracks the camera centre as the
                                // user drags.
                                if (!followLocation) {
                                    LatLng target = mapHandle.getCameraPosition().target;
                                    System.out.println("Location update 2");
                                    textView.setText("Location: " + target.latitude + ", " + target.longitude);
                                }
                            }
                        });
                        mapHandle.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                            @Override
                            public void onCameraMoveStarted(int reason) {
                                // While the map moves, the form's scroll view is locked so the
                                // drag pans the map; the idle and cancel callbacks unlock it.
                                if (mapReady) {
                                    activity.getScrollView().setScrollingEnabled(false);
                                }
                            }
                        });
                        mapHandle.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                            @Override
                            public void onCameraIdle() {
                                activity.getScrollView().setScrollingEnabled(true);
                            }
                        });
                        mapHandle.setOnCameraMoveCanceledListener(new GoogleMap.OnCameraMoveCanceledListener() {
                            @Override
                            public void onCameraMoveCanceled() {
                                activity.getScrollView().setScrollingEnabled(true);
                            }
                        });
                        mapHandle.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                            @Override
                            public void onMapLoaded() {
                                // Marks the map loaded so camera move starts may lock form
                                // scrolling.
                                mapReady = true;
                            }
                        });
                    }
                });

                // Add fragment to container
                activity.getSupportFragmentManager()
                        .beginTransaction().replace(R.id.map_location, mapFragment).commit();
            }
			// The layout is added even when hidden, so viewVisible can show it later.
			layoutLl.addView(layout);
			// A visibility value of "N" hides the control from the start.
			if(controlBean.getVisibility().equalsIgnoreCase("N"))
				{
					layout.setVisibility(View.GONE);
				}
		}

	@Override
	public void populateControl(ViewGroup layoutLl, int x, ArrayList<LinkedHashMap<String, String>> data,
			MainActivity activity)
		{

		}

	@Override
	public String readControlValue(MainActivity activity, ViewGroup layoutLl, ControlBean control)
		{
			return null;
		}

	@Override
	public View createControl(Context context)
		{
			return null;
		}

	@Override
	public String getControlValue() {
        // The value is the closed corner list from getCoordinatesString, or an empty string with
        // fewer than four points.
        return getCoordinatesString();
    }

    private void onMapReady(GoogleMap mapHandle) {

    }

    /**
     * Polls every 2000 ms until the map handle exists, then draws. The Handler binds to the
     * calling thread's looper, so this must run on a looper thread such as the UI thread, and it
     * keeps retrying for as long as no map arrives.
     */
    private void scheduleDraw() {
        if (map != null) {
            drawOverlays();
        } else {
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                public void run() {
                    scheduleDraw();
                }
            };
            handler.postDelayed(r,2000);
        }
    }

    /**
     * Replaces the static marker and polygon data and draws it once the map is available.
     */
    public void setData(ArrayList<LinkedHashMap<String,ArrayList<String>>> data, String parentControlId) {
        // Loop over details
        parseData(data);
        scheduleDraw();
    }

    /**
     * Rebuilds the static marker and polygon lists from records that map field names to value
     * lists. A record can yield a marker, a polygon or both.
     */
    private void parseData(ArrayList<LinkedHashMap<String, ArrayList<String>>> apiData) {
        polygonBeans = new ArrayList<>();
        markerBeans = new ArrayList<>();
        firstPoint = null;
        ArrayList<MarkerBean> markerList = new ArrayList<>();
        ArrayList<PolygonBean> polygonList = new ArrayList<>();
        String FORM_ID= "";
        String DATA_ID= "";
        String INFO= "";
        String LOCATION= "";
        String AREA_COLOR= "";
        String BOUNDARY_COLOR= "";
        String POLYGON= "";
        int idx = 1;
        // The fields are reset for every record so a value from one record cannot leak into the
        // next.
        for(LinkedHashMap<String, ArrayList<String>> recordMap: apiData){
            FORM_ID= "";
            DATA_ID= "";
            INFO= "";
            LOCATION= "";
            AREA_COLOR= "";
            BOUNDARY_COLOR= "";
            POLYGON= "";

            for (Map.Entry<String, ArrayList<String>> entry : recordMap.entrySet()) {
                String key = entry.getKey();
                ArrayList<String> value = entry.getValue();
                // Only the first value of each field is used; an empty value list throws
                // IndexOutOfBoundsException.
                String singleVal = value.get(0);
                // Unknown keys are ignored, and both spellings of the colour keys are accepted.
                switch(key) {
                    case "LOCATION": {
                        LOCATION = singleVal;
                        break;
                    }
                    case "AREA_COLOUR":
                    case "AREA_COLOR": {
                        AREA_COLOR = singleVal;
                        break;
                    }
                    case "BOUNDARY_COLOUR":
                    case "BOUNDARY_COLOR": {
                        BOUNDARY_COLOR = singleVal;
                        break;
                    }
                    case "POLYGON": {
                        POLYGON = singleVal;
                        break;
                    }
                    case "FORM_ID": {
                        FORM_ID = singleVal;
                        break;
                    }
                    case "INFO": {
                        INFO = singleVal;
                        break;
                    }
                    case "DATA_ID": {
                        DATA_ID = singleVal;
                        break;
                    }

                }
            }
            // LOCATION is "lat,lng", e.g. "12.97,77.59" gives LatLng(12.97, 77.59). With fewer
            // than two parts the continue also skips this record's polygon; non-numeric parts
            // throw NumberFormatException.
            if(!LOCATION.isEmpty()) {
                String[] pts = LOCATION.split(",");
                if (pts.length < 2) continue;
                firstPoint = new LatLng(Double.parseDouble(pts[0]), Double.parseDouble(pts[1]));
                // The marker gets the record's area colour, an empty z-index, relation 0,
                // visibility on, visible zoom 1 and empty icon and colour arguments.
                MarkerBean markerBean = createMarkerBean(FORM_ID, DATA_ID, INFO, LOCATION, AREA_COLOR, "", 0, true, 1, "", "");
                markerList.add(markerBean);
            }
            if(!POLYGON.isEmpty()) {
                // idx counts polygons only, from 1, and is passed as the polygon's order.
                PolygonBean polygonBean = createPolygonBean(FORM_ID, DATA_ID, BOUNDARY_COLOR, AREA_COLOR, POLYGON, "", INFO, 0, true, idx, 1, "");
                polygonList.add(polygonBean);
                idx++;
            }

        }

        // Collected in local lists first, then copied into the static lists.
        markerBeans.addAll(markerList);
        polygonBeans.addAll(polygonList);
    }

    private MarkerBean createMarkerBean(String FORM_ID, String DATA_ID, String INFO, String LOCATION, String AREA_COLOR, String ZINDEX, int relation, boolean VISIBILITY, float visibleZoom,  String MARKER_ICON, String markerColor) {
        return new MarkerBean(FORM_ID, DATA_ID, INFO, LOCATION, AREA_COLOR, ZINDEX, relation, VISIBILITY, visibleZoom, MARKER_ICON, markerColor);
    }
    private PolygonBean createPolygonBean(String FORM_ID, String DATA_ID, String BOUNDARY_COLOR, String AREA_COLOR, String POLYGON, String ZINDEX, String INFO, int relation, boolean VISIBILITY, int order, float visibleZoom, String markerColor) {
        return new PolygonBean(FORM_ID, DATA_ID, BOUNDARY_COLOR, AREA_COLOR, POLYGON, ZINDEX, INFO, relation , VISIBILITY, order, visibleZoom, markerColor);
    }
    /**
     * Both values come from the activity's display metrics, so activity must already be set.
     */
    private void measureScreen() {
        screenWidth = ViewUtils.getDisplayMetrics(activity).widthPixels;
        screenHeight = ViewUtils.getDisplayMetrics(activity).heightPixels;
        System.out.println("Width = " + screenWidth);
        System.out.println("Height = " + screenHeight);
    }

    /**
     * Remembers which overlay was clicked last, before the click event is dispatched.
     */
    public void setOverlayInfo(String type, String val) {
        overlayValue = val;
        overlayType = type;
    }

    /**
     * Keeps the view over bounds: if the visible region lies entirely inside it nothing happens,
     * otherwise the camera recentres on its centre at the current zoom. bounds must be non-null;
     * both callers check.
     */
    public void fitBounds(GoogleMap map) {
        LatLngBounds currentBounds = map.getProjection().getVisibleRegion().latLngBounds;
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        // The builder from bounds's two corners produces the same box again.
        boundsBuilder.include(bounds.southwest);
        boundsBuilder.include(bounds.northeast);
        LatLngBounds movedBounds = boundsBuilder.build();
        // Check if moved bounds fits within current view
        if (movedBounds.contains(currentBounds.northeast) && movedBounds.contains(currentBounds.southwest)) {
            // ✅ Already within area — do nothing
            return;
        }else {
            // Keeping the zoom means only the centre changes, so a view larger than the box
            // recentres on every move.
            float currentZoom = map.getCameraPosition().zoom;
            CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), currentZoom);
            map.moveCamera(camera);
        }
        // ❌ Falls outside view → move camera to bounds with same zoom
    }

    /**
     * Adds the stored polygons, then the markers, and installs the click listeners. These replace
     * the empty polygon listener setupMap registers, since a GoogleMap holds one listener of each
     * type.
     */
    private void drawOverlays() {

        // Add polygon from coordinates list
        if(map!=null) {
            addPolygons(map, activity);
            addMarkers(map, activity);
            map.setOnPolygonClickListener(this::onPolygonClicked);
            map.setOnMarkerClickListener(this::onMarkerClicked);
        }
    }

    /**
     * Pushes text to the control named by the reference control id. A non-numeric or empty id is
     * swallowed and nothing is updated; only OtpTextControl and LabelControl targets are handled.
     */
    public void notifyReferenceControl(String referenceText){
        try{
            int controlId = Integer.parseInt(getREFRENCE_CONTROLS_ID());
            ControlBean cb =  ((MainActivity)activity).controlsById.get(controlId);
            if(cb instanceof OtpTextControl){
                ((OtpTextControl)cb).setDisplayText(referenceText);
            }else if(cb instanceof LabelControl){
                ((LabelControl)cb).setLabelText(referenceText);
            }
        }catch(NumberFormatException e){
            //Empty Catch
        }
    }

    /**
     * Computes the Open Location Code on a new thread per tap, then does all map and view work on
     * the UI thread. Each call starts its own thread, so rapid taps can finish out of order.
     */
    private void startPointLookup(GoogleMap map, double latitude, double longitude){
        Thread myThread = null;
        Runnable runnable= new Runnable() {
            public void run() {
                // The 11-character code's decoded cell gives the four corners used below.
                final OpenLocationCode result = new OpenLocationCode(latitude, longitude, defaultZoom);
                new OpenLocationCode(latitude, longitude, minZoom);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // In point-select mode the tap only replaces one stored point and clears
                        // the map; no overlays are redrawn here.
                        if(pointSelectMode){
                            LatLng pt = new LatLng(latitude, longitude);
                            selectedPoints.set(selectedIndex, pt);
                            map.clear();
                        }else {
                            TextView textView = new TextView(activity);
                            textView.setText("" + result.getCode());
                            textView.setTextColor(Color.parseColor("#FFFFFF")); // White text
                            textView.setBackgroundColor(Color.parseColor("#80000000")); // Transparent black background
                            textView.setPadding(2, 0, 2, 0); // Optional padding

                            // Convert View to Bitmap
                            IconGenerator iconGenerator = new IconGenerator(activity);
                            iconGenerator.setBackground(PermissionChecker.getDrawable(activity, R.color.transColor));
                            iconGenerator.setContentView(textView);
                            Bitmap customBitmap = iconGenerator.makeIcon();


                            // The plus code is shown in the control's text and pushed to the
                            // reference control.
                            locationText.setPadding(16, 0, 16, 0);
                            locationText.setText("" + result.getCode());
                            notifyReferenceControl("" + result.getCode());

                            // The decode gives the cell's edges; the corners are ordered clockwise
                            // from the north-west: top-left, top-right, bottom-right, bottom-left.
                            LatLng topLeft = new LatLng(result.decode().getNorthLatitude(), result.decode().getWestLongitude()); // Top-left
                            LatLng bottomRight = new LatLng(result.decode().getSouthLatitude(), result.decode().getEastLongitude()); // Bottom-right

                            LatLng bottomLeft = new LatLng(result.decode().getSouthLatitude(), result.decode().getWestLongitude()); // Bottom-left
                            LatLng topRight = new LatLng(result.decode().getNorthLatitude(), result.decode().getEastLongitude()); // Top-right

                            List<LatLng> latLngs = new ArrayList<>();
                            latLngs.add(topLeft); // Start
                            latLngs.add(topRight); // Top-right
                            latLngs.add(bottomRight); // Bottom-right
                            latLngs.add(bottomLeft); // Bottom-left

                            // 35dp, e.g. 105 px at densityDpi 480.
                            int size = dpToPx(35);
                            // Get original bitmap
                            Bitmap original = drawableToBitmap(activity, R.drawable.select_marker);

                            Bitmap scaled = Bitmap.createScaledBitmap(original, size, size, false);

                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(scaled));
                            // The marker and stored point are the cell's north-west corner, not
                            // the tap position, so two taps in the same cell give the same point.
                            markerOptions.position(topLeft);
                            markerOptions.draggable(true);

                            if (points == null) {
                                points = new ArrayList<LatLng>();
                            }
                            // Define the number of points to display
                            int maxPointsToShow = 3;

                            // Taps build a four-corner selection. Taps one to three each add a
                            // draggable marker, the fourth adds its point and draws the polygon
                            // through all four, and the fifth clears the list and the map without
                            // adding a point, then draws the data overlays again. After that the
                            // cycle starts again.
                            if (points.size() < maxPointsToShow) {
                                // Taps one to three add only a draggable marker carrying its
                                // coordinates as snippet.
                                points.add(topLeft);
                                Marker marker = map.addMarker(markerOptions);
                                marker.setDraggable(true);
                                marker.setSnippet("point : "+topLeft.toString());
                            } else if (points.size() == 3) {
                                // Store the polygon if needed
                                points.add(topLeft);
                                Marker marker = map.addMarker(markerOptions);
                                // The ring closes on its own, so the fourth point is not repeated.
                                currentPolygon = map.addPolygon(new PolygonOptions()
                                        .addAll(points)
                                        .strokeColor(Color.GREEN)
                                        .strokeWidth(5f)
                                        .zIndex(2f));
                            }else {
                                // After clearing, only the data overlays come back; the selection
                                // markers are gone.
                                points.clear();
                                map.clear();
                                drawOverlays();
                            }
                        }
                    }
                });
            }
        };
        myThread = new Thread(runnable);
        myThread.start();
    }



    @Override
    public void viewInvisible()
    {
        // Needs createControls to have set rootLayout.
        rootLayout.setVisibility(View.GONE);
    }

    @Override
    public void viewVisible()
    {
        rootLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Returns the most accurate last known fix among enabled providers, e.g. a 5 m gps fix beats a
     * 30 m network fix. Without either location permission it toasts and returns null; with no
     * enabled provider it returns null silently.
     */
    private Location findBestLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location bestResult = null;

        List<String> matchingProviders = locationManager.getProviders(true);
        for (String provider : matchingProviders) {
            if (PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context.getApplicationContext(), "Permission not granted", Toast.LENGTH_SHORT).show();
                return bestResult;
            }

            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (bestResult == null || location.getAccuracy() < bestResult.getAccuracy())) {
                bestResult = location;
            }
        }

        return bestResult;
    }

    /**
     * This uses the logical density (densityDpi / 160). At densityDpi 480, 35dp
     * becomes 105 px.
     */
    private int dpToPx(int dp) {
        // Get the resources of the Activity to access screen density
        float density = activity.getResources().getDisplayMetrics().densityDpi / 160f;
        // Convert dp to pixels
        return Math.round(dp * density);
    }

    @Override
    public boolean isMandatoryValid(){
        return false;
    }

    /**
     * Each click event bean carries the activity's control event list, the activity as context and
     * this control's form id.
     */
    private ValidationBean createValidationBean()
    {
        ValidationBean vb = new ValidationBean();
        vb.setBeanEventArrayList(((MainActivity) activity).controlEvents);
        vb.setContext((MainActivity)activity);
        vb.setFormId(getFormId());
        return vb;
    }

    /**
     * Needs four or more points; each is written as "lng,lat,0 " and the first point is appended
     * again without altitude to close the ring. Example: (1.0,2.0), (3.0,4.0), (5.0,6.0),
     * (7.0,8.0) as lat,lng give "2.0,1.0,0 4.0,3.0,0 6.0,5.0,0 8.0,7.0,0 2.0,1.0".
     */
    private String getCoordinatesString() {
        String pts = "";
        if (points != null && points.size() > 3) {
            for (LatLng p : points) {
                pts = pts.concat(String.valueOf(p.longitude))
                        .concat(",")
                        .concat(String.valueOf(p.latitude))
                        .concat(",").concat("0 ");
            }
        }
        if (!pts.equalsIgnoreCase("")) {
            pts = pts.concat(String.valueOf(points.get(0).longitude))
                    .concat(",")
                    .concat(String.valueOf(points.get(0).latitude));
        }
        return pts;
    }

    private void setupMap(GoogleMap mp, MainActivity mainActivity, TextView label) {
        // Enabling the location layer is guarded on its own, so a SecurityException there still
        // leaves the click and camera listeners below registered.
        try {
            mp.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        try {
            // Normal map type; compass, location button, indoor picker and toolbar are hidden, and
            // scroll gestures stay on.
            mp.setMapType(1);
            mp.getUiSettings().setCompassEnabled(false);
            mp.getUiSettings().setScrollGesturesEnabled(true);
            mp.getUiSettings().setMyLocationButtonEnabled(false);
            mp.getUiSettings().setIndoorLevelPickerEnabled(false);
            mp.getUiSettings().setMapToolbarEnabled(false);
            // The handle is stored again here so scheduleDraw and drawOverlays can find it.
            this.map = mp;

            // Map click → add marker
            mp.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // A tap counts as a selection only in GRID mode at zoom 20 or more; any other
                    // tap zooms to the device's location at 20 so the next tap can select.
                    if (mode.equalsIgnoreCase(MODE_GRID) && mp.getCameraPosition().zoom >= 20) {
                        try {
                            // The previous selection polygon and marker are removed before the new
                            // tap is handled.
                            if (currentPolygon != null) {
                                currentPolygon.remove(); // Removes from map
                            }
                            if (currentMarker != null) {
                                currentMarker.remove(); // Removes from map
                            }
                            System.out.println("Location update 3");
                            label.setText("Location: " + latLng.latitude + ", " + latLng.longitude);
                            // When this first-tap centring runs, it moves the camera to zoom 17,
                            // so the next tap falls below 20 and zooms in instead of selecting.
                            if(!initialCentered) {
                                initialCentered = true;
                                CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(latLng, 17.0f);
                                mp.moveCamera(camera);
                                label.setText("Location: " + latLng.latitude + ", " + latLng.longitude);
                                // followLocation is set only in the CURRENT branch, so in GRID
                                // mode this block is skipped.
                                if (followLocation) {
                                    int size = dpToPx(35);
                                    MarkerOptions markerOptions = new MarkerOptions();
                                    Bitmap original = drawableToBitmap(activity, R.drawable.select_marker);
                                    Bitmap scaled = Bitmap.createScaledBitmap(original, size, size, false);
                                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(scaled));
                                    markerOptions.position(latLng);
                                    mp.addMarker(markerOptions);
                                    System.out.println("Location update 1");
                                    label.setText("Location: " + latLng.latitude + ", " + latLng.longitude);
                                    mp.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17.0F));
                                    mp.setMyLocationEnabled(false);
                                    mp.getUiSettings().setMyLocationButtonEnabled(false);
                                }
                            }
                            // The tap is still turned into a cell, whether or not the camera was
                            // just centred.
                            startPointLookup(mp, latLng.latitude, latLng.longitude);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else {
                        // The map's own location is used first, then the best last known provider
                        // fix; with neither, the tap does nothing.
                        if (mp.getMyLocation() != null) {
                            CameraUpdate camera =  CameraUpdateFactory.newLatLngZoom(new LatLng(mp.getMyLocation().getLatitude(),
                                    mp.getMyLocation().getLongitude()), 20.0f);
                            mp.animateCamera(camera);
                        } else {
                            Location loc = findBestLocation(mainActivity);
                            if (loc != null) {
                                CameraUpdate camera =  CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(),
                                        loc.getLongitude()), 20.0f);
                                mp.animateCamera(camera);
                            }
                        }
                    }
                }
            });

            // Map loaded
            mp.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    mapReady = true;
                }
            });

            // First location → auto focus
            mp.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location l) {
                    // The first fix animates to zoom 20, high enough that the next tap selects a
                    // cell.
                    if (!initialCentered) {
                        initialCentered = true;
                        CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(new LatLng(l.getLatitude(), l.getLongitude()), 20.0f);
                        mp.animateCamera(camera);
                    }
                }
            });

            mp.setOnPolygonClickListener(new GoogleMap.OnPolygonClickListener() {
                @Override
                public void onPolygonClick(Polygon polygon) {
                }
            });

            // Idle unlocks the form's scrolling again after a map drag.
            mp.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    mainActivity.getScrollView().setScrollingEnabled(true);
                    float zoom = mp.getCameraPosition().zoom;
                    if (zoom> 18.1) {
                        try {
                            int ss = polygonOverlays.size();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            mp.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                @Override
                public void onCameraMoveStarted(int reason) {
                    // Scrolling is locked only after the map has loaded, and bounds, when set,
                    // pulls the view back.
                    if (mapReady) {
                        mainActivity.getScrollView().setScrollingEnabled(false);
                    }
                    if (bounds != null) {
                        fitBounds(mp);
                    }
                }
            });

            mp.setOnCameraMoveCanceledListener(new GoogleMap.OnCameraMoveCanceledListener() {
                @Override
                public void onCameraMoveCanceled() {
                    mainActivity.getScrollView().setScrollingEnabled(true);
                }
            });

            mp.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                @Override
                public void onCameraMove() {
                    onMapReady(mp);
                    // While the camera moves, the label drops its coordinates; they are shown
                    // again only after a tap.
                    label.setText("Location: ");
                    if (bounds != null) {
                        fitBounds(mp);
                    }
                }
            });

        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
	}
