/*
 * Rebuilds a Scope from a Parcel in SafeParcel layout. It reads the object header to find where
 * the object ends, then reads fields by id until that point: field 1 is an int version code and
 * field 2 is the scope string. Finally it checks that the read position matches the end.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ScopeParcelCreator implements Parcelable.Creator {
   public final Object createFromParcel(Parcel parcel) {
      int end = SafeParcelReader.validateObjectHeader(parcel);
      int versionCode = 0;
      String scopeUri = null;

      while(parcel.dataPosition() < end) {
         int header = SafeParcelReader.readHeader(parcel);
         switch(SafeParcelReader.getFieldId(header)) {
         case 1:
            versionCode = SafeParcelReader.readInt(parcel, header);
            break;
         case 2:
            scopeUri = SafeParcelReader.createString(parcel, header);
            break;
         default:
            // Unknown field ids are skipped, so a parcel carrying extra fields still reads.
            SafeParcelReader.skipUnknownField(parcel, header);
         }
      }

      SafeParcelReader.ensureAtEnd(parcel, end);
      return new Scope(versionCode, scopeUri);
   }

   public final Object[] newArray(int size) {
      return new Scope[size];
   }
}
