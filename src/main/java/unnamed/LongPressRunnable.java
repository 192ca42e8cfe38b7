/*
 * Clears the pending long press, hides the popups and, if the pointer was already released, tells
 * the delegate; the flag is cleared first so the delegate sees no press pending.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.keyboard.handler.TouchActionBundle;

/**
 * A popup the key's action no longer wants, or that outlived the pointer's release, is hidden;
 * a released bundle is then done.
 */
public final class LongPressRunnable implements Runnable {
  private final TouchActionBundle bundle;

  public LongPressRunnable(TouchActionBundle bundle) {
    this.bundle = bundle;
  }

  @Override
  public void run() {
    bundle.longPressPending = false;
    bundle.hideAllPopups();
    if (bundle.released) {
      bundle.delegate.hasReleased(bundle);
    }
  }
}
