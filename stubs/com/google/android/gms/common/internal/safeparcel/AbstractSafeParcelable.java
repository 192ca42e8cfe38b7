package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcelable;

/**
 * Stand-in for Play services' base of its parcelable requests and results: each subclass writes
 * its own fields (through the SafeParcel writer in unnamed.BitmapUtils) and none holds a file
 * descriptor.
 */
public abstract class AbstractSafeParcelable implements Parcelable {
  @Override
  public int describeContents() {
    return 0;
  }
}
