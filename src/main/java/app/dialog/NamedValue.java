/*
 * Carries a name and a count in the SafeParcel format, and NamedValueCreator reads back the field
 * ids written here.
 */
package app.dialog;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class NamedValue extends AbstractSafeParcelable {

    private String name;

    private int count;

    public static final Parcelable.Creator<NamedValue> CREATOR = new NamedValueCreator();

    public NamedValue(String name, int count) {
        this.name = name;
        this.count = count;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(parcel);
        // Field 1 holds the name and field 2 the count; false means a null name is left out rather
        // than written. finishObjectHeader fills in the size reserved by beginObjectHeader.
        SafeParcelWriter.writeString(parcel, 1, this.name, false);
        SafeParcelWriter.writeInt(parcel, 2, this.count);
        SafeParcelWriter.finishObjectHeader(parcel, beginObjectHeader);
    }
}
