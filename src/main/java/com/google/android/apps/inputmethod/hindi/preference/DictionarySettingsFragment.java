/*
 * Builds the user dictionary screen on the framework's dictionary settings base. createSettings
 * makes the inner Settings, which creates the import-export and sync controllers and the auth
 * handler and keeps references to them. The fragment's dialogs and the preference clicks then call
 * those controllers directly. Import picks a file through the system document picker (request code
 * 2), export writes to a fixed file in the app's external files directory, and signing in starts
 * the auth intent (request code 1). Controller callbacks come back to Settings, which refreshes
 * the screen and shows a toast.
 */
package com.google.android.apps.inputmethod.hindi.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.Preference;
import android.preference.TwoStatePreference;
import android.view.View;
import android.widget.Toast;

import com.google.android.apps.inputmethod.hindi.R;
import com.google.android.apps.inputmethod.libs.framework.auth.AuthHandler;
import com.google.android.apps.inputmethod.libs.framework.preference.AbstractDictionarySettings;
import com.google.android.apps.inputmethod.libs.framework.preference.AbstractDictionarySettingsFragment;
import com.google.android.apps.inputmethod.libs.framework.preference.IDictionaryImportExportController;
import com.google.android.apps.inputmethod.libs.framework.preference.IDictionarySyncController;

import java.io.File;

import unnamed.ActivityResult;

/**
 * The user dictionary's settings screen: import and export of the words as a TSV file, clearing
 * them, and their sync with the user's account.
 */
public class DictionarySettingsFragment extends AbstractDictionarySettingsFragment {
  /** The file the words are exported to. */
  public static final String EXPORT_FILE_NAME = "user_dictionary.tsv";

  /**
   * Set by createSettings; the dialogs below reach the controllers through it, so they work only
   * after the base has created the settings and its controllers.
   */
  private Settings settings;

  @Override
  protected int getPreferencesResourceId() {
    return R.xml.setting_dictionary;
  }

  @Override
  protected AbstractDictionarySettings createSettings() {
    settings = new Settings();
    return settings;
  }

  @Override
  public void startActivityForResultWrapper(Intent intent, int requestCode) {
    startActivityForResult(intent, requestCode);
  }

  @Override
  public Activity getActivityWrapper() {
    return getActivity();
  }

  @Override
  public void showDialogWrapper(int dialogId) {
    // Export and clear have their own layouts; any other id, DIALOG_ENABLE_SYNC and DIALOG_SYNC
    // alike, gets the sync sign-in layout.
    int layout = dialogId == DIALOG_EXPORT ? R.layout.user_dict_settings_export_dialog
        : dialogId == DIALOG_CLEAR ? R.layout.user_dict_settings_clear_dialog
        : R.layout.user_dict_settings_sync_dialog;
    View view = getActivity().getLayoutInflater().inflate(layout, null);
    final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(view).create();
    View.OnClickListener listener = new View.OnClickListener() {
      @Override
      public void onClick(View button) {
        // Every button closes the dialog first; the cancel buttons match no branch below, so
        // closing is all they do.
        dialog.dismiss();
        int id = button.getId();
        if (id == R.id.user_dictionary_setting_export_button) {
          settings.importExportController.startUserDictionaryExport(Uri.fromFile(
              new File(getActivity().getExternalFilesDir(null), EXPORT_FILE_NAME)));
        } else if (id == R.id.user_dictionary_setting_clear_button) {
          settings.syncController.startClearUserDict();
        } else if (id == R.id.user_dictionary_setting_sync_log_in_button) {
          settings.signIn();
        }
      }
    };
    for (int id : new int[] {R.id.user_dictionary_setting_export_button,
        R.id.user_dictionary_setting_clear_button, R.id.user_dictionary_setting_clear_cancel_button,
        R.id.user_dictionary_setting_sync_log_in_button,
        R.id.user_dictionary_setting_sync_cancel_button}) {
      View button = view.findViewById(id);
      // Each layout holds only some of these buttons, so ids absent from the inflated view are
      // skipped.
      if (button != null) {
        button.setOnClickListener(listener);
      }
    }
    dialog.show();
  }

  /** What the screen's preferences do. */
  class Settings extends AbstractDictionarySettings {
    IDictionaryImportExportController importExportController;
    IDictionarySyncController syncController;
    private AuthHandler authHandler;

    @Override
    protected IDictionarySyncController createSyncController() {
      // The application context is passed so the controller, which keeps its context, does not
      // hold the activity.
      syncController = new UserDictionarySyncController(getActivity().getApplicationContext());
      return syncController;
    }

    @Override
    protected IDictionaryImportExportController createImportExportController() {
      importExportController =
          new UserDictionaryImportExportController(getActivity().getApplicationContext());
      return importExportController;
    }

    @Override
    protected AuthHandler createAuthHandler() {
      authHandler = super.createAuthHandler();
      return authHandler;
    }

    /** Asks for the account to sync with; the answer comes back with request code 1. */
    void signIn() {
      // Nothing starts when there is no handler, no result, or a result without an intent.
      ActivityResult result = authHandler == null ? null : authHandler.authenticate();
      if (result != null && result.getIntent() != null) {
        startActivityForResult(result.getIntent(), 1);
      }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
      String key = preference.getKey();
      if (key.equals(getString(R.string.pref_key_user_dict_import))) {
        startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"), 2);
      } else if (key.equals(getString(R.string.pref_key_user_dict_export))) {
        showDialogWrapper(DIALOG_EXPORT);
      } else if (key.equals(getString(R.string.pref_key_user_dict_clear))) {
        showDialogWrapper(DIALOG_CLEAR);
      } else if (key.equals(getString(R.string.pref_key_user_dict_enable_sync))) {
        // A checkbox preference has already toggled when its click is reported, so isChecked is
        // the state the user asked for.
        boolean enable = ((android.preference.CheckBoxPreference) preference).isChecked();
        if (enable && !isSignedIn()) {
          // Sync needs an account first: the box stays off and the sign-in dialog shows.
          ((android.preference.CheckBoxPreference) preference).setChecked(false);
          showDialogWrapper(DIALOG_ENABLE_SYNC);
        } else {
          syncController.setUserDictSyncEnabled(enable);
        }
      } else if (key.equals(getString(R.string.pref_key_user_dict_sync_now))) {
        if (isSignedIn()) {
          syncController.startSyncUserDict();
        } else {
          showDialogWrapper(DIALOG_SYNC);
        }
      }
      // Every click is reported as handled, including keys not matched above.
      return true;
    }

    private boolean isSignedIn() {
      // Signed in means an auth key is stored in the default shared preferences; its value is not
      // checked.
      return preferences().getString(getString(R.string.pref_key_user_dict_auth_key), null) != null;
    }

    private SharedPreferences preferences() {
      return android.preference.PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    /** A box on the screen shows what is stored under its key, whoever wrote it. */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
      // Preferences that are not two-state boxes, and keys with no preference on screen, are
      // ignored; a missing boolean shows as unchecked.
      Preference preference = findPreference(key);
      if (preference instanceof TwoStatePreference) {
        ((TwoStatePreference) preference).setChecked(sharedPreferences.getBoolean(key, false));
      }
    }

    @Override
    public void onSyncStatusUpdated(int event, boolean success) {
      // Only the stopped events matter. The last-sync summary is refreshed, and the toast picks
      // clear or sync, then done or failed, from the event and its success flag.
      if (event == EVENT_SYNC_STOPPED || event == EVENT_CLEAR_STOPPED) {
        updateLastSyncSummary();
        showMessage(event == EVENT_CLEAR_STOPPED
            ? success ? R.string.user_dict_clear_done : R.string.user_dict_clear_failed
            : success ? R.string.user_dict_sync_done : R.string.user_dict_sync_failed);
      }
    }

    @Override
    public void onDictionaryImportExportStatusUpdate(int state, int status, boolean success,
        int messageId, Object... args) {
      // The screen is refreshed once a task stops. Any update with a message id, started or
      // stopped, also shows a toast formatted with the args.
      if (status == STATUS_STOPPED) {
        refreshPreferences();
      }
      if (messageId != 0) {
        showMessage(messageId, args);
      }
    }

    private void showMessage(int messageId, Object... args) {
      Context context = getActivity();
      // Callbacks can arrive after the fragment has left its activity; in that case no toast is
      // shown.
      if (context != null) {
        Toast.makeText(context, context.getString(messageId, args), Toast.LENGTH_LONG).show();
      }
    }
  }
}
