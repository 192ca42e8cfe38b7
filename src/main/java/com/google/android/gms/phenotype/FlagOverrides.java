/*
 * Holds a list of FlagOverride entries with a version code and writes both into a Parcel, while
 * CREATOR supplies the reading side. equals compares only the lists, and toString joins each
 * entry's own rendering.
 */
package com.google.android.gms.phenotype;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import java.util.List;

import unnamed.BitmapUtils;
import unnamed.FlagOverridesCreator;

/**
 * {@link Parcelable} to contain a list of individual flag overrides.
 */
public class FlagOverrides extends AbstractSafeParcelable {

  public static final Parcelable.Creator<FlagOverrides> CREATOR = new FlagOverridesCreator();

  private int versionCode;

  private List<FlagOverride> overrides;

  public FlagOverrides(int versionCode, List<FlagOverride> overrides) {
    this.versionCode = versionCode;
    this.overrides = overrides;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof FlagOverrides)) {
      return false;
    }

    FlagOverrides otherFlagOverrides = (FlagOverrides) obj;
    // versionCode is ignored here, so two instances with equal lists are equal whatever their
    // versions.
    return overrides.equals(otherFlagOverrides.overrides);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("FlagOverrides(");
    // The separator goes before every entry except the first, so two entries give
    // "FlagOverrides(x, y)" and an empty list gives "FlagOverrides()".
    boolean first = true;
    for (FlagOverride override : overrides) {
      if (!first) {
        sb.append(", ");
      }

      override.a(sb);
      first = false;
    }

    sb.append(")");
    return sb.toString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The handle from beginObjectHeader must be handed back to finishObjectHeader once the id 1
    // and id 2 writes are done.
    int begin = BitmapUtils.beginObjectHeader(dest, 20293);
    BitmapUtils.writeInt(dest, 1, versionCode);
    BitmapUtils.writeTypedList(dest, 2, overrides);
    BitmapUtils.finishObjectHeader(dest, begin);
  }
}
