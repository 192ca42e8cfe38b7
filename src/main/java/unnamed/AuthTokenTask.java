/*
 * Runs the token fetch for the account screen off the main thread and hands the answer back to
 * that activity. doInBackground reads the chosen account name from the user preferences and asks
 * AuthTokenFetcher for its token. onPostExecute, on the main thread, sets the activity's result
 * and always finishes the activity.
 */
package unnamed;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.android.apps.inputmethod.libs.framework.R;
import com.google.android.apps.inputmethod.libs.framework.auth.AndroidAccountActivity;

/**
 * Gets the token of the account chosen on the account screen, then ends the screen with it (or
 * cancelled, without one).
 */
public class AuthTokenTask extends AsyncTask<Void, Void, String> {
  private final AndroidAccountActivity activity;

  public AuthTokenTask(AndroidAccountActivity activity) {
    this.activity = activity;
  }

  @Override
  protected String doInBackground(Void... ignored) {
    return AuthTokenFetcher.fetchAuthToken(activity, AndroidAccountActivity
        .getUserPreferences(activity).getString(R.string.pref_key_user_dict_account_name));
  }

  @Override
  protected void onPostExecute(String token) {
    // A null token counts as cancelled, whatever caused it.
    if (token != null) {
      activity.setResult(Activity.RESULT_OK,
          new Intent().putExtra(AccountManager.KEY_AUTHTOKEN, token));
    } else {
      activity.setResult(Activity.RESULT_CANCELED);
    }
    activity.finish();
  }
}
