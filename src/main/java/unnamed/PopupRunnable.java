/*
 * Delayed callback that clears the bundle's pending-popup flag and then updates its popup.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.keyboard.handler.TouchActionBundle;

/** Shows the popup of a sticky key that has been held for a while. */
public final class PopupRunnable implements Runnable {
  private final TouchActionBundle bundle;

  public PopupRunnable(TouchActionBundle bundle) {
    this.bundle = bundle;
  }

  @Override
  public void run() {
    // Cleared before updatePopup, so that call no longer sees the popup as pending.
    bundle.popupPending = false;
    bundle.updatePopup();
  }
}
