package unnamed;

import com.google.android.gms.location.LocationCallback;

/** The app's name for the fused location callback. */
public abstract class LocationUpdateCallback extends LocationCallback {
}
