/*
 * Lets the user pick the Google account used for activation, stores its name in the preferences
 * object under the account-name key, then starts an asynchronous auth token request. onCreate
 * picks one of three flows by the chooser mode: the system account chooser, a list dialog of
 * account names, or an OK/Cancel confirmation dialog whose reactions live in separate listener
 * classes. Those listener classes reach the activity's preferences and its token request only
 * through the two static accessors. When a chooser result carries no account, the activity
 * finishes with RESULT_CANCELED.
 */
package com.google.android.apps.inputmethod.libs.framework.auth;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import unnamed.AccountCancelListener;
import unnamed.AccountChoiceListener;
import unnamed.AuthTokenTask;
import unnamed.CancelAction;
import unnamed.CancelListener;
import unnamed.DialogHelper;
import unnamed.Logger;
import unnamed.OkAction;
import unnamed.OkListener;
import unnamed.PreferenceUtils;
import unnamed.ExperimentConfig;
import com.google.android.apps.inputmethod.libs.framework.R;

/**
 * Activity to display the Android account resource selector.
 */
public class AndroidAccountActivity extends Activity {
  /** User preferences in which the chosen account is stored. */
  private ExperimentConfig authHelper;

  /**
   * Select the Google account to use for activation.
   */
  private static final int REQUEST_CODE_PICK_ACCOUNT = 1; // Arbitrary code, >= 0

  /**
   * Choose the account with the picker dialog.
   */
  private static final int REQUEST_CODE_PICK_ACCOUNT_WITH_PICKER = 2; // Arbitrary code, >= 0

  /** Gives the listener classes access to the preferences of the activity. */
  public static ExperimentConfig getUserPreferences(AndroidAccountActivity activity) {
    return activity.authHelper;
  }

  /** Lets the listener classes start the auth token request of the activity. */
  public static void startAuthTokenRequest(AndroidAccountActivity activity) {
    activity.requestAuthToken();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must be set before any flow starts, because onActivityResult and the listener classes write
    // the chosen account through it.
    authHelper = ExperimentConfig.getInstance(this);

    // Mode 1 uses the system chooser and mode 2 a list dialog; any other value, 0 included, falls
    // to the confirmation dialog.
    switch (PreferenceUtils.getAccountChooserMode(this)) {
      case 1:
        // Only accounts of type "com.google" are offered, and the true argument makes the chooser
        // prompt even when just one such account exists; the null arguments leave the preselection
        // and add-account options at their defaults.
        Intent intent =
            AccountManager.newChooseAccountIntent(
                null, null, new String[] { "com.google" }, true, null, null, null, null);
        startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
        break;
      case 2:
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.xml.account_key_title);
        String[] accountNames = PreferenceUtils.getAccountNames(this);
        // The listener gets the same array that the list displays, so it can map a clicked
        // position back to its account name.
        builder.setItems(
            accountNames,
            new AccountChoiceListener(this, accountNames));
        builder.setOnCancelListener(new AccountCancelListener(this));
        builder.show();
        break;
      default:
        // Set the title and message.
        String title = getString(R.xml.account_key_confirm_title);
        CharSequence message = getString(R.xml.account_key_confirm_message);

        // Build the reactions.
        OkAction okAction = new OkAction(this);
        CancelAction cancelAction = new CancelAction(this);

        // Build the dialog.
        AlertDialog dialog =
            new AlertDialog.Builder(this)
                .setCancelable(false)
                .create();

        dialog.setButton(
            DialogInterface.BUTTON_POSITIVE,
            getText(android.R.string.ok),
            new OkListener(okAction));
        dialog.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            getText(android.R.string.cancel),
            new CancelListener(cancelAction));
        if (title != null) {
          dialog.setTitle(title);
        }
        dialog.setMessage(message);

        DialogHelper.showDialog(dialog, null, false);

        // Important to enable links. This requires that the link is setup via
        // a spannable.
        if (message instanceof SpannableString) {
          SpannableString spanned = (SpannableString) message;
          ClickableSpan[] spans =
              spanned.getSpans(0, message.length(), ClickableSpan.class);
          if (spans != null && spans.length > 0) {
            TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
          }
        }
        break;
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // Every dialog id gets the same indeterminate progress dialog with the token-fetching message,
    // and setCancelable(false) keeps the user from dismissing it.
    ProgressDialog retrieveTokenDialog = new ProgressDialog(this);
    retrieveTokenDialog.setMessage(getText(R.xml.account_key_fetching_token));
    retrieveTokenDialog.setIndeterminate(true);
    retrieveTokenDialog.setCancelable(false);
    return retrieveTokenDialog;
  }

  /**
   * Initiates an asynchronous request for an authentication token.
   */
  private void requestAuthToken() {
    // A new task is built on each call, so repeated requests never reuse a task object.
    AuthTokenTask authTokenTask = new AuthTokenTask(this);
    authTokenTask.execute();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case REQUEST_CODE_PICK_ACCOUNT:
        // The chooser returns the account name in the KEY_ACCOUNT_NAME extra; a cancel, or a
        // result without data, finishes with RESULT_CANCELED instead.
        if (resultCode == Activity.RESULT_OK && data != null) {
          String authAccount = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
          Logger.logInfo();
          authHelper.setString(R.xml.account_key_account_name, authAccount);
          requestAuthToken();
        } else {
          setResult(Activity.RESULT_CANCELED, null);
          finish();
        }
        break;

      case REQUEST_CODE_PICK_ACCOUNT_WITH_PICKER:
        // No choice is read from the result here: the first name in the account list is taken, so
        // with names [a, b] account a is stored, and an empty list cancels and finishes.
        String[] choiceSelections = PreferenceUtils.getAccountNames(this);

        // Use the first account.
        if (choiceSelections.length > 0) {
          String authAccount = choiceSelections[0];
          authHelper.setString(R.xml.account_key_account_name, authAccount);
          requestAuthToken();
        } else {
          setResult(Activity.RESULT_CANCELED, null);
          finish();
        }

        break;
    }
  }
}
