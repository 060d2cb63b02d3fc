/*
 * Holds a fixed ListenerHolder.ListenerKey and declares execute. Subclasses implement execute to
 * act on a client of type A and complete the given TaskCompletionSource; RemoteException may
 * propagate to the caller.
 */
package unnamed;

import android.os.RemoteException;

public abstract class RegistrationTask<A extends com.google.android.gms.common.api.a.b, L> {
   public final ListenerHolder.ListenerKey<L> listenerHolder;

   public RegistrationTask(ListenerHolder.ListenerKey<L> holder) {
      this.listenerHolder = holder;
   }

   public ListenerHolder.ListenerKey<L> getListenerHolder() {
      return this.listenerHolder;
   }

   public abstract void execute(A client, TaskCompletionSource<Boolean> completionSource) throws RemoteException;
}
