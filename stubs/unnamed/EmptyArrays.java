// Stand-in for a library's shared empty arrays the app's code was written against; own code,
// written from its callers.
package unnamed;

import java.lang.reflect.Array;

/** Shared empty arrays. */
public final class EmptyArrays {
  public static final int[] INTS = new int[0];
  public static final int[] EMPTY_INT_ARRAY = INTS;
  public static final long[] EMPTY_LONG_ARRAY = new long[0];
  public static final Object[] OBJECTS = new Object[0];
  public static final String[] STRINGS = new String[0];

  private EmptyArrays() {}

  /** Returns an empty array of {@code type}. */
  @SuppressWarnings("unchecked")
  public static <T> T[] ofType(Class<T> type) {
    return (T[]) Array.newInstance(type, 0);
  }

  /** Same as {@link #ofType}. */
  public static <T> T[] emptyArray(Class<T> type) {
    return ofType(type);
  }
}
