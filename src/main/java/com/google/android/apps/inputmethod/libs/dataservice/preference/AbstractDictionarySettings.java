/*
 * Backs the user-dictionary settings screen: it keeps the sync switch, sync status, dictionary,
 * import and export preferences up to date, and turns clicks and switch changes into dialogs,
 * toasts or permission checks. A subclass or host fills the public fields and supplies the
 * controllers. The sync and import/export controllers report progress through onSyncStatusUpdated
 * and onDictionaryImportExportStatusUpdate. Those callbacks write the shared state (syncing,
 * lastSyncSummary, statusMessage, activePreference), and updatePreferenceStates redraws every
 * preference from that state. Dialogs are opened only by id through activityOrFragment, so the
 * host decides how each one is built and shown.
 */
package com.google.android.apps.inputmethod.libs.dataservice.preference;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.inputmethod.libs.dataservice.auth.AuthHandler;
import com.google.android.apps.inputmethod.libs.framework.core.FeaturePermissionsManager;
import com.google.android.apps.inputmethod.libs.framework.preference.IDictionaryImportExportController;
import com.google.android.apps.inputmethod.libs.framework.preference.IDictionaryImportExportControllerDelegate;

import java.util.Locale;

import unnamed.DebugFlags;
import unnamed.ExperimentConfig;
import unnamed.PermissionUtil;
import unnamed.SettingsCallbacks;

public abstract class AbstractDictionarySettings implements SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, IDictionarySyncControllerDelegate,
        IDictionaryImportExportControllerDelegate, SettingsCallbacks {
    /**
     * Lets the same settings logic run inside an Activity or a Fragment; the DIALOG_* constants
     * are the ids passed to showDialogWrapper.
     */
    public interface ActivityOrFragment {
        static int DIALOG_ENABLE_SYNC = 0;
        static int DIALOG_SYNC = 1;
        static int DIALOG_CLEAR = 2;
        static int DIALOG_IMPORT = 3;
        static int DIALOG_EXPORT = 4;

        Activity getActivityWrapper();
        void startActivityForResultWrapper(Intent intent, int requestCode);
        void showDialogWrapper(int id);
    }

    /**
     * Must be set before any click, change or permission callback runs, since dialogs, the
     * credentials intent and permission results are all routed through it.
     */
    public ActivityOrFragment activityOrFragment;
    public Context context;
    public ExperimentConfig preferenceHelper;
    public AuthHandler authHandler;

    /**
     * Request codes passed to FeaturePermissionsManager; onRequestPermissionsResult compares
     * against them to choose the import or the export dialog.
     */
    public int readStorageRequestCode, writeStorageRequestCode;

    // Reference to preferences within our preference screen.
    public PreferenceScreen preferenceScreen;

    /**
     * Any of these may stay null; updatePreferenceStates skips a null preference.
     */
    public Preference exportPreference, importPreference, syncStatusPreference;
    public Preference dictionaryPreference;

    // Dialogs.
    public Dialog clearDialog, signInDialog, syncDialog, importDialog, exportDialog;

    // The controller responsible for handling the interactions with the sync service and other
    // user dictionary sources.
    public IDictionarySyncController syncController;
    // Controller responsible for handling import/export operations between user dictionary and external source.
    public IDictionaryImportExportController importExportController;
    public TwoStatePreference syncSwitch;

    public View dialogView;
    public EditText captchaInput;
    public TextView captchaText;

    // Import export dialog views.
    public View importExportView, exportView;
    public EditText importEditText, exportEditText;

    /**
     * Shared by sync and import/export progress; while true, updatePreferenceStates disables the
     * status, dictionary, import and export preferences.
     */
    private boolean syncing;

    // Sync status message (e.g. success, error, etc.) for the various services based on their
    // current state.
    public String lastSyncSummary = "";

    // Status message for displaying import/export/reset operation result.
    private String statusMessage = "";
    /**
     * The one preference whose summary shows statusMessage; the others fall back to their default
     * summaries.
     */
    private Preference activePreference;

    /**
     * Gates both enabling sync and "sync now"; when false, those actions show the sign-in toast
     * instead of a dialog.
     */
    public boolean syncEnabled = false;

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The switch shows the stored value only while syncEnabled is true, so a stored true with
        // syncEnabled false still unchecks it and clears the tokens.
        if (preferenceHelper.keyEquals(key, R.string.pref_key_enable_sync)) {
            boolean syncEnabledPref = syncEnabled && preferenceHelper.getBoolean(
                    R.string.pref_key_enable_sync, false);
            // Keep the sync switch in step with the stored value.
            if (syncSwitch != null) {
                syncSwitch.setChecked(syncEnabledPref);
            }

            // Reset sync preference values if sync is disabled.
            if (!syncEnabledPref) {
                // Clearing both refresh tokens on disable means a later enable has to pass through
                // credentials again.
                resetSyncPreferences();
            }
        }
    }

    public void resetSyncPreferences() {
        preferenceHelper.setString(R.string.pref_key_sync_refresh_token, null, false);
        preferenceHelper.setString(R.string.pref_key_oauth2_refresh_token, null, false);
    }

    public final String formatTimestamp(long timestamp) {
        return DateUtils.formatDateTime(context, timestamp,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * Returns an empty string for a timestamp of 0 or less; setSyncSummary then falls back to the
     * default off-summary.
     */
    private final String formatLastSyncTime(long lastSyncInMs) {
        StringBuilder builder = new StringBuilder();
        if (lastSyncInMs > 0) {
            String lastSyncPrefix = getStringRes(R.string.pref_summary_last_sync);
            String lastUserDictTimestamp = formatTimestamp(lastSyncInMs);
            builder.append(lastSyncPrefix).append(" ").append(lastUserDictTimestamp);
        }
        return builder.toString();
    }

    /**
     * The on-summary always receives the text, even when empty; only the off-summary swaps an
     * empty text for the default sync summary.
     */
    public final void setSyncSummary(String summary) {
        if (syncSwitch != null) {
            syncSwitch.setSummaryOn(summary);

            // If there is no sync summary available, show the default summary when sync is off.
            if (TextUtils.isEmpty(summary)) {
                syncSwitch.setSummaryOff(getStringRes(R.string.pref_summary_sync));
            } else {
                syncSwitch.setSummaryOff(summary);
            }
        }
    }

    // Return true if we setup sync token correctly.
    public final boolean handleCredentials(AuthHandler.Credentials credentials) {
        // A token is stored and auto sync turned on; an intent is launched for user action with
        // request code 1 and the call returns false; with neither, debug builds throw and release
        // builds return false.
        boolean rc = false;
        if (credentials != null) {
            String refreshToken = credentials.token;
            if (refreshToken != null) {
                // Save the received refresh token to the shared preferences.
                preferenceHelper.setString(R.string.pref_key_oauth2_refresh_token, refreshToken, false);
                preferenceHelper.setBoolean(R.string.pref_key_auto_sync, true, false);
                rc = true;
            } else if (credentials.intent != null) {
                // Process a request (dialog or something else) to the user.
                activityOrFragment.startActivityForResultWrapper(credentials.intent, 1);
            } else {
                if (DebugFlags.DEBUG) {
                    throw new IllegalArgumentException();
                }
            }
        }
        return rc;
    }

    public final void resetCaptcha() {
        captchaInput.setText("");
        // Shows the last four digits of the current time, zero padded: a clock value ending in
        // 0042 shows "0042". The input is cleared so that no old entry carries over.
        captchaText.setText(String.format(Locale.ROOT, "%04d", System.currentTimeMillis() % 10000));
    }

    public final String getStringRes(int resourceId) {
        return context.getResources().getString(resourceId);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning false from the enable branch keeps the switch unchanged; it is checked later
        // through the stored preference, which onSharedPreferenceChanged mirrors. Turning sync off
        // returns true and also forces auto sync off.
        boolean result = true;
        if (preference.getKey().equals(getStringRes(R.string.pref_key_enable_sync))) {
            boolean isSyncEnabled = (Boolean) newValue;
            if (!isSyncEnabled) {
                // Ensure that auto sync is also disabled.
                preferenceHelper.setBoolean(R.string.pref_key_auto_sync, false, false);
            } else {
                // Show the sign-in toast if the 'enable-sync' is triggered before signed in.
                if (syncEnabled) {
                    activityOrFragment.showDialogWrapper(ActivityOrFragment.DIALOG_ENABLE_SYNC);
                } else {
                    showSignInRequiredToast();
                }
                result = false;
            }
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returns false only for keys it doesn't handle, so other listeners or defaults can take
        // them.
        boolean result = true;
        if (preference.getKey().equals(getStringRes(R.string.pref_key_sync_now))) {
            if (syncEnabled) {
                activityOrFragment.showDialogWrapper(ActivityOrFragment.DIALOG_SYNC);
            } else {
                showSignInRequiredToast();
            }
        } else if (preference.getKey().equals(getStringRes(R.string.pref_key_clear))) {
            // The captcha is refreshed before the clear dialog opens, so every dialog shows a new
            // code.
            resetCaptcha();
            activityOrFragment.showDialogWrapper(ActivityOrFragment.DIALOG_CLEAR);
        } else if (preference.getKey().equals(getStringRes(R.string.pref_key_import))) {
            // Try to show import dialog if READ_EXTERNAL_STORAGE permission is granted.
            FeaturePermissionsManager permManager = FeaturePermissionsManager.getInstance(context);
            // When this returns false, the dialog isn't shown here; a later
            // onRequestPermissionsResult carrying readStorageRequestCode opens it once all
            // permissions are granted.
            if (permManager.checkOrRequestPermissions(
                    readStorageRequestCode, new String[]{"android.permission.READ_EXTERNAL_STORAGE"})) {
                activityOrFragment.showDialogWrapper(ActivityOrFragment.DIALOG_IMPORT);
            }
        } else if (preference.getKey().equals(getStringRes(R.string.pref_key_export))) {
            // Try to show export dialog if WRITE_EXTERNAL_STORAGE permission is granted.
            FeaturePermissionsManager permManager = FeaturePermissionsManager.getInstance(context);
            if (permManager.checkOrRequestPermissions(
                    writeStorageRequestCode, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
                activityOrFragment.showDialogWrapper(ActivityOrFragment.DIALOG_EXPORT);
            }
        } else {
            result = false;
        }
        return result;
    }

    private final void showSignInRequiredToast() {
        int resId = R.string.sign_in_required;
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Recomputes every preference from the shared state alone, so it can be called after any
     * change in any order. The import preference needs importExportController to be set.
     */
    public final void updatePreferenceStates() {
        setSyncSummary(lastSyncSummary);

        if (syncStatusPreference != null) {
            boolean hasActivity = (activePreference == syncStatusPreference);

            // Set summary for active preference, or the default sync status summary otherwise.
            String summary = hasActivity ? statusMessage : getStringRes(R.string.pref_summary_sync_status);
            syncStatusPreference.setSummary(summary);

            // Disable preference while sync is active.
            syncStatusPreference.setEnabled(!syncing);
        }

        if (dictionaryPreference != null) {
            // Disable preference while sync is active.
            dictionaryPreference.setEnabled(!syncing);
        }

        if (importPreference != null) {
            // Import dictionary option is disabled if we know the user dictionary is full.
            boolean hasReachedDictionarySizeLimit =
                    importExportController.hasUserDictionaryReachedSizeLimit();
            boolean hasActivity = (activePreference == importPreference);
            // If import is not the active preference, sync is idle and the dictionary is full, the
            // summary reads "dictionary full" and the preference stays disabled. During sync the
            // summary is empty, and the preference stays disabled as well.
            CharSequence summary = hasActivity
                    ? statusMessage
                    : (!syncing && hasReachedDictionarySizeLimit)
                            ? getStringRes(R.string.pref_user_dictionary_full) : "";
            importPreference.setSummary(summary);
            importPreference.setEnabled(!syncing && !hasReachedDictionarySizeLimit);
        }

        if (exportPreference != null) {
            boolean hasActivity = (activePreference == exportPreference);
            CharSequence summary = hasActivity ? statusMessage : "";
            exportPreference.setSummary(summary);

            // Disable preference while sync is active.
            exportPreference.setEnabled(!syncing);
        }
    }

    @Override
    public void onSyncStatusUpdated(int status, boolean success) {
        String message = null;
        switch (status) {
            case 1: {
                syncing = true;
                lastSyncSummary = getStringRes(R.string.pref_summary_sync_active);
                statusMessage = "";
                activePreference = null;
                updatePreferenceStates();
                break;
            }
            case 2: {
                syncing = false;
                lastSyncSummary = success
                        ? formatLastSyncTime(syncController.getLastUserDictSyncTimestampInMillis())
                        : getStringRes(R.string.pref_summary_sync_never);
                updatePreferenceStates();
                break;
            }
            case 3: {
                syncing = true;
                // Only update the sync summary while the sync switch is on.
                if (syncSwitch != null && syncSwitch.isChecked()) {
                    lastSyncSummary = getStringRes(R.string.pref_summary_sync_active);
                }
                message = getStringRes(R.string.pref_status_sync_shared_started);
                break;
            }
            case 4: {
                syncing = false;
                if (syncSwitch != null && syncSwitch.isChecked()) {
                    lastSyncSummary = success
                            ? formatLastSyncTime(syncController.getLastUserDictSyncTimestampInMillis())
                            : getStringRes(R.string.pref_summary_sync_never);
                }
                message = success
                        ? getStringRes(R.string.pref_status_sync_shared_succeeded)
                        : getStringRes(R.string.pref_status_sync_shared_error);
                break;
            }
            default:
                break;
        }

        if (message != null) {
            statusMessage = message;
            activePreference = syncStatusPreference;
            updatePreferenceStates();
        }
    }

    @Override
    public void onDictionaryImportExportStatusUpdate(int state, int status, boolean success, int messageId, Object... args) {
        // Determine what the active preference will be based on the state.
        switch (state) {
            case 1:
                activePreference = importPreference;
                break;
            case 2:
                activePreference = exportPreference;
                break;
            default:
                activePreference = null;
                break;
        }

        // Determine if the preferences should be in enabled or disabled state.
        switch (status) {
            case 1:
                syncing = true;
                break;
            case 2:
                syncing = false;
                break;
            default:
                break;
        }

        // Update status message if it is provided.
        if (messageId != 0) {
            // The args fill the format arguments of the string resource.
            statusMessage = context.getResources().getString(messageId, args);
        }

        updatePreferenceStates();
    }

    public abstract IDictionarySyncController getSyncController();

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // A denial is checked before the request code, so any refused request shows the storage
        // toast; a grant for an unknown code does nothing.
        if (!PermissionUtil.allGranted(grantResults)) {
            Toast.makeText(context, R.string.permission_missing_storage, Toast.LENGTH_SHORT).show();
        } else if (requestCode == readStorageRequestCode) {
            activityOrFragment.showDialogWrapper(ActivityOrFragment.DIALOG_IMPORT);
        } else if (requestCode == writeStorageRequestCode) {
            activityOrFragment.showDialogWrapper(ActivityOrFragment.DIALOG_EXPORT);
        }
    }

}
