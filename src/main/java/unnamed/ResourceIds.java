/*
 * Mirrors a set of R.id view ids as public static final ints under the same names. Each value is
 * read from R.id when this class is initialised, so it equals the generated id of the same name.
 */
package unnamed;

import com.fentalix.ATTENDANCE.R;

public final class ResourceIds {

    public static final int none = R.id.none;

    public static final int amu_text = R.id.amu_text;

    public static final int adjust_width = R.id.adjust_width;
    public static final int adjust_height = R.id.adjust_height;

    public static final int hybrid = R.id.hybrid;
    public static final int satellite = R.id.satellite;
    public static final int terrain = R.id.terrain;
    public static final int normal = R.id.normal;

    public static final int dark = R.id.dark;
    public static final int light = R.id.light;
    public static final int window = R.id.window;

    public static final int wide = R.id.wide;
    public static final int standard = R.id.standard;
    public static final int auto = R.id.auto;
    public static final int webview = R.id.webview;

    public static final int icon_only = R.id.icon_only;
}
