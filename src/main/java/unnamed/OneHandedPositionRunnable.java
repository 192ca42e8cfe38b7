/*
 * Reads the mode from the helper's delegate and shows at most one side frame: the left frame in
 * left-handed one-handed mode, the right frame in any other one-handed mode, and neither outside
 * one-handed mode.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.OneHandedModeKeyboardViewHelper;

/** Shows the side frame on the free side of a one-handed keyboard, and hides the other. */
public final class OneHandedPositionRunnable implements Runnable {
  private final OneHandedModeKeyboardViewHelper helper;

  public OneHandedPositionRunnable(OneHandedModeKeyboardViewHelper helper) {
    this.helper = helper;
  }

  @Override
  public void run() {
    boolean oneHanded = helper.delegate.isInOneHandedMode();
    boolean left = helper.delegate.isInLeftHandedMode();
    helper.setViewVisibility(helper.leftSideFrame, oneHanded && left);
    // Outside one-handed mode both frames are hidden, whatever the left-handed flag says. The
    // extra views are updated after the frames.
    helper.setViewVisibility(helper.rightSideFrame, oneHanded && !left);
    helper.updateExtraViewVisibility();
  }
}
