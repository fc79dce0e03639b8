/*
 * Holds an account access request and writes it into a Parcel in the Play services SafeParcel
 * format, tagging each field with a numbered id. The public constructor sets version 3 and stores
 * the Play services version code in sessionType. The package-private constructor takes every
 * field. When its version is below 2, it asks the accessor binder for the account and does not
 * keep the binder.
 */
package gms.account;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.AccountAccessor;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import app.dialog.NamedValue;

public final class AccountAccessRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator<AccountAccessRequest> CREATOR = new AccountAccessRequestCreator();
    /**
     * Written as field 1; requests built with the public constructor carry 3.
     */
    private int version;
    private int clientId;
    private int sessionType;
    Bundle extras;
    String packageName;
    Scope[] scopes;
    Account account;
    IBinder accountAccessor;
    NamedValue[] features;

    public AccountAccessRequest(int clientId) {
        this.version = 3;
        // sessionType is filled with the Play services library version code.
        this.sessionType = GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        this.clientId = clientId;
    }

    AccountAccessRequest(int version, int clientId, int sessionType, String packageName, IBinder accountAccessor, Scope[] scopes, Bundle extras, Account account, NamedValue[] features) {
        this.version = version;
        this.clientId = clientId;
        this.sessionType = sessionType;
        // An argument equal to the Play services package name is replaced by the literal constant,
        // so the stored string is always that constant instance.
        if ("com.google.android.gms".equals(packageName)) {
            this.packageName = "com.google.android.gms";
        } else {
            this.packageName = packageName;
        }
        // Versions 0 and 1 carry the account only through the accessor binder, so it is resolved
        // here and the binder is dropped. From version 2 on, the binder and the account are both
        // stored as given.
        if (version < 2) {
            Account resolvedAccount = null;
            if (accountAccessor != null) {
                IInterface localInterface = accountAccessor.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
                // Uses the local object directly when the binder lives in this process; otherwise
                // it wraps the binder in a proxy.
                IAccountAccessor accessor = localInterface instanceof IAccountAccessor ? (IAccountAccessor) localInterface : IAccountAccessor.Stub.asInterface(accountAccessor);
                resolvedAccount = AccountAccessor.getAccountBinderSafe(accessor);
            }
            this.account = resolvedAccount;
        } else {
            this.accountAccessor = accountAccessor;
            this.account = account;
        }
        this.scopes = scopes;
        this.extras = extras;
        this.features = features;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.version);
        SafeParcelWriter.writeInt(parcel, 2, this.clientId);
        SafeParcelWriter.writeInt(parcel, 3, this.sessionType);
        SafeParcelWriter.writeString(parcel, 4, this.packageName, false);
        SafeParcelWriter.writeIBinder(parcel, 5, this.accountAccessor, false);
        SafeParcelWriter.writeTypedArray(parcel, 6, this.scopes, flags, false);
        SafeParcelWriter.writeBundle(parcel, 7, this.extras, false);
        SafeParcelWriter.writeParcelable(parcel, 8, this.account, flags, false);
        // Field id 9 is never written; features go under id 10.
        SafeParcelWriter.writeTypedArray(parcel, 10, this.features, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }


}
