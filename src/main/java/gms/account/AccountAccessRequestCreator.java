package gms.account;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import app.dialog.NamedValue;

/**
 * Reads back the field ids that AccountAccessRequest.writeToParcel writes.
 */
public final class AccountAccessRequestCreator implements Parcelable.Creator<AccountAccessRequest> {
    @Override
    public final AccountAccessRequest createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int version = 0, clientId = 0, sessionType = 0;
        String packageName = null;
        IBinder accountAccessor = null;
        Scope[] scopes = null;
        Bundle extras = null;
        Account account = null;
        NamedValue[] features = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            switch (65535 & header) {
                case 1: version = SafeParcelReader.readInt(parcel, header); break;
                case 2: clientId = SafeParcelReader.readInt(parcel, header); break;
                case 3: sessionType = SafeParcelReader.readInt(parcel, header); break;
                case 4: packageName = SafeParcelReader.createString(parcel, header); break;
                case 5: accountAccessor = SafeParcelReader.readIBinder(parcel, header); break;
                case 6: scopes = SafeParcelReader.createTypedArray(parcel, header, Scope.CREATOR); break;
                case 7: extras = SafeParcelReader.createBundle(parcel, header); break;
                case 8: account = SafeParcelReader.createParcelable(parcel, header, Account.CREATOR); break;
                case 10: features = SafeParcelReader.createTypedArray(parcel, header, NamedValue.CREATOR); break;
                default: SafeParcelReader.skipUnknownField(parcel, header); break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new AccountAccessRequest(version, clientId, sessionType, packageName, accountAccessor, scopes, extras, account, features);
    }

    @Override
    public final AccountAccessRequest[] newArray(int size) {
        return new AccountAccessRequest[size];
    }
}
