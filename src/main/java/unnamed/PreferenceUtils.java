/*
 * Answers fixed settings about the dictionary sync: it is supported, signs in by account, and
 * picks accounts from a list. It reads the device's accounts of ACCOUNT_TYPE through
 * AccountManager. getAccount and getAccountNames each query afresh, so they reflect accounts added
 * or removed since the last call.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/** How the user dictionary's sync signs in, and the device's accounts it can use. */
public final class PreferenceUtils {
  /** The account type the sync signs in with. */
  public static final String ACCOUNT_TYPE = "com.google";
  /** Tokens of the device's accounts (4 would be: no sign-in). */
  public static final int AUTH_PROTOCOL_ACCOUNT = 1;
  /** The account screen lists the device's accounts. */
  public static final int CHOOSER_LIST = 2;

  private PreferenceUtils() {}

  /**
   * Returns true for any context; the context is not read.
   */
  public static boolean isSyncSupported(Context context) {
    return true;
  }

  public static int getAuthProtocol(Context context) {
    return AUTH_PROTOCOL_ACCOUNT;
  }

  public static int getAccountChooserMode(Context context) {
    return CHOOSER_LIST;
  }

  /** The device's account of that name, or null. */
  public static Account getAccount(Context context, String name) {
    // Returns the first account whose name equals name exactly; a null name matches none.
    for (Account account : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE)) {
      if (account.name.equals(name)) {
        return account;
      }
    }
    return null;
  }

  public static String[] getAccountNames(Context context) {
    Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
    // Names keep AccountManager's order, index for index; with no such accounts the array is
    // empty, not null.
    String[] names = new String[accounts.length];
    for (int i = 0; i < accounts.length; i++) {
      names[i] = accounts[i].name;
    }
    return names;
  }
}
