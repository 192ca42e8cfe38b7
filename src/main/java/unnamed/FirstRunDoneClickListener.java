/*
 * Forwards a click on the Done button to the activity's finish handler, passing the clicked view.
 */
package unnamed;

import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.firstrun.FirstRunActivity;

/** The first run's Done button, on its last page: ends the first run. */
public final class FirstRunDoneClickListener implements View.OnClickListener {
  private final FirstRunActivity activity;

  public FirstRunDoneClickListener(FirstRunActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    activity.onFinishActivity(view);
  }
}
