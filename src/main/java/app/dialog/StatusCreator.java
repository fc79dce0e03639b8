package app.dialog;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StatusCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The loop runs until the end offset returned here; fields may arrive in any order.
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        int readInt = 0;
        PendingIntent pendingIntent = null;
        int i = 0;
        String str = null;
        while (parcel.dataPosition() < validateObjectHeader)
        {
            int readInt2 = parcel.readInt();
            // The low 16 bits carry the field id, e.g. 0x00080003 & 0xFFFF = 3.
            switch (65535 & readInt2)
            {
                case 1:
                    readInt = SafeParcelReader.readInt(parcel, readInt2);
                    break;
                case 2:
                    i = SafeParcelReader.readInt(parcel, readInt2);
                    break;
                case 3:
                    pendingIntent = SafeParcelReader.createParcelable(parcel, readInt2, PendingIntent.CREATOR);
                    break;
                case 4:
                    str = SafeParcelReader.createString(parcel, readInt2);
                    break;
                default:
                    // Unknown ids are skipped, and absent fields keep 0 or null.
                    SafeParcelReader.skipUnknownField(parcel, readInt2);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        // The public constructor fixes the version (field 1) at 1.
        return new ConnectionResult(i, pendingIntent, str);
    }

    @Override
    public final Object[] newArray(int i) {
        return new ConnectionResult[i];
    }
}
