// Stand-in for Guava-like precondition checks the app's code was written against; own code,
// written from its callers.
package unnamed;

/** Precondition checks. */
public final class Checks {
  private Checks() {}

  /** Throws IllegalArgumentException if {@code expression} is false. */
  public static void checkArgument(boolean expression) {
    if (!expression) {
      throw new IllegalArgumentException();
    }
  }

  public static void checkArgument(boolean expression, Object message) {
    if (!expression) {
      throw new IllegalArgumentException(String.valueOf(message));
    }
  }

  /** Returns {@code reference}; throws NullPointerException if it is null. */
  public static <T> T checkNotNull(T reference) {
    if (reference == null) {
      throw new NullPointerException();
    }
    return reference;
  }
}
