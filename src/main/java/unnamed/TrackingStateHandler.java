package unnamed;

import android.content.Context;

import com.fentalix.backgroundservice.LocationSharingServiceReceiver;

/** The sharing job stopped outside its window: it is armed again for the next window. */
public class TrackingStateHandler {
    public static void onTrackingStopped(Context context) {
        LocationSharingServiceReceiver.reschedule(context);
    }
}
