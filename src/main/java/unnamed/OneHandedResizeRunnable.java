/*
 * Marks the helper's layout as needing to be redone, then lays it out for the current mode.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.OneHandedModeKeyboardViewHelper;

/** Sizes the keyboard again for a keyboard area of a new size. */
public final class OneHandedResizeRunnable implements Runnable {
  private final OneHandedModeKeyboardViewHelper helper;

  public OneHandedResizeRunnable(OneHandedModeKeyboardViewHelper helper) {
    this.helper = helper;
  }

  @Override
  public void run() {
    // The flag is set before layoutForMode so that the call already sees it.
    helper.needsLayout = true;
    helper.layoutForMode();
  }
}
