/*
 * Finishes the account activity with RESULT_CANCELED when its dialog is cancelled; the result is
 * set before finish so it is the one the caller receives.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import com.google.android.apps.inputmethod.libs.framework.auth.AndroidAccountActivity;

/** Ends the account screen, cancelled, when its list is backed out of. */
public class AccountCancelListener implements DialogInterface.OnCancelListener {
  private final AndroidAccountActivity activity;

  public AccountCancelListener(AndroidAccountActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    activity.setResult(Activity.RESULT_CANCELED);
    activity.finish();
  }
}
