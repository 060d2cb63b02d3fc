package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

/** Ended session (project version "-1"): clears the saved project credentials, so the next project login is a full one. */
public class SessionCleanupTask extends AsyncTask<Void, Void, Void> {
    public final AppPreferenceStore store;

    public SessionCleanupTask(Activity activity) {
        store = new AppPreferenceStore(activity.getApplicationContext());
    }

    @Override
    public Void doInBackground(Void... params) {
        store.clearUserCredentials("241");
        return null;
    }
}
