package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.feedback.LogOptions;

/** Stand-in for Play services' reader of LogOptions: reads what its writeToParcel writes. */
public class LogOptionsCreator implements Parcelable.Creator<LogOptions> {
  @Override
  public LogOptions createFromParcel(Parcel parcel) {
    int version = 0;
    String packageName = null;
    boolean includeSystemLogs = false;
    SafeParcelReader reader = new SafeParcelReader(parcel);
    for (int field = reader.nextField(); field != 0; field = reader.nextField()) {
      if (field == 1) {
        version = parcel.readInt();
      } else if (field == 2) {
        packageName = parcel.readString();
      } else if (field == 3) {
        includeSystemLogs = parcel.readInt() != 0;
      }
    }
    return new LogOptions(version, packageName, includeSystemLogs);
  }

  @Override
  public LogOptions[] newArray(int size) {
    return new LogOptions[size];
  }
}
