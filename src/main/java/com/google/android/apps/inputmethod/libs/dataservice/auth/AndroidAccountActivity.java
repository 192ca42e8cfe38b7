/*
 * Account picker that returns an auth token to its caller. onCreate opens the system chooser for
 * Google-type accounts. onActivityResult passes the chosen name to preferences and starts
 * FetchTokenTask. That task shows a progress dialog, fetches the token off the main thread using
 * the name read back under the same key id, and finishes with the token in a "token" extra. A
 * cancelled chooser ends with RESULT_CANCELED.
 */
package com.google.android.apps.inputmethod.libs.dataservice.auth;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import unnamed.AuthTokenFetcher;
import unnamed.ExperimentConfig;

/**
 * Lets the user choose a Google account and fetches its auth token.
 */
public class AndroidAccountActivity extends Activity {
  private static final int ACCOUNT_DIALOG_ID = 0;

  private static final int ONE_CLICK_REQUEST_CODE = 1;

  public ExperimentConfig preferences;

  final class FetchTokenTask extends AsyncTask {
    private AndroidAccountActivity activity;

    FetchTokenTask() {
      activity = AndroidAccountActivity.this;
    }

    @Override
    protected final void onPreExecute() {
      activity.showDialog(ACCOUNT_DIALOG_ID);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
      // The account name is read from preferences under the same key id that onActivityResult
      // passed it with, so that call must come first.
      String token =
          AuthTokenFetcher.fetchAuthToken(activity, activity,
              activity.preferences.getString(2131821158));

      Object[] objArray = new Object[1];
      objArray[0] = token;
      activity.preferences.showStatus(2131821159, token, false);
      return token;
    }

    @Override
    protected final void onPostExecute(Object result) {
      String token = (String) result;
      // An empty or null token still finishes with RESULT_OK but with no intent, so callers must
      // handle the missing extra.
      if (TextUtils.isEmpty(token)) {
        // Return to the caller without a token
        activity.setResult(RESULT_OK, null);
        activity.removeDialog(ACCOUNT_DIALOG_ID);
        activity.finish();
      } else {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("token", token);
        intent.putExtras(bundle);

        activity.setResult(RESULT_OK, intent);
        activity.removeDialog(ACCOUNT_DIALOG_ID);
        activity.finish();
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.preferences = ExperimentConfig.getInstance(this);
    // The chooser is launched only on a fresh start, so a recreated activity does not open a
    // second chooser.
    if (savedInstanceState == null) {
      final Intent intent =
          AccountManager.newChooseAccountIntent(null, null, new String[] { "com.google" }, true,
              null, null, null, null);
      startActivityForResult(intent, ONE_CLICK_REQUEST_CODE);
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    ProgressDialog dialog = new ProgressDialog(this);
    dialog.setMessage(getText(2131820582));
    dialog.setIndeterminate(true);
    // The dialog is indeterminate and cannot be cancelled, so the user cannot dismiss it while the
    // token fetch runs; the same dialog is built for any id.
    dialog.setCancelable(false);
    return dialog;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case ONE_CLICK_REQUEST_CODE:
        // Any other request code is ignored. A non-OK result or missing data cancels and finishes.
        if (resultCode == RESULT_OK && data != null) {
          String accountName = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
          Object[] objArray = new Object[1];
          objArray[0] = accountName;
          preferences.showStatus(2131821158, accountName, false);
          FetchTokenTask task = new FetchTokenTask();
          task.execute();
        } else {
          setResult(RESULT_CANCELED, null);
          finish();
        }
    }
  }
}
