/*
 * Carries an account, a session id and a Google sign-in account in the SafeParcel format, written
 * under ids 1 to 4 with the version first. The public constructor fixes version 2, while the
 * package-private one accepts any version.
 */
package gms.account;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class AccountSignInRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator<AccountSignInRequest> CREATOR = new AccountSignInRequestCreator();
    private final Account account;
    private int version;
    private final int sessionId;
    private final GoogleSignInAccount signInAccount;

    AccountSignInRequest(int version, Account account, int sessionId, GoogleSignInAccount googleSignInAccount) {
        this.version = version;
        this.account = account;
        this.sessionId = sessionId;
        this.signInAccount = googleSignInAccount;
    }

    public AccountSignInRequest(Account account, int sessionId, GoogleSignInAccount googleSignInAccount) {
        this(2, account, sessionId, googleSignInAccount);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.version);
        // With the last argument false, a null account adds no field to the parcel instead of a
        // null marker; the same holds for the sign-in account.
        SafeParcelWriter.writeParcelable(parcel, 2, this.account, flags, false);
        SafeParcelWriter.writeInt(parcel, 3, this.sessionId);
        SafeParcelWriter.writeParcelable(parcel, 4, this.signInAccount, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }


}
