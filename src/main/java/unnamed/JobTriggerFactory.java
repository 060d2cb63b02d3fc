package unnamed;

import android.app.job.JobInfo;
import android.net.Uri;

/**
 * Static factory for JobInfo content-URI triggers. It holds no state, and each call builds a new
 * trigger.
 */
public final class JobTriggerFactory {
    /**
     * Creates a content trigger with the provided {@link Uri} and flags.
     * @param uri The URI to observe.
     * @param flags See {@link JobInfo.TriggerContentUri#TriggerContentUri(Uri, int)}.
     */
    public static JobInfo.TriggerContentUri createContentTrigger(Uri uri, int flags) {
        return new JobInfo.TriggerContentUri(uri, flags);
    }
}
