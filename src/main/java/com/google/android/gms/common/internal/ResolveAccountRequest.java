/*
 * Carries an account, a calling uid and a sign-in account as a request, writes them into a Parcel
 * as fields 1 to 4, and is rebuilt on the receiving side through CREATOR.
 */
package com.google.android.gms.common.internal;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import unnamed.BitmapUtils;
import unnamed.ResolveAccountRequestCreator;

public class ResolveAccountRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ResolveAccountRequest> CREATOR = new ResolveAccountRequestCreator();
    private Account account;
    private int callingUid;
    private int version;
    private GoogleSignInAccount signInAccount;

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Field ids must keep their current numbers, because a reader matches each value by its
        // id.
        int beginObjectHeader = BitmapUtils.beginObjectHeader(parcel, 20293);
        BitmapUtils.writeInt(parcel, 1, this.version);
        BitmapUtils.write(parcel, 2, this.account, i);
        BitmapUtils.writeInt(parcel, 3, this.callingUid);
        BitmapUtils.write(parcel, 4, this.signInAccount, i);
        BitmapUtils.finishObjectHeader(parcel, beginObjectHeader);
    }

    public ResolveAccountRequest(int i, Account account, int i2, GoogleSignInAccount googleSignInAccount) {
        this.version = i;
        this.account = account;
        this.callingUid = i2;
        this.signInAccount = googleSignInAccount;
    }

    /**
     * Callers who give no version get version 2, so this form equals the four-argument constructor
     * with 2 as its first argument.
     */
    public ResolveAccountRequest(Account account, int i, GoogleSignInAccount googleSignInAccount) {
        this(2, account, i, googleSignInAccount);
    }
}
