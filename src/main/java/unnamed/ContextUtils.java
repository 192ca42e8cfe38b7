/*
 * Gives the same context as ClassLoaderUtils.getStorageContext: device-protected storage on N and
 * later, and the given context unchanged before N.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

/** Contexts for particular uses. */
public final class ContextUtils {
  private ContextUtils() {}

  /** The context whose storage is readable before the user unlocks the device, where there is one. */
  public static Context getStorageContext(Context context) {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? context.createDeviceProtectedStorageContext() : context;
  }
}
