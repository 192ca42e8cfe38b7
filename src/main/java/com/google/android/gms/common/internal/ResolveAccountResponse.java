/*
 * Holds the answer to an account resolution: a binder for reaching the account, a connection
 * result and two flags. These are written into a Parcel as fields 1 to 5 and rebuilt through
 * CREATOR.
 */
package com.google.android.gms.common.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import unnamed.BinderHelper;
import unnamed.BitmapUtils;
import unnamed.ResolveAccountResponseCreator;

public class ResolveAccountResponse extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ResolveAccountResponse> CREATOR = new ResolveAccountResponseCreator();
    private int version;
    public IBinder accountAccessor;
    public ConnectionResult connectionResult;
    public boolean permissionGranted;
    public boolean resolved;

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        int beginObjectHeader = BitmapUtils.beginObjectHeader(parcel, 20293);
        BitmapUtils.writeInt(parcel, 1, this.version);
        BitmapUtils.write(parcel, 2, this.accountAccessor);
        BitmapUtils.write(parcel, 3, this.connectionResult, i);
        BitmapUtils.write(parcel, 4, this.permissionGranted);
        BitmapUtils.write(parcel, 5, this.resolved);
        BitmapUtils.finishObjectHeader(parcel, beginObjectHeader);
    }

    public ResolveAccountResponse(int i, IBinder iBinder, ConnectionResult connectionResult, boolean z, boolean z2) {
        this.version = i;
        this.accountAccessor = iBinder;
        this.connectionResult = connectionResult;
        this.permissionGranted = z;
        this.resolved = z2;
    }

    /**
     * Two responses are equal when their connection results are equal and their accessor binders
     * are equal after unwrapping. Version, permissionGranted and resolved are not compared, so
     * responses that differ only in those are still equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ResolveAccountResponse)) {
            return false;
        }
        ResolveAccountResponse resolveAccountResponse = (ResolveAccountResponse) obj;
        // This object's connectionResult is dereferenced directly, so it must be non-null before
        // equals is called.
        return this.connectionResult.equals(resolveAccountResponse.connectionResult) && BinderHelper.unwrap(this.accountAccessor).equals(BinderHelper.unwrap(resolveAccountResponse.accountAccessor));
    }
}
