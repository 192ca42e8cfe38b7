/*
 * Carries an account request across a Binder as a SafeParcelable. The constructor stores an
 * account accessor binder, scopes, a session id and flags. writeToParcel emits them as numbered
 * fields 1 to 5 inside one header block, which beginHeader opens and finishHeader closes with the
 * start position it returned.
 */
package com.google.android.gms.common.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import unnamed.ParcelWriter;
import unnamed.AuthAccountRequestCreator;

public class AuthAccountRequest implements SafeParcelable {
  public static final Parcelable.Creator CREATOR = new AuthAccountRequestCreator();
  private Scope[] scopes;
  private Integer sessionId;
  private IBinder accountAccessor;
  private Integer flags;
  private int versionCode;
  
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // 20293 is the id of the object header
    int headerStart = ParcelWriter.beginHeader(dest, 20293);
    ParcelWriter.writeInt(dest, 1, this.versionCode);
    ParcelWriter.writeIBinder(dest, 2, accountAccessor, false);
    ParcelWriter.writeTypedArray(dest, 3, scopes, flags, false);
    ParcelWriter.writeIntegerObject(dest, 4, sessionId, false);
    // The method's flags parameter shadows the field, so this.flags is needed here to write the
    // stored Integer; the parcel flags argument went to the scope array on field 3.
    ParcelWriter.writeIntegerObject(dest, 5, this.flags, false);
    ParcelWriter.finishHeader(dest, headerStart);
  }
  
  public AuthAccountRequest(int versionCode, IBinder accountAccessor,
      Scope[] scopes, Integer sessionId, Integer flags) {
    this.versionCode = versionCode;
    this.accountAccessor = accountAccessor;
    this.scopes = scopes;
    this.sessionId = sessionId;
    this.flags = flags;
  }
}
