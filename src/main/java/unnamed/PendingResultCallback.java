/*
 * Removes a completed pending result from the collection that ApiClient.getPendingResults returns
 * for its handler, so it stays only until done.
 */
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

public final class PendingResultCallback implements PendingResult.StatusListener {

    public final ApiClient handler;
    public final BasePendingResult pendingResult;

    public PendingResultCallback(ApiClient handler, BasePendingResult pendingResult) {

        this.handler = handler;
        this.pendingResult = pendingResult;
    }

    @Override
    public final void onComplete(Status status) {
        ApiClient.getPendingResults(handler).remove(this.pendingResult);
    }
}
