package com.google.android.apps.inputmethod.libs.framework.ime;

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

}
