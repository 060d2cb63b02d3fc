/*
 * Turns page scrolling back on once the map camera comes to rest after a move, so the form scrolls
 * again.
 */
package unnamed;

import com.google.android.gms.maps.GoogleMap;

public class CameraCancelListener implements GoogleMap.OnCameraIdleListener {
    public final MapReadyCallback parent;

    public CameraCancelListener(MapReadyCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onCameraIdle() {
        parent.activity.getScrollView().setScrollingEnabled(true);
    }
}
