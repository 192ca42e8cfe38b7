/*
 * Packs an account-validation request for transfer in a Parcel. The constructor fixes the API
 * version, scopes, extras Bundle and calling package. writeToParcel reads them back through the
 * getters and writes numbered fields 1 to 6 in one header block.
 */
package com.google.android.gms.common.internal;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import unnamed.ParcelWriter;
import unnamed.ValidateAccountRequestCreator;

@Deprecated
public class ValidateAccountRequest implements SafeParcelable {
  public static final Parcelable.Creator CREATOR = new ValidateAccountRequestCreator();
  private final Scope[] scopes;
  private final int apiVersion;
  private final Bundle extras;
  private final String callingPackage;
  private IBinder accountAccessor;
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
    ParcelWriter.writeInt(dest, 2, getApiVersion());
    ParcelWriter.writeIBinder(dest, 3, accountAccessor, false);
    // The parcel flags argument is forwarded so each Scope element is written with the same flags
    // as this object.
    ParcelWriter.writeTypedArray(dest, 4, getScopes(), flags, false);
    ParcelWriter.writeBundle(dest, 5, getExtras(), false);
    ParcelWriter.writeString(dest, 6, getCallingPackage(), false);
    ParcelWriter.finishHeader(dest, headerStart);
  }
  
  public ValidateAccountRequest(int versionCode, int apiVersion, IBinder accountAccessor,
      Scope[] scopes, Bundle extras, String callingPackage) {
    this.versionCode = versionCode;
    this.apiVersion = apiVersion;
    this.accountAccessor = accountAccessor;
    this.scopes = scopes;
    this.extras = extras;
    this.callingPackage = callingPackage;
  }

  /**
   * The getters return the stored references directly, so callers share the same Scope array and
   * Bundle as this request.
   */
  public int getApiVersion() {
    return apiVersion;
  }

  public Bundle getExtras() {
    return extras;
  }

  public String getCallingPackage() {
    return callingPackage;
  }

  public Scope[] getScopes() {
    return scopes;
  }
}
