// Stand-in for a Guava-like object helper the app's code was written against; own code, written
// from its callers.
package unnamed;

/** Object helpers. */
public final class ObjectUtil {
  private ObjectUtil() {}

  /** Returns whether {@code a} and {@code b} are both null or equal. */
  public static boolean equal(Object a, Object b) {
    return a == b || (a != null && a.equals(b));
  }
}
