/*
 * Shares two AWS region constants and a minute-precision timestamp format as interface fields,
 * which are implicitly public static final.
 */
package unnamed;

import com.amazonaws.regions.Regions;

import java.text.SimpleDateFormat;
import java.util.Locale;

public interface RegionConfig {

    Regions primaryRegion = Regions.US_EAST_1;
    Regions secondaryRegion = Regions.AP_SOUTH_1;

    SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
}
