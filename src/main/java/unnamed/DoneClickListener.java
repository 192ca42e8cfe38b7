/*
 * Click handler that finishes the tutorial activity it was built with; the clicked view is not
 * read.
 */
package unnamed;

import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.firstrun.TutorialActivity;

/** The tutorial's Done button: closes the tutorial. */
public final class DoneClickListener implements View.OnClickListener {
  private final TutorialActivity activity;

  public DoneClickListener(TutorialActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    activity.finish();
  }
}
