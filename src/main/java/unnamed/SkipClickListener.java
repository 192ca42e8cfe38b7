/*
 * Closes the tutorial by finishing its activity on any click, whichever view was clicked.
 */
package unnamed;

import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.firstrun.TutorialActivity;

/** The tutorial's Skip button: closes the tutorial. */
public final class SkipClickListener implements View.OnClickListener {
  private final TutorialActivity activity;

  public SkipClickListener(TutorialActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    activity.finish();
  }
}
