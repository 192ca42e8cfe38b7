/*
 * Carries out the AuthHandler steps for the user dictionary account. authenticate returns an
 * intent that opens the account activity, handleActivityResult reads the token from that
 * activity's result, and refreshAuthToken fetches a new token for the account name stored in
 * ExperimentConfig. initialize and destroy have nothing to set up or release.
 */
package unnamed;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.apps.inputmethod.libs.framework.R;
import com.google.android.apps.inputmethod.libs.framework.auth.AndroidAccountActivity;
import com.google.android.apps.inputmethod.libs.framework.auth.AuthHandler;

/** Signs the user dictionary's sync in with an account of the device, chosen on the account screen. */
public class DictionaryAuthHandler implements AuthHandler {
  private final Context context;

  public DictionaryAuthHandler(Context context) {
    this.context = context;
  }

  @Override
  public void initialize() {
  }

  @Override
  public void destroy() {
  }

  @Override
  public ActivityResult authenticate() {
    // This result carries no token, only the intent that opens the account screen.
    return new ActivityResult(null, new Intent(context, AndroidAccountActivity.class));
  }

  @Override
  public ActivityResult handleActivityResult(int resultCode, Intent data) {
    // A cancelled or empty result gives null, not an ActivityResult with a null token.
    return resultCode == Activity.RESULT_OK && data != null
        ? new ActivityResult(data.getStringExtra(AccountManager.KEY_AUTHTOKEN), null) : null;
  }

  @Override
  public String refreshAuthToken() {
    return AuthTokenFetcher.fetchAuthToken(context,
        ExperimentConfig.getInstance(context).getString(R.string.pref_key_user_dict_account_name));
  }
}
