/*
 * Callbacks a nested-scrolling parent receives, each carrying a type argument. onStartNestedScroll
 * returns whether the parent takes part, and onNestedPreScroll reports the distance it takes
 * through the consumed array.
 */
package unnamed;

import android.view.View;

public interface NestedScrollingParentCallbacks {
    void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type);
    void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type);

    void onNestedScrollAccepted(View child, View target, int axes, int type);

    boolean onStartNestedScroll(View child, View target, int axes, int type);

    void onStopNestedScroll(View target, int type);
}
