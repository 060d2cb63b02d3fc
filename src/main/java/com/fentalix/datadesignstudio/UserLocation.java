/*
 * Shows the user's position and a geofence on a Google map. onCreate reads the coordinates
 * ("lati", "longi") and a Polygons parcelable ("poly") from the intent, then requests the map
 * asynchronously. onMapReady centres the camera at zoom 13 on the user. When a polygon came with
 * the intent, it also adds a titled fence marker, an azure user marker and the fence outline.
 */
package com.fentalix.datadesignstudio;

import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.fentalix.ATTENDANCE.R;
import com.fentalix.java_beans.Polygons;


public class UserLocation extends FragmentActivity implements
        OnMapReadyCallback {
    public GoogleMap map;
    public double latitude, longitude;
    public Polygons polygon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_location);
        // Missing coordinates default to 0.0, so without extras the camera centres on 0,0.
        latitude = getIntent().getDoubleExtra("lati", 0.0);
        longitude = getIntent().getDoubleExtra("longi", 0.0);
        polygon = getIntent().getParcelableExtra("poly");
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap gmap) {
        map = gmap;
        LatLng user = new LatLng(latitude, longitude);
        CameraUpdate center = CameraUpdateFactory.newLatLngZoom(user, 13);
        map.moveCamera(center);
        // Without a polygon no marker is drawn, not even the user's; only the camera moves and a
        // toast is shown.
        if (polygon != null) {
            LatLng fenceLatLng = new LatLng(polygon.getLatitude(),
                    polygon.getLongitude());
            map.addMarker(new MarkerOptions()
                    .position(fenceLatLng).title(polygon.getName()))
                    .showInfoWindow();
            // An azure marker so the user can be told apart from the fence marker, which uses
            // the default icon.
            map.addMarker(
                    new MarkerOptions()
                            .position(user)
                            .title("Current Location")
                            .icon(BitmapDescriptorFactory.defaultMarker(
                                    BitmapDescriptorFactory.HUE_AZURE)))
                    .showInfoWindow();

            // At least three vertices are needed to enclose an area. With fewer, both markers
            // stay, no outline is drawn and a toast is shown.
            if ((polygon.getLatLngArrayList() != null)
                    && (polygon.getLatLngArrayList().size() >= 3)) {
                // blue border, transparent fill
                PolygonOptions area = new PolygonOptions();
                area.addAll(polygon.getLatLngArrayList());
                area.strokeColor(Color.BLUE);
                area.strokeWidth(6);
                area.fillColor(Color.TRANSPARENT);
                map.addPolygon(area);
            } else {
                Toast.makeText(getApplicationContext(),
                        "Unable to detect area polygon", Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            Toast.makeText(getApplicationContext(),
                    "Polygon data/current location not available",
                    Toast.LENGTH_LONG).show();
        }
    }
}
