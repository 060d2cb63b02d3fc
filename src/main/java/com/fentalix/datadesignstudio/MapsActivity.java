/*
 * Shows a map of polygons and markers drawn by MapControl and hands the user's choice of polygon
 * or marker id back to the caller as an activity result. When a topic is supplied, it also
 * subscribes to that topic and moves one marker per vehicle as JSON messages arrive. Start-up runs
 * in a set order: onCreate reads the intent extras, binds LocationUpdateService and requests the
 * map. onMapReady then calls setupMap, which installs the click listeners and subscribes only if a
 * location permission is granted. The service observer and the "locationBroadcaste" receiver keep
 * currentLocation and the device markers up to date. Marker taps can start DirectionsDownloadTask,
 * which chains into PathDrawTask to draw a route, or VehicleDetailsTask, which shows details in a
 * bottom sheet.
 */
package com.fentalix.datadesignstudio;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolylineOptions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.fentalix.ATTENDANCE.R;
import com.fentalix.backgroundservice.LocationUpdateService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MqttMessage;
import unnamed.ErrorLogger;
import unnamed.AppLogger;
import unnamed.MapControl;
import unnamed.SyncRepository;
import unnamed.BaseActivity;
import unnamed.LocalSubscriber;
import unnamed.LocalSubscriberFactory;
import unnamed.DirectionsJsonParser;
import unnamed.PermissionChecker;
import unnamed.MqttMessageListener;
import dmax.dialog.SpotsDialog;
import unnamed.ServerConfig;

/**
 * Implements OnMapReadyCallback so getMapAsync(this) delivers the map to onMapReady, and
 * MqttMessageListener so subscribe(topic, this) routes incoming payloads to onMessageReceived.
 */
public class MapsActivity  extends BaseActivity implements OnMapReadyCallback, MqttMessageListener  {
    /**
     * Read from the "startActivity" extra. In the dialog installed by setMarkerClickListener,
     * false makes btnOne return the marker id and true makes it request vehicle details.
     */
    public  boolean startActivityMode;
    /**
     * Id of the marker tapped once in two-tap selection mode; an empty string means nothing is
     * selected yet, and a second tap on the same id finishes with that id.
     */
    public String selectedMarkerId = "";

    /**
     * Keyed by the VEHICLE_ID of each message, except key 0, which the location observer uses for
     * the device marker. Created lazily in subscribeToTopic or onServiceConnected, whichever runs
     * first.
     */
    public Map<Integer, Marker> markers;
    public  LocationUpdateService locationService;

    /**
     * Written by the location service observer and read by tap handlers; volatile makes each new
     * value visible across threads. It stays null until the service reports a first location.
     */
    public volatile Location currentLocation;

    /**
     * Built by LocalSubscriberFactory in onCreate. It stays null if the intent had no extras; in
     * that case topic is empty, so neither subscribe nor disconnect is reached.
     */
    public LocalSubscriber messagingClient ;
    /**
     * An empty topic means selection mode, where taps return marker ids. A non-empty topic enables
     * the live vehicle subscription and the details requests.
     */
    public String topic = "" ;
    public HashMap<Integer, JSONObject> vehicleData;
    /**
     * One dialog is shared by every marker tap in setMarkerClickListener. Its content view is
     * replaced on each tap, and it is closed by its buttons or cancelled when a directions
     * download finishes.
     */
    public  Dialog infoWindowDialog;



    //map and driving directions (pathway)
    public GoogleMap googleMap;
    /**
     * Created by the first PathDrawTask that gets a result and then reused, with its points
     * replaced on each later run.
     */
    public PolylineOptions pathLine = null;

    //marker to show Current location
    public Marker myLocationMarker;

    /**
     * Request template whose LOCATION="" and YValue="" attributes are filled by plain string
     * replacement before it is sent through VehicleDetailsTask.
     */
    public String formXml = "";
    /**
     * Passed to SyncRepository together with the filled request.
     */
    public String formId = "";
    /**
     * When true, marker taps open the custom info dialog offering directions instead of the
     * two-tap selection handler.
     */
    public boolean showPathOption = false;
    public  transient  RecyclerView recyclerView ;
    /**
     * Passed to LocalSubscriberFactory.create to choose the messaging client.
     */
    public  String brokerName = "VerneMq";



    /**
     * The layout must be set before the findViewById calls below. The fragment lookup must happen
     * after setContentView, because the map fragment comes from that layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_maps);
        // Created before the map exists, so setMarkerClickListener and DirectionsDownloadTask can
        // always use it without a null check.
        infoWindowDialog  = new Dialog(MapsActivity.this);

        Bundle extras = getIntent().getExtras();
        recyclerView = (RecyclerView)findViewById(R.id.childRecyclerView);
        // getExtras() returns null when the intent carries no extras, so the first getBoolean
        // throws NullPointerException. The catch then leaves every field at its default: topic
        // empty, both modes false and messagingClient null.
        try{
            startActivityMode = extras.getBoolean("startActivity", false);
            topic = extras.getString("TOPIC", "");

            formXml    = extras.getString("xml", "");
            formId     = extras.getString("formId", "");
            showPathOption = extras.getBoolean("showPathOption", false);
            messagingClient = LocalSubscriberFactory.create(MapsActivity.this, brokerName);
        }
        catch(NullPointerException  npe){
            ErrorLogger.log(npe);
        }


       SupportMapFragment  mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
       // Asynchronous: onMapReady sets googleMap later, and until then googleMap is null.
       mapFragment.getMapAsync(this);


       // The binding starts here, but onServiceConnected arrives later, so locationService is null
       // at first.
       bindLocationService();


        LinearLayout childLayout = (LinearLayout) findViewById(R.id.childViewLayout);
        CardView backCardView = (CardView) findViewById(R.id.backCardView);

        // The child list is built only when MapControl has child controls; onMapReady applies the
        // same test before handing over the map.
        if (MapControl.instance.getChildControl() != null && MapControl.instance.getChildControl().size() > 0){
            MapControl.instance.setupChildList(childLayout,backCardView, recyclerView );
        }
    }

    @Override
    public void onBackPressed() {
        // Cancelling with an empty intent lets the caller tell a back press apart from the
        // RESULT_OK selections made elsewhere in this class.
        Intent returnIntent = new Intent();
        if (markers != null) {
            markers.clear();
        }
        setResult(Activity.RESULT_CANCELED, returnIntent);
        finish();
    }


    /**
     * Registered in onResume and unregistered in onStop. The "loc" extra is a "lat,lng" string,
     * and the marker change is applied through runOnUiThread.
     */
    public  BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context,final Intent intent) {
            // update GUI with new coordinates
            runOnUiThread(() -> {
                    String  strLocation = intent.getStringExtra("loc");
                    updateCurrentLocationMarker(strLocation);
            });
        }
    };



    //*********************************Subscription*************************************************************

    public final void subscribeToTopic(String topic) {
        // With an empty topic nothing happens, so selection mode never shows the connecting
        // snackbar. vehicleData is reset on every call.
        if (!topic.equals("")) {
            vehicleData = new HashMap<>();

            if (markers == null) {
                markers = new HashMap<>();
            }

            // This clears only the id-to-marker table; markers already on the map stay drawn, but
            // later updates will create new ones.
            if (markers != null && markers.size() > 0) {
                markers.clear();
            }

            showSnackbar("CONNECTING ...");
            try {
                // Any failure while subscribing is logged after the snackbar has already been
                // shown. Messages that do arrive reach onMessageReceived.
                messagingClient.subscribe(topic, this);
            }
            catch (Exception ex) {
                AppLogger.error("Send location Error ", ex);
            }
        }
    }


    /**
     * Attaches to the window's root view and moves the bar to the top of the screen by setting
     * gravity on its layout params.
     */
    public void showSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_LONG);
        ViewGroup.LayoutParams params = snackbar.getView().getLayoutParams();
        // The params type depends on the parent the Snackbar found; the else branch treats them as
        // FrameLayout params.
        if(params instanceof CoordinatorLayout.LayoutParams) {
            ((CoordinatorLayout.LayoutParams) params).gravity = Gravity.TOP;
        } else {
            ((FrameLayout.LayoutParams) params).gravity = Gravity.TOP;
        }
        snackbar.getView().setLayoutParams(params);
        snackbar.show();
    }

    /**
     * The payload is decoded as UTF-8 and parsed as JSON, and its VEHICLE_ID picks the marker. For
     * example, {"VEHICLE_ID":7,...} updates markers key 7. Malformed JSON or a missing VEHICLE_ID
     * is logged and the message dropped.
     */
    @Override
    public void onMessageReceived(MqttMessage mqttMessage) {
        try {
            String data = new String(mqttMessage.getMessage().getPayload(), "UTF-8");
            JSONObject vehicleParams = new JSONObject(data);
            int vechelType = vehicleParams.getInt("VEHICLE_ID");
            postVehicleUpdate(vechelType, vehicleParams);
        }
        catch (UnsupportedEncodingException e) {
            // Invalid byte array
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unregisterReceiver in onStop, so broadcasts are handled only while the
        // screen is visible.
        registerReceiver(locationReceiver,new IntentFilter("locationBroadcaste"));
    }


    @Override
    public void onStop() {
        super.onStop();
        // The catch absorbs the exception thrown when the receiver is not currently registered.
        try {
            if (locationReceiver != null) {
                unregisterReceiver(locationReceiver);
            }
        }
        catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disconnects under the same condition that led setupMap to subscribe, a non-empty topic.
        if (!topic.equals("")) {
            messagingClient.disconnect();
        }

        if (markers != null) {
            markers.clear();
        }

        if (vehicleData != null) {
            vehicleData.clear();
        }

        // The service outlives this screen, so the observer is removed and the binding made in
        // onCreate released.
        if (locationService != null) {
            // The observer holds a reference to this activity, so it is removed from the service's
            // observable before the binding is released.
            locationService.getLocationObservable().deleteObserver(locationObserver);
        }
        // Releases the binding made by bindLocationService in onCreate.
        unbindService(serviceConnection);
        if (googleMap != null) {
            googleMap.clear();
        }
        Runtime.getRuntime().gc();
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {

        // The map must be stored first, because setupMap and every listener it installs use
        // this.googleMap.
        this.googleMap = googleMap;
         if (MapControl.instance.getChildControl() != null && MapControl.instance.getChildControl().size() > 0 ){

            MapControl.instance.setMap(this.googleMap) ;
        }
        setupMap();
    }


    /**
     * Draws MapControl's polygons and markers, then installs the click listeners. Only after the
     * permission check does it enable the my-location UI and subscribe to the topic.
     */
    public final void setupMap() {

        MapControl.drawPolygons(googleMap, this);
        MapControl.drawMarkers(googleMap, this);

        if (MapControl.instance.childCount() == 0){
            // A polygon tap ends the activity with that polygon's id, but only when there are no
            // child controls.
            googleMap.setOnPolygonClickListener(this::returnPolygonResult);
        }

        // Exactly one marker listener is installed: the two-tap selector, or the custom dialog
        // when paths are offered.
        if (!showPathOption) {
            googleMap.setOnMarkerClickListener(this::onMarkerClicked);
        }
        else {
            setMarkerClickListener();
        }


        googleMap.setOnInfoWindowClickListener(this::onInfoWindowClicked);

        // Returns early only when both fine and coarse location are denied; either one granted is
        // enough to go on. On an early return the topic is never subscribed.
        if (PermissionChecker.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && PermissionChecker.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                ) {
            return;
        }

        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        googleMap.getUiSettings().setCompassEnabled(true);
        googleMap.getUiSettings().setRotateGesturesEnabled(true);
        googleMap.getUiSettings().setMapToolbarEnabled(true);

        // Subscribing here, after the map exists, means vehicle updates always have a googleMap to
        // draw on.
        subscribeToTopic(this.topic);


    }

    private void returnPolygonResult(Polygon mapPolygon){
        // XOR with 0x00ffffff inverts the RGB channels and keeps alpha. For example, 0x80FF0000
        // (half-transparent red) becomes 0x8000FFFF (half-transparent cyan).
        int color=mapPolygon.getFillColor() ^ 0x00ffffff;
        mapPolygon.setFillColor(color);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("polygonId", mapPolygon.getId());
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    //***********************  INFO WINDOW onCLick Listeners  ***********************************************************************
    private  boolean onMarkerClicked(Marker marker){

        String  markerId;

        // With a live topic, the first tap only swaps in the dialog listener; that dialog appears
        // from the next tap on.
        if(!topic.equals("")){
            setMarkerClickListener();
        }
        else if((marker.getTitle() != null ) && (marker.getTitle().equals("Current Location"))){
                //means this is "current location" marker so do nothing.

        }
        else if (selectedMarkerId.equals(marker.getId())) {
            Intent returnIntent = new Intent();

            markerId = marker.getId();

            returnIntent.putExtra("markerId", markerId);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        } else {
            selectedMarkerId = marker.getId();
            if(showPathOption){
                setMarkerClickListener();
                }
             else {
                marker.showInfoWindow();
            }
        }
        // Returning true consumes the tap, so the map neither recentres nor opens the info window
        // on its own.
        return true;
    }



    /**
     * In selection mode an info-window tap returns the marker id, except for "Current Location".
     * With a topic, it sends a details request for the vehicle instead.
     */
    private void onInfoWindowClicked(Marker marker) {

        StringBuilder builder;

        if (topic.equals("")) {

        if(showPathOption){
            setMarkerClickListener();
        }
        else if(marker.getTitle().equals("Current Location")){
            //means this is "current location" marker so do nothing.
        }
        else{
            Intent returnIntent = new Intent();
            String markerId = marker.getId();
            returnIntent.putExtra("markerId", markerId );
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
        }  else if(!marker.getTitle().equals("Current Location")){

            builder = new StringBuilder(formXml);
            // Fills the template from currentLocation and the marker tag. For example, location
            // 12.5, 77.25 and tag 7 produce LOCATION="12.5:77.25" and YValue="7". currentLocation
            // must already have been set by the observer.
            String requestXml = builder.toString().replace("LOCATION=\"\"","LOCATION=\"" + currentLocation.getLatitude() + ":" + currentLocation.getLongitude() +"\""  );
            requestXml = requestXml.replace("YValue=\"\"","YValue=\"" + marker.getTag() +"\"");
            new VehicleDetailsTask().execute( requestXml , formId );
        }
    }


    //*****************  HTTP REQUEST : GET DIRECTIONS  ***************************************************************************************
    public class DirectionsDownloadTask extends AsyncTask<String, Void, String> {

        public final AlertDialog progressDialog = new SpotsDialog(MapsActivity.this ,R.style.Custom );
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                // The no-title feature has to be requested before show(). Any failure is only
                // logged, and the download still runs.
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                progressDialog.show();
            }
            catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
        @Override
        public String doInBackground(String... url) {
            // Returns an empty string when the download fails. PathDrawTask then cannot parse ""
            // as JSON, returns null routes and shows "Unable to Draw Path Line".
            String data = "";
            try {
                data = downloadUrl(url[0]);
            } catch (Exception e) {

            }
            return data;

        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            PathDrawTask downloadTask = new PathDrawTask();
            // Draw path  lines on the map
            downloadTask.execute(result);

            // Closes the marker dialog whose directions button started this task.
            if (infoWindowDialog.isShowing()) {
                infoWindowDialog.cancel();
            }

            try {
                progressDialog.dismiss();
            } catch (Exception ex) {

            }
        }
    }


    /**
     * Parses the directions response and draws the path line (Asynchronous)
     */
    public class PathDrawTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {


        @Override
        public List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;

            try {
                jObject = new JSONObject(jsonData[0]);
                DirectionsJsonParser parser = new DirectionsJsonParser();

                // Any parse failure is logged and leaves routes null, which onPostExecute reports
                // with a snackbar.
                routes = parser.parse(jObject);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }

            return routes;
        }

        @Override
        public void onPostExecute(List<List<HashMap<String, String>>> result) {
            MarkerOptions markerOptions = new MarkerOptions();

            if (result != null) {
                for (int i = 0; i < result.size(); i++) {
                    ArrayList<LatLng> points = new ArrayList<LatLng>();

                    // The same options object is reused on later runs instead of being built anew
                    // each time.
                    if (pathLine == null) {
                        pathLine = new PolylineOptions();
                    }

                    List<HashMap<String, String>> path = result.get(i);

                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);

                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));

                        LatLng position = new LatLng(lat, lng);
                        points.add(position);
                    }

                    // Empties the points before this route's are added, so when several routes
                    // come back, only the last one's points remain.
                    if (pathLine.getPoints().size() > 0) {
                        pathLine.getPoints().clear();
                    }
                    pathLine.addAll(points);
                    // Width 15 in screen pixels, red, and geodesic, so long segments follow the
                    // earth's curvature.
                    pathLine.width(15);
                    pathLine.color(Color.RED);

                    pathLine.geodesic(true);
                    pathLine.clickable(true);
                }
            } else {
                showSnackbar("Unable to Draw Path Line");
            }
            // pathLine is non-null even after a failed parse if an earlier run created it, in
            // which case the earlier route's points are added again. The dialog listener is also
            // reinstalled here.
            if (pathLine != null) {
                setMarkerClickListener();
                MapsActivity.this.googleMap.addPolyline( pathLine);
            }
        }

    }


    /**
     * Downloads the vehicle details and shows them in a bottom sheet
     */
    public class VehicleDetailsTask extends AsyncTask<String, Void, String> {

         /**
          * Nested as sequence, then table name, then rows; each row maps a column label to its
          * list of values.
          */
         public  LinkedHashMap<Integer, LinkedHashMap<String,ArrayList<LinkedHashMap<String,ArrayList<String>>>>> formData;
         public final AlertDialog progressDialog = new SpotsDialog(MapsActivity.this ,R.style.Custom );


        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                progressDialog.show();
            }
            catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        // Downloading  data in one non-ui thread
        @Override
        public String doInBackground(String... url) {
            // The returned string is always the request itself. onPostExecute decides success only
            // from whether formData was filled.
            String data= url[0];
            String formId = url[1];

            try {
                SyncRepository syncRepository = new SyncRepository(MapsActivity.this, formId);

                try{
                    // A failure here is swallowed and leaves formData null.
                    formData = syncRepository.getRelationalDataJson(url[0]);
                }
                catch(Exception e){

                }
                data = url[0];
            } catch (Exception e) { }
            return data;
        }

        // Executing result in ui  thread
        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                this.progressDialog.dismiss();
            } catch (Exception ex) {
            }

            LinkedHashMap<String, String> vehicleFields  = new LinkedHashMap<String, String>();

            // A null formData, from any download or parse failure, leads to the snackbar "Unable
            // to Download Data."
            if(formData != null) {

                // Flattens every row of every table into one map from label to value. Underscores
                // become spaces, so "VEHICLE_NO" is looked up as "VEHICLE NO".
                for( int sequence: formData.keySet()) {

                    LinkedHashMap<String,ArrayList<LinkedHashMap<String,ArrayList<String>>>> tableRows = formData.get(sequence);

                    for(String tableName: tableRows.keySet()) {
                        ArrayList<LinkedHashMap<String,ArrayList<String>>> rowDetails = tableRows.get(tableName);

                        for(LinkedHashMap<String,ArrayList<String>> fColumns: rowDetails ){

                            for(String fShortLabel: fColumns.keySet()){
                                ArrayList<String> fRelValue = fColumns.get(fShortLabel);

                                String label = fShortLabel.replace("_",  " ");
                                // Only the first value of each column is kept, and a later row
                                // with the same label overwrites an earlier one.
                                vehicleFields.put(label , fRelValue.get(0));
                            }
                        }
                    }
                }

                com.google.android.material.bottomsheet.BottomSheetDialog bottomSheetDialog = new com.google.android.material.bottomsheet.BottomSheetDialog(MapsActivity.this);
                LayoutInflater factory = (LayoutInflater) MapsActivity.this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View sheetView = factory.inflate(R.layout.bottom_sheet, null);
                TextView textView = sheetView.findViewById(R.id.vNo);
                Button callBtn = sheetView.findViewById(R.id.callBtn);
                Button cancelBtn = sheetView.findViewById(R.id.okBtn);
                // A label absent from the response shows as the text "null", through string
                // concatenation.
                String vehicleData = "VEHICLE NO = " + vehicleFields.get("VEHICLE NO");
                vehicleData = vehicleData + "\n" + "VEHICLE DESCRIPTION = " + vehicleFields.get("VEHICLE DESCRIPTION");
                vehicleData = vehicleData + "\n" + "NAME = " + vehicleFields.get("NAME");

                String strMobile = vehicleFields.get("MOBILE NO");
                vehicleData = vehicleData + "\n" + "MOBILE NO" + " - " + strMobile;
                textView.setText(vehicleData);

                callBtn.setTag("CALL " + strMobile);
                callBtn.setTag(strMobile);
                callBtn.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // ACTION_CALL needs the CALL_PHONE permission; without it, the tap does
                        // nothing. NEW_TASK is required because the call is started from the
                        // application context rather than an activity.
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        String  strMobile = v.getTag() != null ? v.getTag().toString() : null;
                        if(strMobile!= null){

                            intent.setData(Uri.parse("tel:" + strMobile));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            if(PermissionChecker.checkSelfPermission(MapsActivity.this.getApplicationContext(), Manifest.permission.CALL_PHONE)==PackageManager.PERMISSION_GRANTED) {
                                MapsActivity.this.getApplicationContext().startActivity(intent);
                            }
                        }
                        else{
                            // Reached when no MOBILE NO value was found, because the tag is then
                            // null.
                            Toast toast = Toast.makeText( MapsActivity.this.getApplicationContext()  ,"Mobile/Phone No not available" , Toast.LENGTH_LONG);
                            toast.show();
                        }

                    }
                });



                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheetDialog.cancel();
                    }
                });


                bottomSheetDialog.setContentView(sheetView);
                bottomSheetDialog.show();

            }


            else{
                String strMsg = "Unable to Download Data." ;
                showSnackbar(strMsg);
            }
        }
    }


    /**
     * Replaces the map's marker listener. Each tap shows a toast and loads custom_infowindow into
     * the shared dialog. btnOne selects the marker or requests its details, and btnTwo requests
     * driving directions from currentLocation to the marker. googleMap must already be set.
     */
    public final void setMarkerClickListener(){
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Toast toast = Toast.makeText(MapsActivity.this, "Marker position   Clicked", Toast.LENGTH_SHORT);
                toast.show();


                // Resetting the content view on every tap gives fresh buttons, so listeners bound
                // to a previous marker are not reused.
                MapsActivity.this.infoWindowDialog.setContentView(R.layout.custom_infowindow);

                Button btnTwo = (Button) MapsActivity.this.infoWindowDialog.findViewById(R.id.btnTwo);

                final Button btnOne = (Button) MapsActivity.this.infoWindowDialog.findViewById(R.id.btnOne);
                btnOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        StringBuilder builder;

                        // When not started in details mode, btnOne returns the marker id as the
                        // result. Otherwise it builds the same details request as
                        // onInfoWindowClicked.
                        if (!startActivityMode) {

                            if(!marker.getTitle().equals("Current Location")){
                                Intent returnIntent = new Intent();
                                String markerId = marker.getId();
                                returnIntent.putExtra("markerId", markerId);
                                setResult(Activity.RESULT_OK, returnIntent);
                                finish();
                            }

                        }
                        else if(!marker.getTitle().equals("Current Location")){
                            builder = new StringBuilder(MapsActivity.this.formXml);
                            String requestXml = builder.toString().replace("LOCATION=\"\"","LOCATION=\"" + currentLocation.getLatitude() + ":" + currentLocation.getLongitude() +"\""  );
                            requestXml = requestXml.replace("YValue=\"\"","YValue=\"" + marker.getTag() +"\"");
                            new VehicleDetailsTask().execute( requestXml , MapsActivity.this.formId );
                        }

                        // The dialog closes whichever branch ran, including a tap on the "Current
                        // Location" marker.
                        if(MapsActivity.this.infoWindowDialog.isShowing()){
                            MapsActivity.this.infoWindowDialog.dismiss();
                        }

                    }
                });

                btnTwo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Directions need a starting point, so nothing is requested until the
                        // service has reported a location.
                        if(currentLocation == null){
                            Toast toast = Toast.makeText(MapsActivity.this, "Current Location not available, ", Toast.LENGTH_SHORT);
                            toast.show();
                            return ;
                        }

                        LatLng source = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                        String directionsURL = MapsActivity.this.buildDirectionsUrl(source, marker.getPosition());
                        MapsActivity.DirectionsDownloadTask directionsTask = new MapsActivity.DirectionsDownloadTask();
                        directionsTask.execute(directionsURL);

                        if(MapsActivity.this.infoWindowDialog.isShowing()){
                            MapsActivity.this.infoWindowDialog.dismiss();
                        }
                    }
                });

                MapsActivity.this.infoWindowDialog.show();

                // Returning false lets the map also run its default handling, centring on the
                // marker and showing its info window.
                return false;
            }
        });


    }

    //**********************************  VECHEL DATA UPDATE THREAD  ***************************************

    /**
     * Updates  position and bearing of vechel on the map
     */

    public void updateVehicleMarker(int vehicelTypeCode , JSONObject vehicleData) {
        // Parses one vehicle message and draws it. The first message for an id adds a car marker
        // rotated to DIRECTION, and later messages move and rotate that same marker.
        Marker marker;

        try {
             // markers was created in subscribeToTopic, before any message could arrive.
             marker = this.markers.get(vehicelTypeCode);
             // All of these keys must be present; any missing one throws JSONException, which is
             // logged, and the update is skipped.
             String vehicle = vehicleData.getString("TYPE_OF_VEHICLE");
             String engineStatus = vehicleData.getString("ENGINE_STATUS");


            Double latitude  = vehicleData.getDouble("LATITUDE");
            Double longitude = vehicleData.getDouble("LONGITUDE");
             double speed = vehicleData.getDouble("SPEED");
            String dateTime = vehicleData.getString("DEVICE_IND_TIME");

            Float bearing  =  (float) vehicleData.getDouble("DIRECTION");

            // Create a LatLng object for the vehicle location
            LatLng latLng = new LatLng(latitude, longitude);

            if (marker == null) {
                // Vehicel Marker with icon
                marker = googleMap.addMarker(
                        new MarkerOptions().position(latLng).
                                icon(BitmapDescriptorFactory.fromResource(R.drawable.map_car_running)).rotation(bearing).
                                title("Vechiel Spot").
                                snippet("Vechiel Type = " + vehicelTypeCode));


                // The tag repeats the vehicle id, and taps send it as YValue.
                marker.setTag(vehicelTypeCode);
                this.markers.put(vehicelTypeCode, marker);
            } else {
                marker.setPosition(latLng);
                marker.setRotation(bearing);
                marker.setTag(vehicelTypeCode);
            }
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
    }


    /**
     * Runs the update on the UI thread, where the Marker and GoogleMap calls are made.
     */
    public void postVehicleUpdate(final int vechelType, final  JSONObject vehicleData ) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateVehicleMarker(vechelType, vehicleData);
            }
        });
    }

    //***********************  UPDATE CURRENT LOCATION MARKER  ****************************************************************************************************************

    /*
     *   CURRENT LOCATION MARKER CODE STARTS
     */
    public final void updateCurrentLocationMarker(final String loc){
        // Parses a "lat,lng" string, so "12.97,77.59" becomes LatLng(12.97, 77.59). Fewer than two
        // parts or non-numeric text throws. This marker is separate from the one at key 0 kept by
        // the location observer.
        String coordinates[]    = loc.split(",");
        MarkerOptions myLocationMarkerOptions = new MarkerOptions();
        LatLng position = new LatLng(Double.parseDouble(coordinates[0]), Double.parseDouble(coordinates[1]));
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(MapControl.drawableToBitmap(MapsActivity.this, R.drawable.ic_my_location_24dp));

        // The marker is added once and only moved on later calls.
        if(myLocationMarker == null){
            myLocationMarkerOptions.icon(icon);
            myLocationMarkerOptions.position(position);
            myLocationMarkerOptions.title("Current Location");
            myLocationMarker = googleMap.addMarker(myLocationMarkerOptions);
        }
        else {
            myLocationMarker.setPosition(position);
        }
    }

    /*
     *********************  BINDER TO LOCATION SERVICE, USED TO MONITOR DEVICE LOCATION
     */

    public Observer locationObserver;

    //Called Asynchronously to establish a connection to the service.
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            LocationUpdateService.LocalBinder localBinder = (LocationUpdateService.LocalBinder) binder;
            locationService = localBinder.getService();
            if (markers == null) {
                markers = new HashMap<>();
            }


            // The first update adds a navigation-icon marker at key 0 and moves the camera to zoom
            // 14 on it, and later updates only move that marker. If subscribeToTopic clears the
            // table in the meantime, the next update adds a new marker and recentres.
            locationObserver =  new Observer() {
                @Override
                public void update(Observable observable, Object loc) {
                    Location location = (Location)loc;
                    currentLocation = location ;
                    Marker marker  = markers.get(0);

                    if (marker == null) {
                        MapsActivity activity = MapsActivity.this;

                        MarkerOptions markerOptions = new MarkerOptions();
                        LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
                        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(MapControl.drawableToBitmap(MapsActivity.this, R.drawable.ic_navigation_black_24dp));
                        markerOptions.icon(icon);
                        markerOptions.position(position);
                        markerOptions.title("Current Location");
                        marker = activity.googleMap.addMarker(markerOptions);
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom( position , 14 );
                        try {
                            activity.googleMap.moveCamera(cameraUpdate);
                        } catch (Exception ex) {

                        }
                        // Tag 0 matches the table key, which separates this marker from vehicle
                        // markers, whose tags are vehicle ids.
                        marker.setTag(0);
                        activity.markers.put(0, marker);

                    } else {
                        LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
                        try {
                            marker.setPosition(position);
                        } catch (NullPointerException npe) {
                        }
                    }

                }
            };


            // Removed again in onDestroy.
            locationService.getLocationObservable().addObserver(locationObserver);
        }
    };

    public final void bindLocationService(){
        try {
            Intent intent = new Intent( this , LocationUpdateService.class);
            // BIND_AUTO_CREATE starts the service if it is not already running. Failures are
            // swallowed, so locationService stays null.
            bindService(intent, serviceConnection , Context.BIND_AUTO_CREATE);

        } catch (Exception ex) {

        }
    }


    /**
     * Performs a GET and returns the whole body; failures during the request or the read are
     * swallowed and give an empty string. The finally block closes the stream and disconnects.
     */
    public final String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            // readLine drops line terminators, so lines are joined without separators; a JSON body
            // is unaffected.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        } catch (Exception e) {
        } finally {
            iStream.close();
            urlConnection.disconnect();
        }
        return data;
    }

    /**
     * Builds a driving-directions JSON query. For example, origin 12.9,77.6 and destination
     * 13.0,77.7 give "origin=12.9,77.6&destination=13.0,77.7&sensor=false&mode=driving&key=...".
     */
    public final String buildDirectionsUrl(LatLng origin, LatLng dest) {
        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        // Sensor, travel mode and API key
        String sensor = "sensor=false";
        String mode = "mode=driving";
        String key = "key=YOUR_GOOGLE_MAPS_API_KEY";

        String parameters = str_origin + "&" + str_dest + "&" + sensor + "&" + mode + "&" + key;
        String output = "json";
        // Only whether the server.url property is set matters, not its value: if set,
        // ServerConfig.baseUrl is the base; otherwise the public maps endpoint is. Either base
        // must end in "/", because the path is appended directly.
        String url = (System.getProperty("server.url") != null ? ServerConfig.baseUrl : "https://maps.googleapis.com/") + "maps/api/directions/" + output + "?" + parameters;
        return  url;
    }
}
