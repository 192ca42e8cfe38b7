/*
 * Holds a shortcut's callback, its required modifiers and its key steps, reversing the given pairs
 * on construction.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.HardKeyTracker;

/**
 * A hard-key shortcut: key events given as (key code, action) pairs in the order they happen,
 * kept newest first as HardKeyTracker matches them, with the meta state the newest needs.
 */
public final class KeyShortcut {
  public final HardKeyTracker.Callback callback;
  public final int modifiers;
  public final int[] keyCodes;
  public final int[] keyActions;

  public KeyShortcut(HardKeyTracker.Callback callback, int modifiers, int... keyCodeActionPairs) {
    this.callback = callback;
    this.modifiers = modifiers;
    // Example: pairs (A, DOWN, B, UP) give count 2, keyCodes {B, A} and keyActions {UP, DOWN}; an
    // odd trailing value is dropped by the division.
    int count = keyCodeActionPairs.length / 2;
    keyCodes = new int[count];
    keyActions = new int[count];
    for (int i = 0; i < count; i++) {
      keyCodes[i] = keyCodeActionPairs[2 * (count - 1 - i)];
      keyActions[i] = keyCodeActionPairs[2 * (count - 1 - i) + 1];
    }
  }
}
