/*
 * Works in two steps, in order: the delegate resets the keyboard, then the hide animation starts.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.KeyboardEditingViewHelper;

/** Resets the keyboard to its default size and position and ends editing, which saves them. */
public final class ResetRunnable implements Runnable {
  private final KeyboardEditingViewHelper helper;

  public ResetRunnable(KeyboardEditingViewHelper helper) {
    this.helper = helper;
  }

  @Override
  public void run() {
    helper.delegate.resetKeyboard();
    // Started after the reset, so the animation runs on the keyboard already at its default size
    // and position.
    helper.hideAnimators.start();
  }
}
