package com.google.android.apps.inputmethod.libs.framework.firstrun;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import unnamed.MetricsCheckListener;
import unnamed.ExperimentConfig;

/**
 * A layout holding a check box that mirrors a user setting.
 */
public class UserMetricsView extends LinearLayout {

  /**
   * The check box bound to the metrics setting.
   */
  private CheckBox metricsCheckBox;

  public UserMetricsView(Context context) {
    super(context);
  }

  public UserMetricsView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public UserMetricsView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Set listener for the metrics check box.
   */
  @Override
  protected void onFinishInflate() {
    // The check box is optional; without it the listener and syncing are skipped.
    metricsCheckBox = (CheckBox) findViewById(R.id.metrics_check_box);
    if (metricsCheckBox != null) {
      metricsCheckBox.setOnCheckedChangeListener(new MetricsCheckListener(this));
    }

    // Syncs right after inflation so the box shows the stored setting before first display.
    syncCheckBox();
  }

  /**
   * Callback when the window focus is changed.
   */
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);

    // Re-reads on regaining focus because the setting may have been changed elsewhere meanwhile.
    if (hasFocus) {
      syncCheckBox();
    }
  }

  /**
   * Update check box states.
   */
  private void syncCheckBox() {
    if (metricsCheckBox != null) {
      ExperimentConfig setting = ExperimentConfig.getInstance(getContext());
      metricsCheckBox.setChecked(setting.getBoolean(R.prefkey.pref_key_user_metrics_opt_in));
    }
  }
}
