package unnamed;

import com.amazonaws.regions.Regions;

public class AwsConfig {
    public static final Regions primaryRegion = Regions.US_EAST_1, secondaryRegion = Regions.AP_SOUTH_1;
}
