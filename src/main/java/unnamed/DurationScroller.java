/*
 * Forces every scroll started through either startScroll overload to run for the duration field,
 * 1000 ms unless the constructor sets another value.
 */
package unnamed;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DurationScroller extends Scroller {

    // Fixed duration used for every scroll, ignoring the requested one.
    public int duration = 1000;

    public DurationScroller(Context context, Interpolator interpolator) {
        super(context,interpolator);
    }

    /**
     * Chains to the two-argument constructor, then replaces the default duration.
     */
    public DurationScroller(Context context, Interpolator interpolator, int duration) {
        this(context,interpolator);
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int ignoredDuration) {
        // The caller's duration is discarded.
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }
}
