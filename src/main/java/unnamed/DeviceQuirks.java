/*
 * Matches build manufacturer and model against fixed uppercase values, using Locale.US so device
 * locale can't sway it.
 */
package unnamed;

import android.os.Build;

import java.util.Locale;

public class DeviceQuirks implements DeviceCheck {
    public static boolean isSamsungA71() {
        return "SAMSUNG".equals(Build.MANUFACTURER.toUpperCase(Locale.US)) && Build.MODEL.toUpperCase(Locale.US).startsWith("SM-A716");
    }
}
