package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.feedback.ThemeSettings;

/** Stand-in for Play services' reader of ThemeSettings: reads what its writeToParcel writes. */
public class ThemeSettingsCreator implements Parcelable.Creator<ThemeSettings> {
  @Override
  public ThemeSettings createFromParcel(Parcel parcel) {
    int[] values = new int[4]; // version, primary colour, accent colour at fields 1, 2, 3
    SafeParcelReader reader = new SafeParcelReader(parcel);
    for (int field = reader.nextField(); field != 0; field = reader.nextField()) {
      if (field < values.length) {
        values[field] = parcel.readInt();
      }
    }
    return new ThemeSettings(values[1], values[2], values[3]);
  }

  @Override
  public ThemeSettings[] newArray(int size) {
    return new ThemeSettings[size];
  }
}
