/*
 * Parcelable creator for SoftKeyDef. createFromParcel hands the parcel to SoftKeyDef's parcel
 * constructor, which must read fields in the order writeToParcel wrote them. newArray gives null
 * slots.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.SoftKeyDef;

/** Reads back a {@link SoftKeyDef} that {@link SoftKeyDef#writeToParcel} wrote. */
public final class SoftKeyDefCreator implements Parcelable.Creator<SoftKeyDef> {
  @Override
  public SoftKeyDef createFromParcel(Parcel in) {
    return new SoftKeyDef(in);
  }

  @Override
  public SoftKeyDef[] newArray(int size) {
    return new SoftKeyDef[size];
  }
}
