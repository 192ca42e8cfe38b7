/*
 * createFromParcel hands the parcel to License's own constructor to read back; newArray supplies
 * the typed, empty array the platform fills with Licenses.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.libraries.social.licenses.License;

/** Makes {@link License}s back from parcels. */
public final class LicenseCreator implements Parcelable.Creator<License> {
  @Override
  public License createFromParcel(Parcel in) {
    return new License(in);
  }

  @Override
  public License[] newArray(int size) {
    return new License[size];
  }
}
