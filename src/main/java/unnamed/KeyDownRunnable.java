/*
 * Delayed task that clears the bundle's pending key-down flag and fires the current action once,
 * if there still is one.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.ActionDef;
import com.google.android.apps.inputmethod.libs.framework.keyboard.handler.TouchActionBundle;

/**
 * Fires a repeatable action as soon as its key is down (after a short delay on sticky keys), so
 * the repeats that follow start from it and the release doesn't fire it again.
 */
public final class KeyDownRunnable implements Runnable {
  private final TouchActionBundle bundle;

  public KeyDownRunnable(TouchActionBundle bundle) {
    this.bundle = bundle;
  }

  @Override
  public void run() {
    bundle.keyDownPending = false;
    ActionDef actionDef = bundle.currentActionDef;
    // Nothing fires if the action or key is gone by the time this runs, or if the action has no
    // key data to send.
    if (bundle.hasCurrentAction() && bundle.hasActiveKey() && actionDef.keyDatas.length > 0) {
      bundle.fireAction(actionDef, bundle.getCurrentSoftKeyDef(), false);
    }
  }
}
