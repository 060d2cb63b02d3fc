/*
 * Rebuilds a ParcelAttribute from a parcel in SafeParcel format. It reads the object header to
 * find where the object ends, reads fields with ids 2 to 9 into locals (a string, a byte array,
 * five byte-array arrays and an int array), skips unknown ids, and checks the end before passing
 * the fields to the constructor in id order. A field absent from the parcel stays null.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class PayloadCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The returned position marks the end of this object's data and bounds the loop below.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String field2String = null;
        byte[] field3Bytes = null;
        byte[][] field4Bytes = null;
        byte[][] field5Bytes = null;
        byte[][] field6Bytes = null;
        byte[][] field7Bytes = null;
        int[] field8Ints = null;
        byte[][] field9Bytes = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    field2String = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    field3Bytes = SafeParcelReader.createByteArray(parcel, header);
                    break;
                case 4:
                    field4Bytes = SafeParcelReader.createByteArrayArray(parcel, header);
                    break;
                case 5:
                    field5Bytes = SafeParcelReader.createByteArrayArray(parcel, header);
                    break;
                case 6:
                    field6Bytes = SafeParcelReader.createByteArrayArray(parcel, header);
                    break;
                case 7:
                    field7Bytes = SafeParcelReader.createByteArrayArray(parcel, header);
                    break;
                case 8:
                    field8Ints = SafeParcelReader.createIntArray(parcel, header);
                    break;
                case 9:
                    field9Bytes = SafeParcelReader.createByteArrayArray(parcel, header);
                    break;
                default:
                    // Unknown ids are stepped over, so extra fields do not stop the read.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Confirms reading stopped exactly at the header's end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ParcelAttribute(field2String, field3Bytes, field4Bytes, field5Bytes, field6Bytes, field7Bytes, field8Ints, field9Bytes);
    }

    @Override
    public final Object[] newArray(int i) {
        // Typed array for Parcelable array support.
        return new ParcelAttribute[i];
    }
}
