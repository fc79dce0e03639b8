/*
 * Reads a status record from a SafeParcel into a ConnectionResult. Up to four fields are collected
 * by id, then the status code, pending intent and message are passed to the constructor.
 */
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
        // validateObjectHeader returns the end offset of this object, and the loop below stops
        // there.
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        int versionCode = 0;
        PendingIntent pendingIntent = null;
        int statusCode = 0;
        String message = null;
        while (parcel.dataPosition() < validateObjectHeader)
        {
            int header = parcel.readInt();
            // Fields 1 and 2 are ints, field 3 is a PendingIntent built with its own creator, and
            // field 4 is a string. Any other id is skipped by its size, and missing fields stay 0
            // or null.
            switch (65535 & header)
            {
                case 1:
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    statusCode = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    pendingIntent = SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
                    break;
                case 4:
                    message = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        // The public constructor fixes the version (field 1) at 1.
        return new ConnectionResult(statusCode, pendingIntent, message);
    }

    @Override
    public final Object[] newArray(int size) {
        // Typed array so the parcel framework can fill ConnectionResult arrays.
        return new ConnectionResult[size];
    }
}
