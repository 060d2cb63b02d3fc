/*
 * On every camera move, writes the camera centre's latitude and longitude into the location view.
 * In CURRENT mode, where markerOnLocation is set, the text keeps the device location instead.
 */
package unnamed;

import com.google.android.gms.maps.GoogleMap;

import com.google.android.gms.maps.model.LatLng;

public class CameraIdleListener implements GoogleMap.OnCameraMoveListener {
    public final MapReadyCallback parent;
    public final GoogleMap map;

    public CameraIdleListener(MapReadyCallback parent, GoogleMap map) {
        this.parent = parent;
        this.map = map;
    }

    @Override
    public void onCameraMove() {
        if (!parent.control.markerOnLocation) {
            LatLng centerLatLng = map.getCameraPosition().target;
            parent.locationText.setText("Location: " + centerLatLng.latitude + ", " + centerLatLng.longitude);
        }
    }
}
