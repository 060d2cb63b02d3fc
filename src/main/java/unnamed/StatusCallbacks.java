/*
 * Declares a binder IInterface of callbacks that receive a Status together with a result. The
 * result can be nothing, a long value, a result parcel, an array of frames or a data holder, or
 * the call reports failure or cancellation. Each method may throw RemoteException across the
 * process boundary.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

public interface StatusCallbacks extends IInterface {
   void onCompleted(Status status) throws RemoteException;

   void onLongStatus(Status status, long value) throws RemoteException;

   void onResultItem(Status status, ResultParcel result) throws RemoteException;

   void onArrayResult(Status status, ParcelFrame[] frames) throws RemoteException;

   void onResultPage(Status status, ResultParcel result) throws RemoteException;

   void onDataHolder(DataHolder dataHolder) throws RemoteException;

   void onFailed(Status status) throws RemoteException;

   void onCancelled(Status status) throws RemoteException;

   void onCountStatus(Status status, long value) throws RemoteException;
}
