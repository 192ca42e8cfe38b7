/*
 * Thin classifiers of key codes built on KeyEventUtil; isKeyCode, isTextKeyCode and isPunctuation
 * all give the answer of KeyEventUtil.isTextKeyCode.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.KeyEventUtil;

/** Classifies the key codes of {@link com.google.android.apps.inputmethod.libs.framework.core.KeyData}. */
public final class KeyCodes {
  private KeyCodes() {}

  /**
   * True for the codes whose key data is the text the key enters (PLAIN_TEXT, SHORT_TEXT,
   * URL_TEXT); a key with such a code and no data is useless.
   */
  public static boolean isKeyCode(int keyCode) {
    return KeyEventUtil.isTextKeyCode(keyCode);
  }

  /** True for the codes that commit the text in the key data. */
  public static boolean isTextKeyCode(int keyCode) {
    return KeyEventUtil.isTextKeyCode(keyCode);
  }

  /** True for the codes that commit the punctuation in the key data. */
  public static boolean isPunctuation(int keyCode) {
    return KeyEventUtil.isTextKeyCode(keyCode);
  }

  /** True for the app's own command codes, which {@link android.view.KeyEvent} does not have. */
  public static boolean isExtended(int keyCode) {
    // Example: a negative code that is not a text code gives true; any code of 0 or above gives
    // false.
    return keyCode < 0 && !KeyEventUtil.isTextKeyCode(keyCode);
  }

  /** True when the meta state has shift pressed. */
  public static boolean isShifted(int metaState) {
    // Shift detection is left to KeyEventUtil.
    return KeyEventUtil.isShiftPressed(metaState);
  }
}
