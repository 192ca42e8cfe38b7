/*
 * Carries a version code, an integer result code and an optional Intent. It exposes the result
 * code as a Status through the Result interface and writes all three fields into a Parcel.
 */
package com.google.android.gms.signin.internal;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import unnamed.AuthAccountResultCreator;
import unnamed.BitmapUtils;
import unnamed.Result;

public class AuthAccountResult extends AbstractSafeParcelable implements Result {

  public static final Parcelable.Creator<AuthAccountResult> CREATOR = new AuthAccountResultCreator();

  private int versionCode;

  private int resultCode;

  private Intent intent;

  public AuthAccountResult() {
        // Chains through the private byte constructor to version 2, result code 0 and no Intent,
        // so a default instance reports Status.a.
        this((byte) 0);
    }
   private  AuthAccountResult(byte b) {
    this(2, 0, null);
  }

  public AuthAccountResult(int versionCode, int resultCode, Intent intent) {
    this.versionCode = versionCode;
    this.resultCode = resultCode;
    this.intent = intent;
  }

  @Override public final Status getStatus() {
    // Only a result code of 0 maps to Status.a, and any other value maps to Status.e.
    return resultCode == 0 ? Status.a : Status.e;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    int begin = BitmapUtils.beginObjectHeader(dest, 20293);
    BitmapUtils.writeInt(dest, 1, versionCode);
    BitmapUtils.writeInt(dest, 2, resultCode);
    BitmapUtils.writeParcelable(dest, 3, intent, flags);
    BitmapUtils.finishObjectHeader(dest, begin);
  }
}
