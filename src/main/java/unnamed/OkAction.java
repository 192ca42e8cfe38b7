/*
 * Opens the system account chooser, limited to the app's account type, and asks for its result
 * with request code 1.
 */
package unnamed;

import android.content.Intent;

import com.google.android.apps.inputmethod.libs.framework.auth.AndroidAccountActivity;

/** The account screen's confirmation: choose the account in the system's account chooser. */
public class OkAction implements Runnable {
  private final AndroidAccountActivity activity;

  public OkAction(AndroidAccountActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    // The true argument makes the chooser prompt even when only one matching account exists.
    Intent intent = android.accounts.AccountManager.newChooseAccountIntent(
        null, null, new String[] {PreferenceUtils.ACCOUNT_TYPE}, true, null, null, null, null);
    activity.startActivityForResult(intent, 1);
  }
}
