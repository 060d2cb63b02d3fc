/*
 * A task that expects only an acknowledgement. A response bundle with "ack" set to true completes
 * it with a null result; anything else fails it with a zzq exception carrying code 4.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.cloudmessaging.zzq;

public final class OneWayRequestTask extends  BaseTask<Void> {
    public OneWayRequestTask(int what, int id, Bundle data) {
        super(what, 2, data);
    }

    @Override
    public final void handleResponse(Bundle data) {
        if (data.getBoolean("ack", false)) {
            setResult(null);
        } else  setException(new zzq(4, "Invalid response to one way request", null));
    }

    @Override
    public final boolean isAckRequired() {
        return true;
    }
}
