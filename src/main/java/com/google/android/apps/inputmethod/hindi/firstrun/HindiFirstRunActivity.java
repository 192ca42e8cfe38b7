package com.google.android.apps.inputmethod.hindi.firstrun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import unnamed.ExperimentConfig;
import unnamed.UsageTipsHelper;

/**
 * The app's first-run setup, as far as the settings screen starts it; its pages come with the
 * first-run activity it is to extend.
 */
public class HindiFirstRunActivity extends Activity {

  /** Whether the input method is enabled and chosen (the first run's two steps). */
  public static boolean isFirstRunComplete(Context context) {
    UsageTipsHelper usageTipsHelper = new UsageTipsHelper(context);
    return usageTipsHelper.isFirstStepDone() && usageTipsHelper.isSecondStepDone();
  }

  /** Whether the user chose to skip the first run ("FIRST_RUN_SKIPPED"). */
  public static boolean isSkipped(Context context) {
    return ExperimentConfig.getInstance(context).getBoolean("FIRST_RUN_SKIPPED", false);
  }

  public static Intent createIntent(Context context) {
    return new Intent(context, HindiFirstRunActivity.class);
  }
}
