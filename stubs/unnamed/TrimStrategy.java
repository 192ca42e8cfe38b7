// Stand-in for the result trimmer of a Guava-like splitter the app's code was written against;
// own code, written from its callers.
package unnamed;

/** Trims the parts a {@link Splitter} returns. */
public final class TrimStrategy {
  /** Trims leading and trailing whitespace. */
  public static final TrimStrategy WHITESPACE = new TrimStrategy();
  /** The same whitespace trimmer under its other name. */
  public static final TrimStrategy INSTANCE = WHITESPACE;

  private TrimStrategy() {}

  /** Returns {@code text} from {@code start} to {@code end} without its outer whitespace. */
  String trim(CharSequence text, int start, int end) {
    // Character.isWhitespace keeps no-break spaces, which Guava's trimResults() removes.
    while (start < end && Character.isWhitespace(text.charAt(start))) {
      start++;
    }
    while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
      end--;
    }
    return text.subSequence(start, end).toString();
  }
}
