/*
 * Turns page scrolling off when a camera move starts, but only after the map has loaded and set
 * cameraMoving on the control.
 */
package unnamed;

import com.google.android.gms.maps.GoogleMap;

public class CameraDragListener implements GoogleMap.OnCameraMoveStartedListener {
    public final MapReadyCallback parent;

    public CameraDragListener(MapReadyCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onCameraMoveStarted(int i) {
        if (MapLocationControl.isCameraMoving(parent.control)) {
            parent.activity.getScrollView().setScrollingEnabled(false);
        }
    }
}
