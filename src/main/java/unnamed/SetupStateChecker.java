/*
 * Reads setup state from ExperimentConfig keys and a build resource, through three stateless
 * static checks.
 */
package unnamed;

import android.content.Context;

/** Whether the app's setup has been gone through on this device. */
public final class SetupStateChecker {
  private SetupStateChecker() {}

  /** True once the first-run activity has been shown: it stores "HAD_FIRST_RUN" when created. */
  public static boolean isSetupComplete(Context context) {
    // Only presence matters: the key counts as set whatever value it holds.
    return ExperimentConfig.getInstance(context).contains("HAD_FIRST_RUN");
  }

  /** True once the user skipped the first run ("FIRST_RUN_SKIPPED"). */
  public static boolean shouldSkipFirstRun(Context context) {
    // A missing key reads as false, so a fresh install has not skipped.
    return ExperimentConfig.getInstance(context).getBoolean("FIRST_RUN_SKIPPED", false);
  }

  /** True when this build has the first run turned off (R.bool.first_run_disabled). */
  public static boolean isFirstRunDisabled(Context context) {
    return context.getResources().getBoolean(R.bool.first_run_disabled);
  }
}
