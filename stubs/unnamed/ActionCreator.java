// Stand-in for the Android TV dialog library's parcel reader of pano Action. Own code, written
// from Action.writeToParcel.
package unnamed;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.pano.dialog.Action;

/** Reads an {@link Action} in the order {@link Action#writeToParcel} writes it. */
public final class ActionCreator implements Parcelable.Creator<Action> {

  @Override
  public Action createFromParcel(Parcel in) {
    return new Action.Builder()
        .setTitle(in.readString())
        .setDescription(in.readString())
        .setLabel(in.readString())
        .setIntent((Intent) in.readParcelable(Intent.class.getClassLoader()))
        .setPackageName(in.readString())
        .setIconResId(in.readInt())
        .setEnabled(in.readInt() != 0)
        .setChecked(in.readInt() != 0)
        .setPriority(in.readInt())
        .build();
  }

  @Override
  public Action[] newArray(int size) {
    return new Action[size];
  }
}
