/*
 * Rebuilds a NamedValue from a SafeParcel by reading fields by id until the object's end offset,
 * then passing the pair to the constructor.
 */
package app.dialog;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class NamedValueCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int count = 0;
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        String name = null;
        while (parcel.dataPosition() < validateObjectHeader) {
            int header = parcel.readInt();
            // The low 16 bits are the field id, so a header of 0x00040002 selects the count.
            // Unknown ids are skipped, and absent fields keep null and 0.
            switch (65535 & header) {
                case 1:
                    name = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    count = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        return new NamedValue(name, count);
    }

    @Override
    public final Object[] newArray(int size) {
        return new NamedValue[size];
    }
}
