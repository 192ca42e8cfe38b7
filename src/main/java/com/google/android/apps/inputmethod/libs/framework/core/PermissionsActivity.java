/*
 * Requests runtime permissions on behalf of a caller that is not an activity. startForPermissions
 * packs the permissions and request code into the launch intent, onResume issues the request, and
 * onRequestPermissionsResult hands the result to FeaturePermissionsManager and finishes. The
 * requestCode field is the shared state: -1 means no request is pending, and any other value stops
 * onResume from asking again.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;

import unnamed.PermissionResultRunnable;

/**
 * An activity which requests permissions on behalf of a non-activity context.
 */
public final class PermissionsActivity extends Activity
    implements ActivityCompat.OnRequestPermissionsResultCallback {

  /**
   * Kept in the saved instance state, so a recreated activity knows a request is already pending.
   */
  private int requestCode = -1;

  public static void startForPermissions(Context context, int requestCode,
      String... permissions) {
    Intent intentRequester = new Intent(context.getApplicationContext(),
        PermissionsActivity.class);
    intentRequester.putExtra("requested_permissions", permissions);
    intentRequester.putExtra("request_code", requestCode);
    // NEW_TASK lets a non-activity context start the activity, and EXCLUDE_FROM_RECENTS keeps it
    // out of the recents list.
    intentRequester.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    context.startActivity(intentRequester);
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A relaunch from history finishes at once and does not ask again.
    if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
      finish();
    } else {
      // A saved non -1 code means the request already went out before recreation, so onResume will
      // skip it.
      requestCode = savedInstanceState != null ?
          savedInstanceState.getInt("request_code", -1) : -1;
    }
  }

  @Override
  protected final void onSaveInstanceState(Bundle outBundle) {
    super.onSaveInstanceState(outBundle);
    outBundle.putInt("request_code", requestCode);
  }

  @Override
  protected final void onResume() {
    super.onResume();
    // onResume runs on every return to the foreground, and this check lets only the first one
    // issue the request.
    if (requestCode == -1) {
      Bundle bundle = getIntent().getExtras();
      String[] permissions = bundle.getStringArray("requested_permissions");
      requestCode = bundle.getInt("request_code");
      ActivityCompat.requestPermissions(this, permissions, requestCode);
    }
  }

  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
    // Reset the request code so that the user has the chance to ask for permissions again when we
    // are resumed.
    this.requestCode = -1;
    FeaturePermissionsManager.getInstance(this).onRequestPermissionsResult(
        requestCode, permissions, grantResults);
    if (getBaseContext() != null) {
      new Handler().post(new PermissionResultRunnable(this));
    }
    finish();
  }
}
