/*
 * Holds the parameters of a service request and writes them into a Parcel as numbered fields, with
 * CREATOR rebuilding instances on the receiving side. The full constructor takes every field at
 * once and handles the binder argument according to the version. The one-argument constructor
 * builds a version-3 request that callers then fill in through the public fields.
 */
package com.google.android.gms.common.internal;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import unnamed.AccountAccessorHelper;
import unnamed.BinderHelper;
import unnamed.BitmapUtils;
import unnamed.ClientTypes;
import unnamed.GetServiceRequestCreator;

public class GetServiceRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator<GetServiceRequest> CREATOR = new GetServiceRequestCreator();
    private int version;
    private int clientType;
    private int serviceId;
    public Account account;
    public Scope[] scopes;
    public Bundle extras;
    public String packageName;
    private long timestamp;
    public IBinder serviceBinder;

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // beginObjectHeader and finishObjectHeader bracket every field write, and the value the
        // first returns is handed to the second. The numbers 1 to 9 are field ids that a reader
        // matches, so they must not be reused or renumbered.
        int beginObjectHeader = BitmapUtils.beginObjectHeader(parcel, 20293);
        BitmapUtils.writeInt(parcel, 1, this.version);
        BitmapUtils.writeInt(parcel, 2, this.serviceId);
        BitmapUtils.writeInt(parcel, 3, this.clientType);
        BitmapUtils.write(parcel, 4, this.packageName);
        BitmapUtils.write(parcel, 5, this.serviceBinder);
        BitmapUtils.write(parcel, 6, this.scopes, i);
        BitmapUtils.write(parcel, 7, this.extras);
        BitmapUtils.write(parcel, 8, this.account, i);
        BitmapUtils.write(parcel, 9, this.timestamp);
        BitmapUtils.finishObjectHeader(parcel, beginObjectHeader);
    }

    public GetServiceRequest(int i, int i2, int i3, String str, IBinder iBinder, Scope[] scopeArr, Bundle bundle, Account account, long j) {
        this.version = i;
        this.serviceId = i2;
        this.clientType = i3;
        if ("com.google.android.gms".equals(str)) {
            this.packageName = "com.google.android.gms";
        } else {
            this.packageName = str;
        }
        // Before version 2 the binder carried an account accessor instead of a service binder.
        if (i < 2) {
            // Example: version 1 with a non-null binder derives the account from that binder,
            // leaves serviceBinder null and ignores the account argument. A null binder gives a
            // null account.
            this.account = iBinder != null ? AccountAccessorHelper.toAccount(BinderHelper.unwrap(iBinder)) : null;
        } else {
            this.serviceBinder = iBinder;
            this.account = account;
        }
        this.scopes = scopeArr;
        this.extras = bundle;
        this.timestamp = j;
    }

    /**
     * Only version, clientType and serviceId are set here, so every other field stays null or 0
     * until a caller assigns it.
     */
    public GetServiceRequest(int i) {
        this.version = 3;
        this.clientType = ClientTypes.DEFAULT;
        this.serviceId = i;
    }
}
