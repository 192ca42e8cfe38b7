/*
 * Writes the new checked state to the opt-in preference on every toggle, through the
 * ExperimentConfig of the check box view's context, so the stored value follows the box without a
 * separate save.
 */
package unnamed;

import android.widget.CompoundButton;

import com.google.android.apps.inputmethod.libs.framework.firstrun.UserMetricsView;

/** Stores the user's usage-statistics opt-in as the metrics check box is ticked. */
public final class MetricsCheckListener implements CompoundButton.OnCheckedChangeListener {
  private final UserMetricsView view;

  public MetricsCheckListener(UserMetricsView view) {
    this.view = view;
  }

  @Override
  public void onCheckedChanged(CompoundButton button, boolean isChecked) {
    ExperimentConfig.getInstance(view.getContext())
        .setBoolean(R.prefkey.pref_key_user_metrics_opt_in, isChecked, false);
  }
}
