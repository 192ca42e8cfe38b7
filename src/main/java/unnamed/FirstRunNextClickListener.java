/*
 * On a click, looks up the layout id of the page the pager shows and asks the activity to move on
 * from that page.
 */
package unnamed;

import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.firstrun.FirstRunActivity;

/** The first run's Next button: goes on from the page shown. */
public final class FirstRunNextClickListener implements View.OnClickListener {
  private final FirstRunActivity activity;

  public FirstRunNextClickListener(FirstRunActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    // The pager position indexes pageLayoutIds, so the two must keep the same length and order.
    activity.goToNextPage(activity.pageLayoutIds[activity.pager.getCurrentItem()], true);
  }
}
