/*
 * Records the skip in the shared preferences, then finishes the activity.
 */
package unnamed;

import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.firstrun.FirstRunActivity;

/**
 * The first run's Skip button: records "FIRST_RUN_SKIPPED", so neither the settings nor
 * {@code FirstRunActivity.launchIfNeeded} start it again, and ends it.
 */
public final class FirstRunSkipClickListener implements View.OnClickListener {
  private final FirstRunActivity activity;

  public FirstRunSkipClickListener(FirstRunActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    // The flag is stored first, so it is already recorded when the activity finishes.
    ExperimentConfig.getInstance(activity).putBoolean("FIRST_RUN_SKIPPED", true);
    activity.finish();
  }
}
