// Stand-in for Guava-like long-array helpers the app's code was written against; own code, written
// from its callers.
package unnamed;

import java.util.Collection;

/** Conversions from lists to long arrays. */
public final class LongArrays {
  private LongArrays() {}

  /** Returns the values of {@code values} as an array, in order. */
  public static long[] toArray(Collection<? extends Number> values) {
    long[] array = new long[values.size()];
    int i = 0;
    for (Number value : values) {
      array[i++] = value.longValue();
    }
    return array;
  }
}
