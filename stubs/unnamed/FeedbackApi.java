package unnamed;

import android.os.Parcel;

import com.google.android.gms.feedback.FeedbackOptions;

/**
 * Stand-in for the Play services Feedback API (a host service). A report goes to the service as a
 * parcel, as the service call sends it; the receiving end keeps what it reads from that parcel in
 * {@link #lastReport}, where a test can read the fields the app sent.
 */
public final class FeedbackApi {
  public static final String API = "Feedback.API";

  /** The last report the service received; null before the first. */
  public static FeedbackOptions lastReport;

  private FeedbackApi() {}

  public static void sendFeedback(ApiClient client, FeedbackOptions options) {
    Parcel parcel = Parcel.obtain();
    try {
      options.writeToParcel(parcel, 0);
      parcel.setDataPosition(0);
      lastReport = FeedbackOptions.CREATOR.createFromParcel(parcel);
    } finally {
      parcel.recycle();
    }
  }
}
