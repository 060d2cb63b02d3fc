/*
 * Wraps a binder together with its interface descriptor so it can act as an IInterface; asBinder
 * returns that same binder.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

/** Holds a remote binder and its interface descriptor. */
public class RemoteServiceProxy implements IInterface {

    public final IBinder binder;
    public final String descriptor;

    public RemoteServiceProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override public IBinder asBinder() {
        return binder;
    }


}
