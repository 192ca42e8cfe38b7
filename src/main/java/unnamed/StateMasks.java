/*
 * Combines keyboard-state bit masks and renders them readable for logs.
 */
package unnamed;

/** Helpers for sets of keyboard-state masks. */
public final class StateMasks {
  private StateMasks() {}

  /** Returns the OR of the masks. */
  public static long combine(long[] masks) {
    // An empty array gives 0.
    long combined = 0;
    for (long mask : masks) {
      combined |= mask;
    }
    return combined;
  }

  /** Names the states of the mask (see {@link LanguageStateUtils}), joined by the separator or "+". */
  public static String toDebugString(long mask, String separator) {
    StringBuilder text = new StringBuilder();
    // Bits are walked from low to high, so names appear in bit order; a bit with no name prints as
    // its hex value, e.g. bit 4 as 0x10.
    for (int bit = 0; bit < 64; bit++) {
      if ((mask & (1L << bit)) != 0) {
        String name = LanguageStateUtils.NAMES[bit];
        text.append(text.length() == 0 ? "" : separator == null ? "+" : separator)
            .append(name != null ? name : "0x" + Long.toHexString(1L << bit));
      }
    }
    return text.toString();
  }
}
