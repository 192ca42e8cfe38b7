/*
 * Parcelable creator of KeyData that reads fields in a fixed order; a mismatch with the writer's
 * order would misread every field after it.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ParcelUtil;

/**
 * Reads back a {@link KeyData} in the order {@link KeyData#writeToParcel} writes it: the key code,
 * the intention and the data as a string.
 */
public final class KeyDataCreator implements Parcelable.Creator<KeyData> {
  @Override
  public KeyData createFromParcel(Parcel in) {
    int keyCode = in.readInt();
    KeyData.Intention intention =
        (KeyData.Intention) ParcelUtil.readEnum(in, KeyData.Intention.values());
    // The data is read last, since it is the last thing written, and is passed to the constructor
    // as a string.
    return new KeyData(keyCode, intention, in.readString());
  }

  @Override
  public KeyData[] newArray(int size) {
    return new KeyData[size];
  }
}
