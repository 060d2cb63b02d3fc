/*
 * Integer view identifiers for a progress view and a title view, assigned in a static initializer.
 */
package unnamed;

public final class DmaxSpotsIds {
    public final static int dmax_spots_progress;
    public final static int dmax_spots_title;

    static {
        dmax_spots_progress = 2131296683;
        dmax_spots_title = 2131296684;
    }
}
