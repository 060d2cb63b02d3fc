package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fentalix.backgroundservice.tracking.TrackingScheduler;

/** "restartservice": starts LocationTrackService again with what the sharing schedule says now. */
public class RestartServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        TrackingScheduler.startTrackingService(context, TrackingScheduler.resolveTrackingAction(context), "");
    }
}
