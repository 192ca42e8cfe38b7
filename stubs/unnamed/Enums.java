// Stand-in for Guava-like enum helpers the app's code was written against; own code, written from
// its callers.
package unnamed;

import java.util.Locale;

/** Enum helpers. */
public final class Enums {
  private Enums() {}

  /**
   * Returns the constant of {@code type} named {@code name} in any case; throws
   * IllegalArgumentException if there is none.
   */
  public static <E extends Enum<E>> E parse(String name, Class<E> type) {
    return Enum.valueOf(type, name.toUpperCase(Locale.US));
  }
}
