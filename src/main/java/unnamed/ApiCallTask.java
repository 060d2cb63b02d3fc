/*
 * Subclass of oh2 that stores a qh2.a registration and, in d, passes the client and completion
 * source to a(...) on the object that qh2.a.f returns for that registration.
 */
package unnamed;

import android.os.RemoteException;

public final class ApiCallTask extends oh2 {
    public final qh2.a registration;

    /**
     * The other four arguments go unchanged to the oh2 constructor; only registration is kept
     * here.
     */
    public ApiCallTask(qh2.a registration, cf1 listenerKey, sm0[] features, boolean enabled, int key) {
        super(listenerKey, features, enabled, key);
        this.registration = registration;
    }

    @Override // unnamed.oh2
    public final void d(com.google.android.gms.common.api.a.b client, w33<Void> completionSource) throws RemoteException {
        qh2.a.f(this.registration).a(client, completionSource);
    }
}
