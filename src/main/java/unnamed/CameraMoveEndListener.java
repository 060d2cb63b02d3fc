/*
 * Turns page scrolling back on when a camera move is cancelled, as CameraCancelListener does when
 * the camera goes idle.
 */
package unnamed;

import com.google.android.gms.maps.GoogleMap;

public class CameraMoveEndListener implements GoogleMap.OnCameraMoveCanceledListener {
    public final MapReadyCallback parent;

    public CameraMoveEndListener(MapReadyCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onCameraMoveCanceled() {
        parent.activity.getScrollView().setScrollingEnabled(true);
    }
}
