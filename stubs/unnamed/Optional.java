// Stand-in for a Guava-like Optional the app's code was written against; own code, written from
// its callers.
package unnamed;

/** A value that is present, or absent ({@link Absent#INSTANCE}). */
public class Optional<T> {
  private final T value;

  Optional(T value) {
    this.value = value;
  }

  /** Returns an Optional holding {@code value}, which must not be null. */
  public static <T> Optional<T> of(T value) {
    if (value == null) {
      throw new NullPointerException();
    }
    return new Optional<T>(value);
  }

  /** Returns the value, or null if it is absent. */
  public T orNull() {
    return value;
  }
}
