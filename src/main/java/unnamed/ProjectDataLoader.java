package unnamed;

import android.os.AsyncTask;

import com.fentalix.datadesignstudio.MainActivity;

/** Brings the project's offline transaction data up to date when a form opens (project 68); the sync date goes to the callback. */
public class ProjectDataLoader {
    public final AppSavyCallback callback;
    public final String formId, loginId, token, roleId;

    public ProjectDataLoader(AppSavyCallback callback, String formId, String loginId, String token, String roleId) {
        this.callback = callback;
        this.formId = formId;
        this.loginId = loginId;
        this.token = token;
        this.roleId = roleId;
    }

    public class LoadTask extends AsyncTask<Void, Void, String> {
        public final MainActivity activity;

        public LoadTask(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public String doInBackground(Void... params) {
            try {
                AppPreferenceStore store = MainActivity.sessionHelper;
                String syncDate = new SyncRepository(activity).getTransactionMasterData(activity.formHelper, MainActivity.projectId,
                        store.getUserId(MainActivity.projectId), store.getLastSyncDate());
                if (syncDate != null && !syncDate.isEmpty()) store.saveLastSyncDate(syncDate);
                return syncDate;
            } catch (Exception e) {
                ErrorLogger.log(e);
                return null;
            }
        }

        @Override
        public void onPostExecute(String syncDate) {
            if (callback != null) callback.onResponse("ProjectData", syncDate == null ? "" : syncDate);
        }
    }
}
