/*
 * Configures the framework's first-run flow for this app. The pages come from a resource array,
 * the setup reminder notification reopens this activity, and a static helper reports whether the
 * user skipped setup.
 */
package com.google.android.apps.inputmethod.hindi.firstrun;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.apps.inputmethod.hindi.R;
import com.google.android.apps.inputmethod.libs.framework.firstrun.FirstRunActivity;

import unnamed.SetupStateChecker;

/**
 * The app's first run: enable and choose the keyboard, pick the layouts and a theme, opt in to
 * usage statistics (R.array.first_run_pages).
 */
public class HindiFirstRunActivity extends FirstRunActivity {

  @Override
  public int getPageArrayResId() {
    return R.array.first_run_pages;
  }

  /** The reminder left while setup is incomplete opens the first run again. */
  @Override
  public PendingIntent getNotificationIntent() {
    // FLAG_UPDATE_CURRENT reuses an existing pending intent with request code 0 and refreshes its
    // extras; FLAG_IMMUTABLE keeps whoever fires it from altering the intent.
    return PendingIntent.getActivity(this, 0, createIntent(this),
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }

  /** Whether the user chose to skip the first run ("FIRST_RUN_SKIPPED"). */
  public static boolean isSkipped(Context context) {
    return SetupStateChecker.shouldSkipFirstRun(context);
  }

  public static Intent createIntent(Context context) {
    return new Intent(context, HindiFirstRunActivity.class);
  }
}
