/*
 * Runs on the bundle's handler and reposts itself, forming the key-repeat loop; repeatPending
 * tells the bundle whether a repeat is scheduled.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.ActionDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.SoftKeyDef;
import com.google.android.apps.inputmethod.libs.framework.keyboard.handler.TouchActionBundle;

/** Fires the held key's action again, then every repeat interval while it stays held. */
public final class RepeatRunnable implements Runnable {
  private final TouchActionBundle bundle;

  public RepeatRunnable(TouchActionBundle bundle) {
    this.bundle = bundle;
  }

  @Override
  public void run() {
    // Cleared first so that the loop ends with the flag false if the key is no longer held or has
    // no key data.
    bundle.repeatPending = false;
    ActionDef actionDef = bundle.currentActionDef;
    SoftKeyDef softKeyDef = bundle.getCurrentSoftKeyDef();
    if (bundle.hasCurrentAction() && softKeyDef != null && actionDef.keyDatas.length > 0) {
      if (bundle.feedbackState.feedbackPending) {
        // Plays the media effect of the first key data only, and only while feedback is pending.
        bundle.delegate.playMediaEffect(actionDef.keyDatas[0]);
      }
      bundle.fireAction(actionDef, softKeyDef, false);
      // A zero or negative interval becomes 1 ms, so the repeat never posts with no delay; e.g.
      // interval 0 repeats every 1 ms.
      bundle.handler.postDelayed(this, Math.max(softKeyDef.touchActionRepeatInterval, 1));
      bundle.repeatPending = true;
    }
  }
}
