/*
 * Rebuilds a Play services Status from a Parcel. It reads field headers in a loop up to the end
 * position and stores each known field by its id. It then builds the Status from the collected
 * values, so any field absent from the parcel stays zero or null.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StatusCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.z(parcel);
        PendingIntent pendingIntent = null;
        String str = null;
        x00 connectionResult = null;
        int statusCode = 0;
        int versionCode = 0;
        // Field ids map as follows: 1 is the status code, 2 the message string, 3 the
        // PendingIntent, 4 the x00 read through its CREATOR, and 1000 the version code. Any other
        // id is handed to SafeParcelReader.y along with its header.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.r(parcel);
            int fieldId = SafeParcelReader.l(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        if (fieldId != 4) {
                            if (fieldId != 1000) {
                                SafeParcelReader.y(parcel, header);
                            } else {
                                versionCode = SafeParcelReader.t(parcel, header);
                            }
                        } else {
                            connectionResult = SafeParcelReader.e(parcel, header, x00.CREATOR);
                        }
                    } else {
                        pendingIntent = SafeParcelReader.e(parcel, header, PendingIntent.CREATOR);
                    }
                } else {
                    str = SafeParcelReader.f(parcel, header);
                }
            } else {
                statusCode = SafeParcelReader.t(parcel, header);
            }
        }
        SafeParcelReader.k(parcel, end);
        return new Status(versionCode, statusCode, str, pendingIntent, connectionResult);
    }

    @Override
    public final Object[] newArray(int i) {
        // Returns a typed Status array of the requested size, as Parcelable.Creator requires.
        return new Status[i];
    }
}
