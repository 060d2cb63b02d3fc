/*
 * Rebuilds a ParcelFrame from a safe-parcel encoded Parcel. The object header gives the end
 * position, then field headers are read one by one until that position, and each known field id
 * fills one local. Fields missing from the parcel stay null, while the flag defaults to true.
 * ensureAtEnd checks that reading stopped exactly at the end before the frame is constructed.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class EoParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        ParcelItem item = null;
        byte[] byteArray = null;
        int[] intArray = null;
        String[] stringArray = null;
        int[] secondIntArray = null;
        byte[][] byteArrays = null;
        ParcelAttribute[] attributes = null;
        boolean flag = true;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Ids 2 to 9 map in order to the ParcelFrame constructor arguments. Ids 4 and 6 both
            // carry int arrays and are told apart only by their id.
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    item = SafeParcelReader.createParcelable(parcel, header, ParcelItem.CREATOR);
                    break;
                case 3:
                    byteArray = SafeParcelReader.createByteArray(parcel, header);
                    break;
                case 4:
                    intArray = SafeParcelReader.createIntArray(parcel, header);
                    break;
                case 5:
                    stringArray = SafeParcelReader.createStringArray(parcel, header);
                    break;
                case 6:
                    secondIntArray = SafeParcelReader.createIntArray(parcel, header);
                    break;
                case 7:
                    byteArrays = SafeParcelReader.createByteArrayArray(parcel, header);
                    break;
                case 8:
                    flag = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 9:
                    attributes = SafeParcelReader.createTypedArray(parcel, header, ParcelAttribute.CREATOR);
                    break;
                default:
                    // Unknown ids are skipped by their encoded length, so parcels with extra
                    // fields still read.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ParcelFrame(
                item, byteArray, intArray, stringArray, secondIntArray, byteArrays, flag, attributes);
    }

    @Override
    public final Object[] newArray(int i) {
        // Creates the typed array the Parcelable.Creator contract requires, with every slot null.
        return new ParcelFrame[i];
    }
}
