// Stand-in for a Guava-like toString helper the app's code was written against; own code, written
// from its callers.
package unnamed;

import java.util.Arrays;

/** Builds text such as {@code "ClassName{name=value, other=[1, 2]}"}. */
public class ToStringHelper {
  private final StringBuilder text;
  private String separator = "";

  ToStringHelper(String className) {
    text = new StringBuilder(className).append('{');
  }

  /** Returns a helper named after the class of {@code instance}. */
  public static ToStringHelper of(Object instance) {
    return new ToStringHelper(instance.getClass().getSimpleName());
  }

  /** Adds {@code name=value}; arrays show their elements. */
  public ToStringHelper add(String name, Object value) {
    // A null name prints as "null" here, where Guava's MoreObjects.ToStringHelper throws
    // NullPointerException.
    text.append(separator).append(name).append('=');
    if (value != null && value.getClass().isArray()) {
      String array = Arrays.deepToString(new Object[] {value});
      text.append(array, 1, array.length() - 1);
    } else {
      text.append(value);
    }
    separator = ", ";
    return this;
  }

  @Override
  public String toString() {
    return text + "}";
  }
}
