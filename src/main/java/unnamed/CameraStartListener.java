/*
 * Sets cameraMoving once the map has loaded; until then, CameraDragListener leaves page scrolling
 * on.
 */
package unnamed;

import com.google.android.gms.maps.GoogleMap;

public class CameraStartListener implements GoogleMap.OnMapLoadedCallback {
    public final MapReadyCallback parent;

    public CameraStartListener(MapReadyCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onMapLoaded() {
        MapLocationControl.setCameraMoving(parent.control, true);
    }
}
