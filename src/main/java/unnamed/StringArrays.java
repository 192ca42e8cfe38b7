/*
 * Copies a string array into a hash set, dropping duplicates and order.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Helpers for string arrays. */
public final class StringArrays {
  private StringArrays() {}

  public static Set<String> toSet(String[] values) {
    return new HashSet<String>(Arrays.asList(values));
  }
}
