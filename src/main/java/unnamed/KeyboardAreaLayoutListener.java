/*
 * Watches a view's layout and, only when its width or height changed, queues the helper's resize
 * task on that view's message queue.
 */
package unnamed;

import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.core.OneHandedModeKeyboardViewHelper;

/** Lays the keyboard out again, after the layout pass, when the keyboard area changes size. */
public final class KeyboardAreaLayoutListener implements View.OnLayoutChangeListener {
  private final OneHandedModeKeyboardViewHelper helper;

  public KeyboardAreaLayoutListener(OneHandedModeKeyboardViewHelper helper) {
    this.helper = helper;
  }

  @Override
  public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft,
      int oldTop, int oldRight, int oldBottom) {
    if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
      // Removing before posting keeps at most one pending resize, so several size changes in a row
      // run the task once.
      view.removeCallbacks(helper.resizeRunnable);
      view.post(helper.resizeRunnable);
    }
  }
}
