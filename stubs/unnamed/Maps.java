// Stand-in for Guava-like map helpers the app's code was written against; own code, written from
// its callers.
package unnamed;

import java.util.HashMap;

/** Map helpers. */
public final class Maps {
  private Maps() {}

  /** Returns a new empty, mutable map. */
  public static <K, V> HashMap<K, V> newHashMap() {
    return new HashMap<K, V>();
  }
}
