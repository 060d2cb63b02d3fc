/*
 * Handles the first location update in the modes other than GRID. It moves the camera there at
 * zoom 17 and shows the coordinates in the location view. In CURRENT mode, where markerOnLocation
 * is set, it also places a marker scaled to the size of the centre pin. It then locks the map to
 * that spot.
 */
package unnamed;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import android.graphics.Bitmap;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.fentalix.ATTENDANCE.R;

public class MyLocationListener implements GoogleMap.OnMyLocationChangeListener {
    public final MapReadyCallback parent;
    public final GoogleMap map;

    public MyLocationListener(MapReadyCallback parent, GoogleMap map) {
        this.parent = parent;
        this.map = map;
    }

    @Override
    public void onMyLocationChange(Location location) {
        // initialLocationSet is shared with configureMap's listener; later updates are ignored,
        // which keeps the user's zoom and position.
        if (!this.parent.control.initialLocationSet) {
            this.parent.control.initialLocationSet = true;
            CameraUpdate zoom =
                    CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 17);
            map.moveCamera(zoom);

            parent.locationText.setText("Location: " + location.getLatitude() + ", " + location.getLongitude());

            if (parent.control.markerOnLocation) {

                int mapMarkerSize;

                // 35 dp at densityDpi 480 gives 35 × 3 = 105 px; a non-zero iconSizePx is used as
                // it is.
                if (parent.iconSizePx == 0) {
                    mapMarkerSize = MapLocationControl.toPixelsOf(parent.control, 35);
                } else {
                    mapMarkerSize = parent.iconSizePx;
                }

                MarkerOptions markerOptions = new MarkerOptions();
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

                final Bitmap smallMarker = Bitmap.createScaledBitmap(
                        MapControl.drawableToBitmap(MapLocationControl.getActivity(parent.control), R.drawable.select_marker), mapMarkerSize, mapMarkerSize, false);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(smallMarker));
                markerOptions.position(latLng);
                map.addMarker(markerOptions);

                parent.locationText.setText("Location: " + latLng.latitude + ", " + latLng.longitude);

                CameraUpdate cameraUpdate =
                        CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 17);
                map.moveCamera(cameraUpdate);
                // Turning off the my-location layer and drag panning keeps the view fixed on the
                // placed marker.
                map.setMyLocationEnabled(false);
                map.getUiSettings().setScrollGesturesEnabled(false);
            }
        }
    }
}
