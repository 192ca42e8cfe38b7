/*
 * Keeps the dictionary sync settings and asks Android's ContentResolver to run or schedule sync
 * under the app's sync authority. The account is the one whose name is stored in the experiment
 * preferences. Every sync call does nothing to the system when no account resolves from the stored
 * name. Clearing works on the local user dictionary directly and reports to the delegate, which
 * onCreate sets and onDestroy drops, so clearing is only valid between the two.
 */
package com.google.android.apps.inputmethod.hindi.preference;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.google.android.apps.inputmethod.hindi.R;
import com.google.android.apps.inputmethod.libs.framework.preference.IDictionarySyncController;
import com.google.android.apps.inputmethod.libs.framework.preference.IDictionarySyncControllerDelegate;
import com.google.android.apps.inputmethod.libs.hmm.AbstractHmmEngineFactory;
import com.google.android.apps.inputmethod.libs.hmm.DictionaryAccessor;

import unnamed.ExperimentConfig;
import unnamed.HmmEngineFactoryProvider;
import unnamed.PreferenceUtils;

/** Clears the user dictionary and runs the keyboard's sync for the signed-in account. */
public class UserDictionarySyncController implements IDictionarySyncController {
  private final Context context;
  private final ExperimentConfig preferences;
  private IDictionarySyncControllerDelegate delegate;

  public UserDictionarySyncController(Context context) {
    this.context = context;
    preferences = ExperimentConfig.getInstance(context);
  }

  @Override
  public void onCreate(IDictionarySyncControllerDelegate delegate) {
    this.delegate = delegate;
  }

  @Override
  public void onDestroy() {
    delegate = null;
  }

  @Override
  public long getLastUserDictSyncTime() {
    // Zero is returned when no sync time has been stored.
    return preferences.getLong(R.string.pref_key_user_dict_last_sync, 0);
  }

  /** Asks the system to run the keyboard's sync (SyncAdapter) for the signed-in account now. */
  @Override
  public void startSyncUserDict() {
    Account account = account();
    if (account != null) {
      Bundle extras = new Bundle();
      // MANUAL and EXPEDITED ask the system to run this sync now rather than wait for its usual
      // scheduling.
      extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
      extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
      ContentResolver.requestSync(account, context.getString(R.string.sync_authority), extras);
    }
  }

  /** Turns the account's sync on or off, run every 4 hours while on. */
  @Override
  public void setUserDictSyncEnabled(boolean enabled) {
    // The choice is stored even with no account; in that case the system's sync settings are left
    // unchanged.
    preferences.setBoolean(R.string.pref_key_user_dict_enable_sync, enabled);
    Account account = account();
    if (account != null) {
      String authority = context.getString(R.string.sync_authority);
      ContentResolver.setSyncAutomatically(account, authority, enabled);
      if (enabled) {
        // The period is in seconds: 4 * 60 * 60 = 14400, four hours.
        ContentResolver.addPeriodicSync(account, authority, Bundle.EMPTY, 4 * 60 * 60);
      } else {
        ContentResolver.removePeriodicSync(account, authority, Bundle.EMPTY);
      }
    }
  }

  private Account account() {
    return PreferenceUtils.getAccount(context,
        preferences.getString(R.string.pref_key_user_dict_account_name));
  }

  /** Empties the user dictionary on this device. */
  @Override
  public void startClearUserDict() {
    delegate.onSyncStatusUpdated(IDictionarySyncControllerDelegate.EVENT_CLEAR_STARTED, true);
    DictionaryAccessor accessor = new DictionaryAccessor(context,
        HmmEngineFactoryProvider.getInstance(context),
        AbstractHmmEngineFactory.MutableDictionaryType.USER_DICTIONARY);
    // persist runs only when the empty dictionary was made, and either step failing reports the
    // clear as failed. Both events are sent before this method returns.
    boolean cleared = accessor.newEmptyDictionary() && accessor.persist();
    delegate.onSyncStatusUpdated(IDictionarySyncControllerDelegate.EVENT_CLEAR_STOPPED, cleared);
  }
}
