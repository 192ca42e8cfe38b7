/*
 * Declares callbacks for beginning, handling single string records, and ending processing.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import unnamed.ExperimentConfig;

public final class ContactsDataManager implements SharedPreferences.OnSharedPreferenceChangeListener {
  private Context context;
  private Handler handler;
  private ExperimentConfig settings;
  private ContentObserver contentObserver;
  private Runnable syncRunnable;
  private boolean userContactsEnabled;
  private boolean observerRegistered;
  private boolean syncScheduled;

  /**
   * Reads the contacts with {@code contacts} (into the contacts dictionary) after the setting turns
   * on and after the contacts change, while the setting is on, and keeps how many it read.
   */
  public ContactsDataManager(Context context, final AbstractContentDataManager contacts) {
    this.context = context;
    // The observer delivers onChange through this main-looper handler, and the delayed reads run
    // on it too.
    handler = new Handler(Looper.getMainLooper());
    settings = ExperimentConfig.getInstance(context);
    syncRunnable = new Runnable() {
      @Override
      public void run() {
        // Cleared before processing, so a contacts change seen from here on schedules a new read.
        syncScheduled = false;
        settings.putInt("user_contacts_count", contacts.process());
      }
    };
    contentObserver = new ContentObserver(handler) {
      @Override
      public void onChange(boolean selfChange) {
        if (!syncScheduled) {
          syncScheduled = true;
          // The delay is 60000 ms (one minute) while the stored count is 0, else 1800000 ms (30
          // minutes). For example, after a read that stored 250, the next change waits 30 minutes.
          handler.postDelayed(syncRunnable,
              (settings.getInt("user_contacts_count", 0) == 0) ? 60000L : 1800000L);
        }
      }
    };
    settings.registerListener(this);
    // Runs the setting check once at construction, so a setting that is already on registers the
    // observer and schedules the first read.
    onSharedPreferenceChanged(null, context.getString(R.prefkey.contacts_key_enabled));
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    if (settings.hasChanged(key, R.prefkey.contacts_key_enabled)) {
      boolean enabled = settings.getBoolean(R.prefkey.contacts_key_enabled);
      // Acts only on a real flip. userContactsEnabled starts false, so a setting that is off at
      // start does nothing.
      if (userContactsEnabled != enabled) {
        userContactsEnabled = enabled;
        if (userContactsEnabled) {
          if (!observerRegistered) {
            observerRegistered = true;
            context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false, contentObserver);
          }
        } else {
          observerRegistered = false;
          context.getContentResolver().unregisterContentObserver(contentObserver);
        }
        if (userContactsEnabled) {
          // Zeroing the count makes the read after enabling use the one-minute delay.
          settings.putInt("user_contacts_count", 0);
          if (!syncScheduled && userContactsEnabled) {
            syncScheduled = true;
            long delay = (settings.getInt("user_contacts_count", 0) == 0) ? 60000L : 1800000L;
            handler.postDelayed(syncRunnable, delay);
          }
        } else {
          syncScheduled = false;
          // Drops a pending read, so nothing is processed after the setting turns off.
          handler.removeCallbacks(syncRunnable);
        }
      }
    }
  }
}
