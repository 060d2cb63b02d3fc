package unnamed;

/**
 * Turns page scrolling back on when a camera move ends.
 */
public class CameraMoveEndListener implements GoogleMap.b {
    public final MapReadyCallback parent;

    public CameraMoveEndListener(MapReadyCallback parent) {
        this.parent = parent;
    }

    @Override
    public void a() {
        parent.activity.getScrollView().setScrollingEnabled(true);
    }
}
