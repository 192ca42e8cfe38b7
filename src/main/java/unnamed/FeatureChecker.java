/*
 * Reports from the app's own ApplicationInfo whether it was built debuggable.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/** Build features of the installed app. */
public final class FeatureChecker {
  private FeatureChecker() {}

  /** Whether the app is a debuggable build, which offers its developer settings. */
  public static boolean isDebugBuild(Context context) {
    // Tests only the FLAG_DEBUGGABLE bit of the app's flags.
    return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
  }
}
