/*
 * Checks runtime permissions against the current process and asks an activity for the ones not
 * granted. checkOrRequestPermissions ties the steps together. It gathers the missing permissions
 * and returns true when there are none; otherwise it requests them and returns false. The answer
 * then arrives in the activity's permission result callback, where logPermissionsResult can write
 * it to the log.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runtime permissions: which are missing, and asking for them. */
public final class PermissionUtil {
  private PermissionUtil() {}

  private static boolean isGranted(Context context, String permission) {
    // Checks with this process's pid and uid, so the answer is about the app itself.
    return context.checkPermission(permission, Process.myPid(), Process.myUid())
        == PackageManager.PERMISSION_GRANTED;
  }

  public static boolean hasPermissions(Context context, String[] permissions) {
    // Stops at the first permission that isn't granted; an empty array gives true.
    for (String permission : permissions) {
      if (!isGranted(context, permission)) {
        return false;
      }
    }
    return true;
  }

  /** Adds the missing ones of {@code permissions} to {@code missing}; returns whether any is. */
  public static boolean findMissingPermissions(Context context, String[] permissions,
      List<String> missing) {
    boolean found = false;
    for (String permission : permissions) {
      if (!isGranted(context, permission)) {
        found = true;
        // Skips a permission that missing already holds, for example from an earlier call, so each
        // is added once; found is still set to true.
        if (!missing.contains(permission)) {
          missing.add(permission);
        }
      }
    }
    return found;
  }

  public static void requestPermissions(Activity activity, int requestCode,
      List<String> permissions) {
    // Copies the list into an array of exactly its size for the request.
    ActivityCompat.requestPermissions(
        activity, permissions.toArray(new String[permissions.size()]), requestCode);
  }

  /** Returns true if all are granted; otherwise asks the activity for the missing ones. */
  public static boolean checkOrRequestPermissions(Activity activity, int requestCode,
      String... permissions) {
    List<String> missing = new ArrayList<>();
    // missing starts empty, so it holds only this call's missing permissions, each one once.
    if (!findMissingPermissions(activity, permissions, missing)) {
      return true;
    }
    requestPermissions(activity, requestCode, missing);
    return false;
  }

  public static void logPermissionsResult(String tag, int requestCode, String[] permissions,
      int[] grantResults) {
    // Writes the tag, the request code and the permission and result arrays side by side, in the
    // order given.
    Logger.log("%s: permission request %d: %s -> %s", tag, requestCode,
        Arrays.toString(permissions), Arrays.toString(grantResults));
  }
}
