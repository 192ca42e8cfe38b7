package com.google.android.apps.inputmethod.libs.framework.core;

/**
 * Globally shared data.
 */
public final class GlobalDataShare {

  /**
   * Ratio to multiply the keyboard height by.
   */
  public static float keyboardHeightRatio = 1.0f;

  /**
   * Not instantiable. The class only holds statics, and a height ratio of 1.0f leaves the keyboard
   * unscaled.
   */
  private GlobalDataShare() {
  }

}
