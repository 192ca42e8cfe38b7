// Stand-in for Guava-like int-array helpers the app's code was written against; own code, written
// from its callers.
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Conversions between int arrays and lists. */
public final class Ints {
  private Ints() {}

  /** Returns the values of {@code values} as a list, in order. */
  public static List<Integer> asList(int[] values) {
    // A growable copy, unlike Guava, whose list is a fixed-size view backed by the array.
    List<Integer> list = new ArrayList<Integer>(values.length);
    for (int value : values) {
      list.add(value);
    }
    return list;
  }

  /** Returns the values of {@code values} as an array, in order. */
  public static int[] toArray(Collection<? extends Number> values) {
    int[] array = new int[values.size()];
    int i = 0;
    for (Number value : values) {
      array[i++] = value.intValue();
    }
    return array;
  }
}
