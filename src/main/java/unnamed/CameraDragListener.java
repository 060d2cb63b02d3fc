package unnamed;

/**
 * Stops the page scrolling while a camera move is in progress.
 */
public class CameraDragListener implements GoogleMap.d {
    public final MapReadyCallback parent;

    public CameraDragListener(MapReadyCallback parent) {
        this.parent = parent;
    }

    @Override
    public void a(int i) {
        if (MapLocationControl.isCameraMoving(parent.control)) {
            parent.activity.getScrollView().setScrollingEnabled(false);
        }
    }
}
