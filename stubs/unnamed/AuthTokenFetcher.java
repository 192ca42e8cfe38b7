// Stand-in for the account sign-in service (not rebuilt): it gives a token only for an account
// the host's AccountManager holds; the token names the account, so the local sync server can keep
// each account's words apart.
package unnamed;

import android.content.Context;

/** Gets the sign-in token of one of the device's accounts. */
public final class AuthTokenFetcher {
  private AuthTokenFetcher() {}

  /** The account's token, or null when the device has no such account. */
  public static String fetchAuthToken(Context context, String accountName) {
    return accountName != null && PreferenceUtils.getAccount(context, accountName) != null
        ? "account:" + accountName : null;
  }
}
