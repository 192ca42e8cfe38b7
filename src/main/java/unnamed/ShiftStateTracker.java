/*
 * Reads the shift bits from the keyboard's state and changes them only through changeState.
 * updateCapsMode checks that shift applies and that no shift key is held. restoreShiftState then
 * sets or clears shift to follow the caps mode.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.IKeyboard;

/**
 * Keeps the shift state of a bundle's keyboard in step with held shift keys and the editor's caps
 * mode. Keyboard state bits: 1 shift, 2 with 1 caps lock, 0x20 shift applied by a held shift key,
 * 0x40 shift set by a hard shift key.
 */
public final class ShiftStateTracker {
  /** A hard shift this soon after a soft shift or caps-lock change is the same press. */
  public static final long SHIFT_IGNORE_DURATION_MS = 300L;
  /**
   * 0x63 is the four shift bits together: 1, 2, 0x20 and 0x40.
   */
  private static final long SHIFT_STATES = 0x63L;

  public IKeyboard keyboard;
  public boolean shiftSupported;
  public boolean capsLockSupported;
  /**
   * While this count is nonzero, updateCapsMode leaves shift alone.
   */
  public int shiftPressCount;
  public boolean inBatch;
  public int lastKeyCode;
  public boolean shiftApplied;
  public long stateAtBatchStart;
  public long lastShiftTime;

  /** The shift bits of the keyboard's state. */
  public long getShiftState() {
    // With no keyboard the state reads as 0, that is, no shift.
    return keyboard == null ? 0L : keyboard.getStates() & SHIFT_STATES;
  }

  /** Whether shift may be turned on or off, which caps lock forbids. */
  public boolean isShiftStateChangeable() {
    return (getShiftState() & 2L) == 0;
  }

  /** Shifts the keyboard for a caps mode, unless a shift key is held or caps lock is on. */
  public void updateCapsMode(boolean capsMode) {
    if (shiftSupported && shiftPressCount == 0 && isShiftStateChangeable()) {
      restoreShiftState(getShiftState(), capsMode);
    }
  }

  /** After a key, a shift that was on for it gives way to the caps mode; caps lock stays. */
  public void restoreShiftState(long shiftState, boolean capsMode) {
    if ((shiftState & 2L) != 0) {
      return;
    }
    // Turning shift on clears 0x20 and 0x40 first, so only the plain shift bit remains, e.g. 0x21
    // with caps mode becomes 1; a state already exactly 1 is left alone.
    if (capsMode && shiftState != 1L) {
      keyboard.changeState(0x60L, false);
      keyboard.changeState(1L, true);
    } else if (!capsMode && shiftState != 0L) {
      // Turning shift off clears 1, 0x20 and 0x40 together, e.g. 0x21 without caps mode becomes 0;
      // a state already 0 is left alone.
      keyboard.changeState(0x61L, false);
    }
  }
}
