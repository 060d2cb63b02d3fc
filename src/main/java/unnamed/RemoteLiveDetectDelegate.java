/*
 * Declares a Binder interface for a remote liveness-detection service with four calls, plus a Stub
 * base class that turns incoming transactions into calls on the implementing subclass. A caller
 * must write arguments in the order each branch reads them, with a presence int before each
 * Parcelable, and reads the reply written after writeNoException.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteLiveDetectDelegate extends IInterface {
    DetectResponse detectLiveness(FrameData frameData, RequestBundle requestBundle) throws RemoteException;

    LivenessResponse analyzeFrame(FrameData frameData, RequestBundle requestBundle, float f, float f2) throws RemoteException;

    int checkState(StateCallback stateCallback, RequestBundle requestBundle) throws RemoteException;

    void release() throws RemoteException;

    public static abstract class Stub extends Binder implements RemoteLiveDetectDelegate {
        public Stub() {
            // Registers this object under the descriptor string, so a same-process
            // queryLocalInterface with that descriptor returns it directly.
            attachInterface(this, "com.huawei.hms.mlkit.livenessdetection.common.IRemoteLiveDetectDelegate");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // Codes 1 to 4 map to checkState, detectLiveness, analyzeFrame and release; each first
            // checks the interface token with enforceInterface.
            if (i == 1) {
                parcel.enforceInterface("com.huawei.hms.mlkit.livenessdetection.common.IRemoteLiveDetectDelegate");
                // Each Parcelable argument is preceded by an int: nonzero means a value follows
                // and is built by its CREATOR, zero means null.
                int checkState = checkState(StateCallback.Stub.asInterface(parcel.readStrongBinder()), parcel.readInt() != 0 ? RequestBundle.CREATOR.createFromParcel(parcel) : null);
                parcel2.writeNoException();
                parcel2.writeInt(checkState);
                return true;
            } else if (i == 2) {
                parcel.enforceInterface("com.huawei.hms.mlkit.livenessdetection.common.IRemoteLiveDetectDelegate");
                DetectResponse detectLiveness = detectLiveness(parcel.readInt() != 0 ? FrameData.CREATOR.createFromParcel(parcel) : null, parcel.readInt() != 0 ? RequestBundle.CREATOR.createFromParcel(parcel) : null);
                parcel2.writeNoException();
                // Nullable results are written as 1 followed by the object, or 0 alone; the flag 1
                // passed to writeToParcel marks a return value.
                if (detectLiveness != null) {
                    parcel2.writeInt(1);
                    detectLiveness.writeToParcel(parcel2, 1);
                } else {
                    parcel2.writeInt(0);
                }
                return true;
            } else if (i == 3) {
                parcel.enforceInterface("com.huawei.hms.mlkit.livenessdetection.common.IRemoteLiveDetectDelegate");
                // Arguments are read in declaration order: presence int and frame, presence int
                // and bundle, then the two floats.
                LivenessResponse analyzeFrame = analyzeFrame(
                        parcel.readInt() != 0 ? FrameData.CREATOR.createFromParcel(parcel) : null,
                        parcel.readInt() != 0 ? RequestBundle.CREATOR.createFromParcel(parcel) : null,
                        parcel.readFloat(),
                        parcel.readFloat());
                parcel2.writeNoException();
                if (analyzeFrame != null) {
                    parcel2.writeInt(1);
                    analyzeFrame.writeToParcel(parcel2, 1);
                } else {
                    parcel2.writeInt(0);
                }
                return true;
            } else if (i == 4) {
                parcel.enforceInterface("com.huawei.hms.mlkit.livenessdetection.common.IRemoteLiveDetectDelegate");
                release();
                parcel2.writeNoException();
                return true;
            } else if (i != 1598968902) {
                return super.onTransact(i, parcel, parcel2, i2);
            } else {
                parcel2.writeString("com.huawei.hms.mlkit.livenessdetection.common.IRemoteLiveDetectDelegate");
                return true;
            }
        }
    }
}
