/*
 * The handler's side of the keyboard: it sends key events through fireEvent and claims a gesture
 * with declareTargetHandler. It also reads the keyboard, its definition, its popup manager and the
 * last finger-up time.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard;

import com.google.android.apps.inputmethod.libs.framework.core.Event;
import com.google.android.apps.inputmethod.libs.framework.core.IKeyboard;
import com.google.android.apps.inputmethod.libs.framework.core.IPopupViewManager;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardDef;

/** What a {@link IMotionEventHandler} is given to act on its keyboard. */
public interface IMotionEventHandlerDelegate {

  /** Makes the calling handler the only one to get the rest of the gesture. */
  void declareTargetHandler();

  /** Sends a key event of the keyboard. */
  void fireEvent(Event event);

  /**
   * The keyboard the handler's events belong to.
   */
  IKeyboard getKeyboard();

  KeyboardDef getKeyboardDef();

  /** Event time of the last pointer that went up on the keyboard view. */
  long getLatestFingerUpTime();

  IPopupViewManager getPopupViewManager();
}
