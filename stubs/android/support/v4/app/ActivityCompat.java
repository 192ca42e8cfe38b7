package android.support.v4.app;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Arrays;

/**
 * Stand-in for the support library's ActivityCompat.requestPermissions: asks the platform, or
 * before Android 6 answers from the granted state.
 */
public final class ActivityCompat {
  private ActivityCompat() {}

  /** Receives the answer to a permission request. */
  public interface OnRequestPermissionsResultCallback {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
  }

  public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      activity.requestPermissions(permissions, requestCode);
      return;
    }
    int[] results = new int[permissions.length];
    // Answers everything as granted, and at once. Below Android 6 the support library checks each
    // permission with the package manager and posts the answer later.
    Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
    if (activity instanceof OnRequestPermissionsResultCallback) {
      ((OnRequestPermissionsResultCallback) activity)
          .onRequestPermissionsResult(requestCode, permissions, results);
    }
  }
}
