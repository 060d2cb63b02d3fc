package unnamed;

/**
 * Marks a camera move as started, so that the drag listener disables page scrolling.
 */
public class CameraStartListener implements GoogleMap.g {
    public final MapReadyCallback parent;

    public CameraStartListener(MapReadyCallback parent) {
        this.parent = parent;
    }

    @Override
    public void a() {
        MapLocationControl.setCameraMoving(parent.control, true);
    }
}
