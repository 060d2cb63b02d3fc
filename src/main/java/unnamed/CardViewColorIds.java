/*
 * Integer resource identifiers for card view shadow and background colours; two of them are
 * assigned in a static initializer.
 */
package unnamed;

public final class CardViewColorIds {
    public final static int cardview_shadow_end_color = 2131099702;
    public final static int cardview_shadow_start_color = 2131099703;
    public final static int cardview_light_background;
    public final static int cardview_dark_background;

    static {
         cardview_light_background = 2131099701;
         cardview_dark_background = 2131099700;
    }
}
