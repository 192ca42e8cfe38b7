package com.google.android.apps.inputmethod.libs.framework.ime;

import android.os.SystemClock;
import android.view.ViewConfiguration;

import com.google.android.apps.inputmethod.libs.framework.core.IImeDelegate;

/**
 * Holds what the double-space handling needs: the IME delegate, a per-code-point check for whether
 * to add a period, and the time of the last space.
 */
public final class DoubleSpaceHelper {

  /**
   * Read once when the class loads, from the platform's double-tap interval.
   */
  public static final long DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();

  public interface Delegate {
    boolean shouldAddPeriod(int codePoint);
  }

  public final IImeDelegate imeDelegate;
  public final Delegate delegate;
  public String text;
  public long lastSpaceTime;

  public DoubleSpaceHelper(IImeDelegate imeDelegate, Delegate delegate, String text) {
    this.imeDelegate = imeDelegate;
    this.delegate = delegate;
    this.text = text;
  }

  public void reset() {
    lastSpaceTime = 0;
  }

  /**
   * On a space key: a second space within the double-tap time, after a character the delegate
   * accepts and the first space, turns that space into {@link #text} (e.g. ". "). Returns whether
   * it did, and so consumed the key.
   */
  public boolean handleSpace() {
    long now = SystemClock.uptimeMillis();
    boolean replaced = false;
    if (lastSpaceTime != 0 && now - lastSpaceTime <= DOUBLE_TAP_TIMEOUT) {
      CharSequence before = imeDelegate.getTextBeforeCursor(3, 0);
      int length = before == null ? 0 : before.length();
      if (length >= 2 && before.charAt(length - 1) == ' '
          && delegate.shouldAddPeriod(Character.codePointBefore(before, length - 1))) {
        imeDelegate.replaceText(1, 0, text, false);
        replaced = true;
      }
    }
    lastSpaceTime = replaced ? 0 : now;
    return replaced;
  }

}
