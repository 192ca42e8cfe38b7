package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Arrays;

/**
 * Stand-in for the support library's ActivityCompat.requestPermissions (the name is the one the
 * code gives it): asks the platform, or before Android 6 answers from the granted state.
 */
public final class aaz {
  private aaz() {}

  public static void a(Activity activity, String[] permissions, int requestCode) {
    if (Build.VERSION.SDK_INT >= 23) {
      activity.requestPermissions(permissions, requestCode);
      return;
    }
    int[] results = new int[permissions.length];
    Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
    if (activity instanceof dr) {
      ((dr) activity).onRequestPermissionsResult(requestCode, permissions, results);
    }
  }
}
