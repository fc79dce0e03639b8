package gms.account;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads back the field ids 1 to 4 that AccountSignInRequest.writeToParcel writes.
 */
public final class AccountSignInRequestCreator implements Parcelable.Creator<AccountSignInRequest> {
    @Override
    public final AccountSignInRequest createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int version = 0, sessionId = 0;
        Account account = null;
        GoogleSignInAccount signInAccount = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            switch (65535 & header) {
                case 1: version = SafeParcelReader.readInt(parcel, header); break;
                case 2: account = SafeParcelReader.createParcelable(parcel, header, Account.CREATOR); break;
                case 3: sessionId = SafeParcelReader.readInt(parcel, header); break;
                case 4: signInAccount = SafeParcelReader.createParcelable(parcel, header, GoogleSignInAccount.CREATOR); break;
                default: SafeParcelReader.skipUnknownField(parcel, header); break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new AccountSignInRequest(version, account, sessionId, signInAccount);
    }

    @Override
    public final AccountSignInRequest[] newArray(int size) {
        return new AccountSignInRequest[size];
    }
}
