/*
 * Runs when a touched key's hold delay ends. It clears the bundle's pending-hold flag and, if the
 * key has a long-press action, switches the bundle to it and refreshes the popup.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.Action;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ActionDef;
import com.google.android.apps.inputmethod.libs.framework.keyboard.handler.TouchActionBundle;

/** The key has been held long enough: its long-press action takes over, with its popup. */
public final class HoldRunnable implements Runnable {
  private final TouchActionBundle bundle;

  public HoldRunnable(TouchActionBundle bundle) {
    this.bundle = bundle;
  }

  @Override
  public void run() {
    // Cleared even when there is no long-press action, so the hold is no longer pending either
    // way.
    bundle.holdPending = false;
    ActionDef longPress = bundle.getActionDefFor(Action.LONG_PRESS);
    if (longPress != null) {
      bundle.delegate.startLongPressAction();
      // Feedback plays only if the press's feedback is still pending.
      if (bundle.feedbackState.feedbackPending) {
        bundle.delegate.playMediaEffect(longPress.getKeyData());
      }
      bundle.setActionDef(longPress, false, false, true);
      bundle.updatePopup();
    }
  }
}
