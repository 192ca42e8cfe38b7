/*
 * Holds static helpers only: argument and null checks go through Checks, and state checks throw
 * here without a message.
 */
package unnamed;

import android.content.SharedPreferences;

/** Precondition checks of the settings code, and the defaults of the TV settings. */
public final class PreferenceDefaults {
  /**
   * Private so that no instance is made; every member is static.
   */
  private PreferenceDefaults() {}

  /**
   * Returns what Checks.checkNotNull returns, so a call can wrap a value inside an expression.
   */
  public static <T> T checkNotNull(T reference) {
    return Checks.checkNotNull(reference);
  }

  public static void checkArgument(boolean expression) {
    Checks.checkArgument(expression);
  }

  /** Throws IllegalStateException if {@code expression} is false. */
  public static void checkState(boolean expression) {
    if (!expression) {
      throw new IllegalStateException();
    }
  }

  /**
   * Stores the default of each preference the TV settings show that is not stored yet. The
   * app's TV screen shows only its version and links, which have no stored value.
   */
  public static void applyDefaults(SharedPreferences preferences) {}
}
