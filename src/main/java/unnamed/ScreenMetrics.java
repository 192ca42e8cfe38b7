/*
 * Static helper with no state; getKeyboardHeightRatio returns 1.0 for any context without reading
 * it.
 */
package unnamed;

import android.content.Context;

/** Sizes of the keyboard on this screen. */
public final class ScreenMetrics {
  private ScreenMetrics() {}

  /**
   * The share of its full height the keyboard is drawn at; the app offers no keyboard-height
   * setting, so the keyboard keeps its full height.
   */
  public static float getKeyboardHeightRatio(Context context) {
    return 1.0f;
  }
}
