/*
 * When run, asks the feature permissions manager to refresh its permissions for the app.
 */
package unnamed;

import android.content.Context;

import com.google.android.apps.inputmethod.libs.framework.core.FeaturePermissionsManager;

/**
 * Runs once the permission activity has closed: asks for what enabled features still miss (a
 * feature whose permission was denied was turned off and is not asked for again).
 */
public final class PermissionResultRunnable implements Runnable {
  private final Context context;

  public PermissionResultRunnable(Context context) {
    // Keeps the application context, so the runnable never holds an activity that may be destroyed
    // before it runs.
    this.context = context.getApplicationContext();
  }

  @Override
  public void run() {
    FeaturePermissionsManager.getInstance(context).refreshPermissions();
  }
}
