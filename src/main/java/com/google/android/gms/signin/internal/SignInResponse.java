/*
 * Pairs a ConnectionResult with an optional ResolveAccountResponse under a version code and writes
 * all three into a Parcel. Both payload fields are public and final, set once by the
 * three-argument constructor, to which the other two constructors chain.
 */
package com.google.android.gms.signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.ResolveAccountResponse;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import unnamed.BitmapUtils;
import unnamed.SignInResponseCreator;

public class SignInResponse extends AbstractSafeParcelable {

    public static final Parcelable.Creator<SignInResponse> CREATOR = new SignInResponseCreator();

    private int versionCode;

    public final ConnectionResult connectionResult;

    public final ResolveAccountResponse resolveAccountResponse;

    public SignInResponse() {

        // A default instance wraps a ConnectionResult built from code 8 with a null second
        // argument, then takes version 1 and a null ResolveAccountResponse.
        this(new ConnectionResult(8, null));
    }

    public SignInResponse(int versionCode,
                          ConnectionResult connectionResult,
                          ResolveAccountResponse resolveAccountResponse) {

        this.versionCode = versionCode;
        this.connectionResult = connectionResult;
        this.resolveAccountResponse = resolveAccountResponse;

    }

    private SignInResponse(ConnectionResult connectionResult) {

        this(1, connectionResult, null);
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        int begin = BitmapUtils.beginObjectHeader(dest, 20293);
        BitmapUtils.writeInt(dest, 1, versionCode);
        BitmapUtils.writeParcelable(dest, 2, connectionResult, flags);
        // resolveAccountResponse may be null here, as it is for every instance made by the
        // no-argument constructor.
        BitmapUtils.writeParcelable(dest, 3, resolveAccountResponse, flags);
        BitmapUtils.finishObjectHeader(dest, begin);
    }
}
