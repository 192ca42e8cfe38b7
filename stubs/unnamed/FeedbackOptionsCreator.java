package unnamed;

import android.app.ApplicationErrorReport;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.feedback.FeedbackOptions;
import com.google.android.gms.feedback.LogOptions;
import com.google.android.gms.feedback.ThemeSettings;

/**
 * Stand-in for Play services' reader of FeedbackOptions: reads what its writeToParcel writes.
 * Fields 8 (screenshot) and 10 (file attachments) are skipped: the app never makes either.
 */
public class FeedbackOptionsCreator implements Parcelable.Creator<FeedbackOptions> {
  @Override
  public FeedbackOptions createFromParcel(Parcel parcel) {
    int version = 0;
    String productId = null;
    Bundle extraData = null;
    String email = null;
    ApplicationErrorReport errorReport = null;
    String description = null;
    String category = null;
    boolean allowLogs = false;
    ThemeSettings themeSettings = null;
    LogOptions logOptions = null;
    SafeParcelReader reader = new SafeParcelReader(parcel);
    for (int field = reader.nextField(); field != 0; field = reader.nextField()) {
      switch (field) {
        case 1: version = parcel.readInt(); break;
        case 2: productId = parcel.readString(); break;
        case 3: extraData = parcel.readBundle(getClass().getClassLoader()); break;
        case 5: email = parcel.readString(); break;
        case 6: errorReport = ApplicationErrorReport.CREATOR.createFromParcel(parcel); break;
        case 7: description = parcel.readString(); break;
        case 9: category = parcel.readString(); break;
        case 11: allowLogs = parcel.readInt() != 0; break;
        case 12: themeSettings = ThemeSettings.CREATOR.createFromParcel(parcel); break;
        case 13: logOptions = LogOptions.CREATOR.createFromParcel(parcel); break;
        default: break;
      }
    }
    // The seventh and ninth arguments, the screenshot and the file attachments, are always null
    // here, while the Play services reader gives back whatever the sender wrote in fields 8 and
    // 10.
    return new FeedbackOptions(version, productId, extraData, email, errorReport, description,
        null, category, null, allowLogs, themeSettings, logOptions);
  }

  @Override
  public FeedbackOptions[] newArray(int size) {
    return new FeedbackOptions[size];
  }
}
