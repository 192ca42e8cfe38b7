/*
 * Static wrappers over Resources, the theme and PackageManager. The two name lookups never throw
 * for an unknown id: they fall back to a hex string, so their result can always serve as log text
 * or as a key. resolveBackground turns a theme attribute into the resource it points to, and
 * setComponentEnabled switches one of the app's components on or off.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.TypedValue;

/** Resource names for logs and cache keys, theme lookups and component switches. */
public final class ComponentUtils {
  private ComponentUtils() {}

  /** The full name of a resource, e.g. "pkg:xml/keyboard_qwerty", or its id in hex if unknown. */
  public static String getResourceName(Context context, int resId) {
    try {
      return context.getResources().getResourceName(resId);
    } catch (Resources.NotFoundException e) {
      // For example, id 2131230720 becomes "0x7f080000"; Integer.toHexString gives lowercase
      // unsigned hex with no padding.
      return "0x" + Integer.toHexString(resId);
    }
  }

  /** The bare name of a resource, e.g. "keyboard_qwerty", or its id in hex if unknown. */
  public static String getResourceLabel(Context context, int resId) {
    try {
      return context.getResources().getResourceEntryName(resId);
    } catch (Resources.NotFoundException e) {
      return "0x" + Integer.toHexString(resId);
    }
  }

  /**
   * Returns the resource a theme attribute points at, or {@code resId} itself when it is no
   * attribute of the context's theme (a plain resource, or 0 for none).
   */
  public static int resolveBackground(Context context, int resId) {
    TypedValue value = new TypedValue();
    // The true argument follows references through to the end, so value.resourceId is the final
    // resource. When the id is no attribute of the theme, resolveAttribute returns false and the
    // id comes back unchanged.
    if (resId != 0 && context.getTheme().resolveAttribute(resId, value, true)) {
      return value.resourceId;
    }
    return resId;
  }

  /** Enables or disables one of this package's components, e.g. a launcher activity. */
  public static void setComponentEnabled(Context context, Class<?> component, boolean enabled) {
    // DONT_KILL_APP keeps the app's process running across the change.
    context.getPackageManager().setComponentEnabledSetting(
        new ComponentName(context, component),
        enabled
            ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
        PackageManager.DONT_KILL_APP);
  }
}
