/*
 * Builds debug strings. toStringHelper starts one with the object's simple class name, and each
 * add appends one key=value pair.
 */
package unnamed;

/** Builds {@code Name{key=value, ...}} descriptions. */
public final class ToStringUtils {
  private ToStringUtils() {}

  public static Helper toStringHelper(Object object) {
    return new Helper(object.getClass().getSimpleName());
  }

  /** Collects the named values of one description. */
  public static final class Helper {
    private final StringBuilder builder;
    /**
     * Empty before the first pair and ", " afterwards, so add("a", 1).add("b", null) yields
     * Name{a=1, b=null}.
     */
    private String separator = "";

    Helper(String name) {
      builder = new StringBuilder(name).append('{');
    }

    public Helper add(String name, Object value) {
      builder.append(separator).append(name).append('=').append(value);
      separator = ", ";
      return this;
    }

    @Override
    public String toString() {
      // Leaves the builder unchanged, so toString can be called more than once and later adds
      // still continue the list.
      return builder.toString() + '}';
    }
  }
}
