/*
 * Watches a view's layout and, when the view's height changes, posts the helper's padding runnable
 * to run on a later message-loop pass.
 */
package unnamed;

import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.core.OneHandedModeKeyboardViewHelper;

/** Sets the keyboard's distance from the bottom again when the keyboard's height changes. */
public final class OneHandedLayoutChangeListener implements View.OnLayoutChangeListener {
  private final OneHandedModeKeyboardViewHelper helper;

  public OneHandedLayoutChangeListener(OneHandedModeKeyboardViewHelper helper) {
    this.helper = helper;
  }

  @Override
  public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft,
      int oldTop, int oldRight, int oldBottom) {
    // Compares heights only, so a change of width or position alone schedules nothing.
    if (bottom - top != oldBottom - oldTop) {
      // Removing the runnable before posting it keeps several height changes from queuing it more
      // than once.
      view.removeCallbacks(helper.paddingRunnable);
      view.post(helper.paddingRunnable);
    }
  }
}
