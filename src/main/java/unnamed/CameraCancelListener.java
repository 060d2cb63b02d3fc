package unnamed;

/**
 * Turns page scrolling back on when a camera move is cancelled.
 */
public class CameraCancelListener implements GoogleMap.a {
    public final MapReadyCallback parent;

    public CameraCancelListener(MapReadyCallback parent) {
        this.parent = parent;
    }

    @Override
    public void a() {
        parent.activity.getScrollView().setScrollingEnabled(true);
    }
}
