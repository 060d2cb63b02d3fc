package unnamed;

import android.content.Context;

import com.fentalix.backgroundservice.LocationSharingServiceReceiver;

/** Once the battery-optimisation exemption is granted: arms the background location sharing. */
public class BackgroundWorkScheduler {
    public static void schedule(Context context) {
        LocationSharingServiceReceiver.start(context);
    }
}
