/*
 * An AbstractIme that handles a fixed set of negative key codes by sending them to a TextHelper
 * and a KeyboardHelper, both built on the IME delegate in initialize. The integer payload that
 * getKeyCode reads from the key becomes the argument to the helper call. handle returns whether
 * the key was consumed, and codes it does not list are left unconsumed. The candidate and
 * composing methods do nothing.
 */
package com.google.android.apps.inputmethod.libs.framework.ime;

import android.content.Context;

import com.google.android.apps.inputmethod.libs.framework.core.Event;
import com.google.android.apps.inputmethod.libs.framework.core.IImeDelegate;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ImeDef;

import unnamed.KeyboardHelper;
import android.util.Pair;
import unnamed.TextHelper;

public class PasswordIme extends AbstractIme {

  private TextHelper textHelper;
  private KeyboardHelper keyboardHelper;

  /**
   * One shared (0, 0) range that is passed to setRange before some keys are handled.
   */
  private static Pair<Integer, Integer> defaultRange = Pair.create(0, 0);

  @Override
  public void initialize(Context context, ImeDef imeDef, IImeDelegate imeDelegate) {
    super.initialize(context, imeDef, imeDelegate);
    textHelper = new TextHelper(mImeDelegate);
    keyboardHelper = new KeyboardHelper(mImeDelegate, false);
  }

  private static int getKeyCode(Event event) {
    // The key data must be an Integer or null; any other type makes this cast throw, and null
    // gives 0.
    Integer extra = ((Integer) event.keyDatas[0].data);
    return (extra == null) ? 0 : extra;
  }

  @Override
  public boolean handle(Event event) {
    boolean consumed = false;
    // Only the first key data of the event is looked at.
    switch (event.keyDatas[0].keyCode) {

      case -10053:
        consumed = keyboardHelper.handleKey(getKeyCode(event));
        break;

      case -10061:
        keyboardHelper.setRange(defaultRange);
        consumed = keyboardHelper.handleKey(getKeyCode(event));
        break;

      case -10054:
        consumed = keyboardHelper.handleDelete(getKeyCode(event));
        break;

      case -10052: {
        int keyCode = getKeyCode(event);
        consumed = true;
        // Always consumed; only outside fullscreen mode and while the text helper is not hidden
        // does a non-empty text lead to updateText with all-empty strings.
        if (!isFullscreenMode() && !textHelper.hidden) {
          CharSequence cs = textHelper.getText(keyCode);
          if (cs.length() > 0) {
            mImeDelegate.updateText(0, 0, "", "", "", "", "");
          }
        }
        break;
      }

      case -10051:
        consumed = true;
        if (!isFullscreenMode()) {
          textHelper.setCursor(getKeyCode(event));
        }
        break;

      case -10050: {
        int keyCode = getKeyCode(event);
        // In fullscreen mode the key is consumed without moving the cursor; otherwise it is
        // consumed only if setCursor returns true.
        if (isFullscreenMode()) {
          consumed = true;
          break;
        }
        textHelper.setRange(defaultRange);
        consumed = textHelper.setCursor(keyCode);
        break;
      }

      case -10062:
        consumed = true;
        keyboardHelper.reset();
        break;

      case -10063:
        consumed = true;
        // Outside fullscreen mode the cursor is moved to 0 before the text is cleared.
        if (!isFullscreenMode()) {
          textHelper.setCursor(0);
          textHelper.clear();
        }
        break;

      default:
        break;
    }
    return consumed;
  }

  @Override
  public void requestCandidates(int limit) {
  }

  @Override
  public void finishComposing() {
  }

  @Override
  public void abortComposing() {
  }
}
