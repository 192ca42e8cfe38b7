/*
 * Turns a tap in the account list into a stored account name and an auth token request; the array
 * must list names in the dialog's item order, since which indexes it directly.
 */
package unnamed;

import android.content.DialogInterface;

import com.google.android.apps.inputmethod.libs.framework.R;
import com.google.android.apps.inputmethod.libs.framework.auth.AndroidAccountActivity;

/** Stores the account picked from the account screen's list and gets its token. */
public class AccountChoiceListener implements DialogInterface.OnClickListener {
  private final AndroidAccountActivity activity;
  private final String[] accountNames;

  public AccountChoiceListener(AndroidAccountActivity activity, String[] accountNames) {
    this.activity = activity;
    this.accountNames = accountNames;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The chosen name is saved before the token request starts.
    AndroidAccountActivity.getUserPreferences(activity)
        .setString(R.string.pref_key_user_dict_account_name, accountNames[which]);
    AndroidAccountActivity.startAuthTokenRequest(activity);
  }
}
