/*
 * Connects the user-dictionary items of a preference screen to a sync controller and an optional
 * import/export controller, both created by subclasses, and keeps the items' summaries and enabled
 * states current. The items are the sync checkbox, sync-now, export, and optional import and
 * clear. initialize must run first, because it stores the context, host and controllers that the
 * other methods dereference. After that, refreshPreferences redraws the items, handleResult
 * consumes sign-in and import results, and release tears down the auth handler, the listener and
 * the sync controller. Sync state is shared through the userDictHelper store, which holds the
 * enable-sync flag and the auth token.
 */
package com.google.android.apps.inputmethod.libs.framework.preference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.auth.AuthHandler;

import unnamed.ActivityResult;
import unnamed.DictionaryAuthHandler;
import unnamed.PreferenceUtils;
import unnamed.ExperimentConfig;

public abstract class AbstractDictionarySettings
    implements SharedPreferences.OnSharedPreferenceChangeListener,
    Preference.OnPreferenceClickListener,
    IDictionaryImportExportControllerDelegate, IDictionarySyncControllerDelegate {

  /**
   * Common API to be implemented by an activity or a fragment hosting the
   * dictionary settings.
   */
  public interface ActivityOrFragment {
    /**
     * Start an activity, and request it return a result.
     *
     * @param intent Intent to execute
     * @param requestCode Arbitrary value that Activity callback may use
     */
    void startActivityForResultWrapper(Intent intent, int requestCode);

    /**
     * Show a dialog.
     *
     * @param dialogId Arbitrary value that Activity callback may use
     */
    void showDialogWrapper(int dialogId);

    /**
     * @return the activity associated with this host.
     */
    Activity getActivityWrapper();

    /**
     * Dialog ids that hosts receive through showDialogWrapper; as interface fields they are
     * implicitly static and final.
     */
    public static final int DIALOG_ENABLE_SYNC = 0;
    public static final int DIALOG_SYNC = 1;
    public static final int DIALOG_CLEAR = 2;
    public static final int DIALOG_IMPORT = 3;
    public static final int DIALOG_EXPORT = 4;
  }

  /**
   * Read once in initialize; the default shouldHideSyncPreference removes the sync category when
   * this is false.
   */
  private boolean syncSupported;
  private CheckBoxPreference syncCheckBox;
  private Preference exportPreference;
  private Preference importPreference;
  private Preference clearPreference;
  private Preference syncPreference;

  private View syncLayoutView;
  private View exportLayoutView;
  private View clearLayoutView;

  private AuthHandler authHandler;

  private Context context;
  /**
   * Preference store for user-dictionary keys, read and written by resource id; this object is
   * registered as its change listener from the end of initialize until release.
   */
  private ExperimentConfig userDictHelper;

  private ActivityOrFragment host;

  private IDictionaryImportExportController importExportController;
  private IDictionarySyncController syncController;

  /**
   * The root screen must contain the enable-sync, export and sync-now keys, and the enable-sync
   * item must be a CheckBoxPreference or the cast throws; the import and clear items may be absent
   * and are skipped when null.
   */
  public void initialize(ActivityOrFragment host, Context applicationContext, PreferenceScreen root) {
    this.host = host;
    this.context = applicationContext;
    userDictHelper = ExperimentConfig.getInstance(applicationContext);
    syncSupported = PreferenceUtils.isSyncSupported(applicationContext);

    // The sync controller is called without a null check, so createSyncController must return an
    // instance; the import/export controller may be null here.
    syncController = createSyncController();
    syncController.onCreate(this);

    importExportController = createImportExportController();
    if (importExportController != null) {
      importExportController.onCreate(this);
    }

    syncCheckBox = (CheckBoxPreference) root
        .findPreference(getString(R.string.pref_key_user_dict_enable_sync));
    syncCheckBox.setOnPreferenceClickListener(this);

    exportPreference = root.findPreference(getString(R.string.pref_key_user_dict_export));
    exportPreference.setOnPreferenceClickListener(this);
    syncPreference = root.findPreference(getString(R.string.pref_key_user_dict_sync_now));
    syncPreference.setOnPreferenceClickListener(this);

    importPreference = root.findPreference(getString(R.string.pref_key_user_dict_import));
    if (importPreference != null) {
      importPreference.setOnPreferenceClickListener(this);
    }
    clearPreference = root.findPreference(getString(R.string.pref_key_user_dict_clear));
    if (clearPreference != null) {
      clearPreference.setOnPreferenceClickListener(this);
    }

    // Removes the whole sync category, so that category key must exist whenever this returns true.
    if (shouldHideSyncPreference()) {
      root.removePreference(root.findPreference(getString(R.string.pref_category_user_dict_sync)));
    }

    // Inflate the dialog views
    LayoutInflater layoutInflater = LayoutInflater.from(context);
    syncLayoutView =
      layoutInflater.inflate(R.layout.user_dict_settings_sync_dialog, null);
    syncLayoutView.findViewById(R.id.user_dictionary_setting_sync_log_in_button);
    syncLayoutView.findViewById(R.id.user_dictionary_setting_sync_cancel_button);

    exportLayoutView =
      layoutInflater.inflate(R.layout.user_dict_settings_export_dialog, null);
    exportLayoutView.findViewById(R.id.user_dictionary_setting_export_button);

    clearLayoutView =
      layoutInflater.inflate(R.layout.user_dict_settings_clear_dialog, null);
    clearLayoutView.findViewById(R.id.user_dictionary_setting_clear_cancel_button);

    // Created after the controllers; it may be null, which release checks for.
    authHandler = createAuthHandler();
    if (authHandler != null) {
      authHandler.initialize();
    }

    userDictHelper.registerOnSharedPreferenceChangeListener(this);
  }

  /**
   * Called from {@link #initialize(ActivityOrFragment, Context, PreferenceScreen)} to create
   * {@link AuthHandler} that is used in this class. Subclass can override this to provide customized
   * {@link AuthHandler} implementation as needed.
   */
  protected AuthHandler createAuthHandler() {
    // Returns no handler when the stored auth protocol value equals 4; otherwise it returns a
    // DictionaryAuthHandler bound to the application context saved in initialize.
    Context applicationContext = context;
    if (PreferenceUtils.getAuthProtocol(applicationContext) == 4) {
      return null;
    }
    return new DictionaryAuthHandler(applicationContext);
  }

  /**
   * Subclasses should implement this method to encapsulate the differences arising from differing
   * screens.
   */
  protected abstract IDictionarySyncController createSyncController();

  /**
   * Subclasses should implement this method to encapsulate the differences arising from differing
   * screens.
   */
  protected abstract IDictionaryImportExportController createImportExportController();

  protected boolean shouldHideSyncPreference() {
    return !syncSupported;
  }

  public void refreshPreferences() {
    // If we are using auth tokens but we don't have a cached account name, reset the sync state
    if (PreferenceUtils.getAuthProtocol(context) != 4
        && PreferenceUtils.getAccount(context, userDictHelper.getString(
            R.string.pref_key_user_dict_account_name)) == null) {
      userDictHelper.setBoolean(R.string.pref_key_user_dict_enable_sync, false);
    }

    // Clearing first and then calling updateLastSyncSummary leaves the checkbox showing either an
    // empty summary or the last-sync time.
    setSummaries(null);
    updateLastSyncSummary();

    if (syncPreference != null) {
      syncPreference.setSummary(syncPreference == null
          ? null : "");
      syncPreference.setEnabled(true);
    }
    if (exportPreference != null) {
      exportPreference.setEnabled(true);
    }
    if (importPreference != null) {
      // When the import/export controller reports the size limit, import is disabled and its
      // summary shows the limit text; a later refresh re-enables it once the limit no longer
      // holds. This needs an import/export controller whenever the import item exists.
      boolean shouldDisableImport =
        importExportController.hasUserDictionaryReachedSizeLimit();
      importPreference.setSummary(importPreference == null
          ? null
          : shouldDisableImport
              ? getString(R.string.pref_title_user_dict_import_limit) : "");
      importPreference.setEnabled(!shouldDisableImport);
    }
    if (clearPreference != null) {
      clearPreference.setSummary(clearPreference == null ? null : "");
      clearPreference.setEnabled(true);
    }
  }

  public void release() {
    if (authHandler != null) {
      authHandler.destroy();
      authHandler = null;
    }
    userDictHelper.unregisterOnSharedPreferenceChangeListener(this);
    syncController.onDestroy();
  }

  /**
   * Checked and unchecked summaries get the same text, so toggling the box does not change it;
   * null clears both.
   */
  private void setSummaries(String message) {
    syncCheckBox.setSummaryOn(message);
    syncCheckBox.setSummaryOff(message);
  }

  /**
   * A last sync time of 0 or less gives an empty summary; a positive millisecond time gives the
   * last-updated label, a newline, then the date and time formatted by DateUtils.
   */
  protected void updateLastSyncSummary() {
    long lastSync = syncController.getLastUserDictSyncTime();
    String message = "";
    if (lastSync > 0) {
      message =
          new StringBuilder()
              .append(getString(R.string.pref_user_dict_last_updated_at))
              .append(
                  "\n"
                      + DateUtils.formatDateTime(
                          context,
                          lastSync,
                          DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE))
              .toString();
    }
    setSummaries(message);
  }

  protected final String getString(int resId) {
    return context.getResources().getString(resId);
  }

  /**
   * Request code 1 carries a sign-in result and request code 2 an import file choice; other codes
   * are ignored.
   */
  public void handleResult(int requestCode, int resultCode, Intent data) {
    boolean userDictSyncEnabled;
    switch (requestCode) {
      case (1): {
        // A result with a token stores it, marks the account and enables sync. A result with only
        // an Intent relaunches that Intent under request code 1, so this case runs again with its
        // outcome, and sync stays off until then. A null result also turns sync off.
        ActivityResult activityResult = authHandler.handleActivityResult(resultCode, data);
        if (activityResult != null) {
          if (activityResult.getAuthToken() != null) {
            userDictHelper.setString(
                R.string.pref_key_user_dict_auth_key,
                activityResult.getAuthToken());
            userDictHelper.setBoolean(R.string.pref_key_user_dict_is_account, true);
            userDictSyncEnabled = true;
          } else {
            if (activityResult.getIntent() != null) {
              host.startActivityForResultWrapper(activityResult.getIntent(), 1);
            }
            userDictSyncEnabled = false;
          }
        } else {
          userDictSyncEnabled = false;
        }
        // In every branch the stored flag and the sync controller get the same value, and a
        // disabled outcome replaces the checkbox summary with the not-enabled text.
        userDictHelper.setBoolean(R.string.pref_key_user_dict_enable_sync, userDictSyncEnabled);
        syncController.setUserDictSyncEnabled(userDictSyncEnabled);
        if (!userDictSyncEnabled) {
          setSummaries(getString(R.string.pref_user_dict_not_enabled));
        }
        break;
      }
      case (2): {
        // Only RESULT_OK starts an import, so a cancelled picker changes nothing. The import item
        // is disabled before the import begins, and refreshPreferences enables it again unless the
        // size limit is reached.
        if (resultCode == Activity.RESULT_OK) {
          Uri uri = data.getData();
          importPreference.setEnabled(false);
          importExportController.startUserDictionaryImport(uri);
        }
        break;
      }
      default: {
        break;
      }
    }
  }

}
