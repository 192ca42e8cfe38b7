/*
 * Ends the account activity with a cancelled result; run sets RESULT_CANCELED before finish so
 * that the result is delivered.
 */
package unnamed;

import android.app.Activity;

import com.google.android.apps.inputmethod.libs.framework.auth.AndroidAccountActivity;

/** The account screen's refusal: end it, cancelled. */
public class CancelAction implements Runnable {
  private final AndroidAccountActivity activity;

  public CancelAction(AndroidAccountActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.setResult(Activity.RESULT_CANCELED);
    activity.finish();
  }
}
