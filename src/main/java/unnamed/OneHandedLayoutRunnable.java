/*
 * Wraps the helper's layoutForMode in a Runnable so it can be posted or delayed; it keeps only the
 * helper.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.OneHandedModeKeyboardViewHelper;

/** Lays the keyboard out for the current mode: its size, its side, its distance from the bottom. */
public final class OneHandedLayoutRunnable implements Runnable {
  private final OneHandedModeKeyboardViewHelper helper;

  public OneHandedLayoutRunnable(OneHandedModeKeyboardViewHelper helper) {
    this.helper = helper;
  }

  @Override
  public void run() {
    helper.layoutForMode();
  }
}
