/*
 * Picks a build variant suffix from DEBUG_BUILD: "-dev" when it is true, otherwise an empty
 * string.
 */
package unnamed;

public class BuildFlavor {
    public static final Boolean DEBUG_BUILD = Boolean.FALSE;
    public static String getVariantSuffix() {
        if (DEBUG_BUILD) {
            return "-dev";
        } else {
            return "";
        }
    }
}
