package com.google.android.apps.inputmethod.hindi;

/**
 * Extra keyboard state specific to the Hindi language.
 *
 */
public class HindiKeyboardState {
  /**
   * The keyboard is showing diacritics.
   */
  public static final int STATE_HINDI_DIACRITICS = (1 << 25);

  /**
   * This state bit is set while the IME is in transliteration mode.
   */
  public static final int STATE_TRANSLITERATION = (1 << 24);
}
