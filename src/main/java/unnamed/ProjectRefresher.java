package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.fentalix.datadesignstudio.LoginActivity;

/** Menu "Refresh": marks the stored configuration out of date, so the project login downloads project, forms and controls again. */
public class ProjectRefresher {
    public final Activity activity;

    public ProjectRefresher(Activity activity) {
        this.activity = activity;
    }

    public void refresh() {
        if (!NetworkUtil.isConnected(activity)) {
            NetworkUtil.showNoNetworkDialog(activity);
            return;
        }
        new AppPreferenceStore(activity).saveProjectVersion("241", "0");
        activity.startActivity(new Intent(activity, LoginActivity.class));
        activity.finish();
    }
}
