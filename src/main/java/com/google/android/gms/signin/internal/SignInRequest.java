/*
 * Wraps a ResolveAccountRequest with a version code and writes both into a Parcel between a begin
 * and a finish header call, while CREATOR supplies the reading side.
 */
package com.google.android.gms.signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ResolveAccountRequest;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import unnamed.BitmapUtils;
import unnamed.SignInRequestCreator;

public class SignInRequest extends AbstractSafeParcelable {

  public static final Parcelable.Creator<SignInRequest> CREATOR = new SignInRequestCreator();

  /**
   * The version code of this request.
   */
  private int versionCode;

  private ResolveAccountRequest request;

  public SignInRequest(int versionCode, ResolveAccountRequest request) {
    this.versionCode = versionCode;
    this.request = request;
  }

  public SignInRequest(ResolveAccountRequest request) {
    // Callers that pass only the request get version code 1.
    this(1, request);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Id 1 holds the version code and id 2 the request, and the begin handle is what closes the
    // object.
    int begin = BitmapUtils.beginObjectHeader(dest, 20293);
    BitmapUtils.writeInt(dest, 1, versionCode);
    BitmapUtils.writeParcelable(dest, 2, request, flags);
    BitmapUtils.finishObjectHeader(dest, begin);
  }
}
