package unnamed;

import android.content.Context;

/** Whether the app's setup has been gone through on this device. */
public final class SetupStateChecker {
  private SetupStateChecker() {}

  /** True once the first-run activity has been shown: it stores "HAD_FIRST_RUN" when created. */
  public static boolean isSetupComplete(Context context) {
    return ExperimentConfig.getInstance(context).contains("HAD_FIRST_RUN");
  }
}
