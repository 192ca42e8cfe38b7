/*
 * Parcel creator for ActionDef: the parcel constructor reads the fields back, and newArray gives
 * correctly typed arrays for Parcel's array reads.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.ActionDef;

/** Reads back an {@link ActionDef} that {@link ActionDef#writeToParcel} wrote. */
public final class ActionDefCreator implements Parcelable.Creator<ActionDef> {
  @Override
  public ActionDef createFromParcel(Parcel in) {
    return new ActionDef(in);
  }

  @Override
  public ActionDef[] newArray(int size) {
    return new ActionDef[size];
  }
}
