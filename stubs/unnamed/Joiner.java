// Stand-in for a Guava-like joiner the app's code was written against; own code, written from its
// callers.
package unnamed;

import java.util.Arrays;

/** Joins parts into one string with a separator between them. */
public final class Joiner {
  private final String separator;
  private final boolean skipNulls;

  private Joiner(String separator, boolean skipNulls) {
    this.separator = separator;
    this.skipNulls = skipNulls;
  }

  /** Returns a joiner that puts {@code separator} between parts and fails on a null part. */
  public static Joiner on(String separator) {
    return new Joiner(separator, false);
  }

  public static Joiner on(char separator) {
    return on(String.valueOf(separator));
  }

  /** Returns a joiner like this one that leaves out null parts. */
  public Joiner skipNulls() {
    return new Joiner(separator, true);
  }

  /** Returns the text of {@code parts}, in order, with the separator between them. */
  public String join(Iterable<?> parts) {
    StringBuilder text = new StringBuilder();
    boolean first = true;
    for (Object part : parts) {
      if (part == null && skipNulls) {
        continue;
      }
      if (!first) {
        text.append(separator);
      }
      text.append(part.toString());
      first = false;
    }
    return text.toString();
  }

  public String join(Object... parts) {
    return join(Arrays.asList(parts));
  }

  /** Returns {@code value} joined with {@code separator}: one value, so no separator shows. */
  public static String join(long value, String separator) {
    return on(separator).join(value);
  }
}
