/*
 * Sends synthetic key events through the IME delegate to follow a scrub, remembering the position
 * already applied so each call sends only the difference.
 */
package unnamed;

import android.util.Pair;
import android.view.KeyEvent;

import com.google.android.apps.inputmethod.libs.framework.core.Event;
import com.google.android.apps.inputmethod.libs.framework.core.IImeDelegate;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;

/**
 * Scrubs in an editor whose text is not read (e.g. a password field) with key events: a scrub
 * position (characters from where the scrub started, negative to the left) becomes arrow keys to
 * move the cursor, or delete keys.
 */
public final class KeyboardHelper {
  private final IImeDelegate delegate;
  /** Moves extend the selection (shift held). */
  private final boolean selecting;
  /** The scrub position already applied. */
  private int position;

  public KeyboardHelper(IImeDelegate delegate, boolean selecting) {
    this.delegate = delegate;
    this.selecting = selecting;
  }

  /** Sets the scrub position already applied, e.g. (0, 0) when a scrub starts. */
  public void setRange(Pair<Integer, Integer> range) {
    position = range.first;
  }

  /** Moves the cursor to the scrub position. */
  public boolean handleKey(int newPosition) {
    // Example: moving from position 2 to -1 gives steps -3, so three left-arrow events are sent;
    // equal positions send none.
    int steps = newPosition - position;
    sendKeys(steps < 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, Math.abs(steps),
        selecting ? KeyEvent.META_SHIFT_ON : 0);
    position = newPosition;
    return true;
  }

  /** Deletes the characters the scrub moved left over since the last position. */
  public boolean handleDelete(int newPosition) {
    // Example: moving from 3 to 1 sends two deletes; a move right to 5 gives a negative count, so
    // nothing is sent and the position stays at 3, the minimum.
    sendKeys(KeyEvent.KEYCODE_DEL, position - newPosition, 0);
    position = Math.min(position, newPosition);
    return true;
  }

  public void reset() {
    position = 0;
  }

  private void sendKeys(int keyCode, int count, int metaState) {
    for (int i = 0; i < count; i++) {
      // Each event carries only the key code, with no intention or text, and one is sent per step;
      // no separate up event is made here.
      Event event = Event.obtainWithKeyData(new KeyData(keyCode, null, null));
      event.metaKeyMask = metaState;
      delegate.sendEvent(event);
    }
  }
}
