package com.google.android.apps.inputmethod.libs.framework.core;

import android.view.KeyEvent;

/**
 * Common utilities for working with {@link IKeyboard}s.
 *
 */
public final class KeyboardUtil {

  /**
   * The keyboard must not be null.
   */
  public static boolean isLocked(IKeyboard keyboard) {
    return hasLockFlag((int) keyboard.getStates());
  }

  private static boolean hasLockFlag(int state) {
    // Because this is a single bit, comparing for equality is the same as testing for nonzero.
    return (state & KeyboardState.STATE_LOCK_KEYBOARD) == KeyboardState.STATE_LOCK_KEYBOARD;
  }

  public static boolean isShifted(IKeyboard keyboard) {
    return hasShiftFlag((int) keyboard.getStates());
  }

  private static boolean hasShiftFlag(int state) {
    // Shift locking flag includes shift flag. See KeyboardState for more details.
    return (state & KeyboardState.STATE_SHIFT) == KeyboardState.STATE_SHIFT;
  }

  public static boolean isShiftLocked(IKeyboard keyboard) {
    return hasShiftLockFlag((int) keyboard.getStates());
  }

  private static boolean hasShiftLockFlag(int state) {
    // Requires both bits of the value 3, so plain shift (1) is not reported as locked.
    return (state & KeyboardState.STATE_SHIFT_LOCK) == KeyboardState.STATE_SHIFT_LOCK;
  }

  public static boolean isComposing(IKeyboard keyboard) {
    return hasComposingFlag((int) keyboard.getStates());
  }

  private static boolean hasComposingFlag(int state) {
    return (state & KeyboardState.STATE_COMPOSING) == KeyboardState.STATE_COMPOSING;
  }
  
  /**
   * Returns the current meta mask for the given keyboard state.
   * 
   * @param keyboard The current state of this keyboard.
   * @return meta mask, includes: SHIFT_ON.
   */
  public static int getMetaMask(IKeyboard keyboard) {
    // Shift is the only meta key reported. Shift lock also yields META_SHIFT_ON, because it
    // includes the shift bit.
    int metaMask = 0;
    if (KeyboardUtil.isShifted(keyboard)) {
      metaMask |= KeyEvent.META_SHIFT_ON;
    }
    return metaMask;
  }
}
