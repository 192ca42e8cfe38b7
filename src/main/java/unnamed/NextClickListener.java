/*
 * On each click, moves the tutorial activity's pager one page forward, passing true to animate the
 * change.
 */
package unnamed;

import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.firstrun.TutorialActivity;

/** The tutorial's Next button: shows the next page. */
public final class NextClickListener implements View.OnClickListener {
  private final TutorialActivity activity;

  public NextClickListener(TutorialActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    activity.pager.setCurrentItem(activity.pager.getCurrentItem() + 1, true);
  }
}
