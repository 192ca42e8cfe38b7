/*
 * Runs the helper's three bottom-spacing updates together, in order: padding, then holder margin,
 * then bottom margin.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.OneHandedModeKeyboardViewHelper;

/** Sets the keyboard's distance from the bottom of the screen. */
public final class OneHandedPaddingRunnable implements Runnable {
  private final OneHandedModeKeyboardViewHelper helper;

  public OneHandedPaddingRunnable(OneHandedModeKeyboardViewHelper helper) {
    this.helper = helper;
  }

  @Override
  public void run() {
    helper.updatePadding();
    helper.updateHolderMargin();
    helper.updateBottomMargin();
  }
}
