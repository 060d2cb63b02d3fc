/*
 * Wraps a RemoteHandle so that equality and hash codes come from remote calls on the handle, with
 * each RemoteException rethrown as the unchecked RuntimeRemoteException.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.maps.model.RuntimeRemoteException;

public final class RemoteObjectWrapper {

    public final RemoteHandle handle;

    public RemoteObjectWrapper(RemoteHandle handle) {
        this.handle = RemoteProxies.checkNotNull(handle);
    }

    @Override
    public final boolean equals(Object other) {
        // Anything that is not a wrapper, null included, is unequal without any remote call.
        if (!(other instanceof RemoteObjectWrapper)) {
            return false;
        }
        try {
            return this.handle.equalsRemote(((RemoteObjectWrapper) other).handle);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final int hashCode() {
        try {
            return this.handle.hashCodeRemote();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }
}
