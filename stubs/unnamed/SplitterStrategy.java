// Stand-in for the separator-finding strategy of a Guava-like splitter the app's code was written
// against; own code, written from its callers.
package unnamed;

/** Finds the separators a {@link Splitter} splits on: one matched character, or a fixed string. */
public class SplitterStrategy {
  private final CharMatcher separatorMatcher;
  private final String separator;

  /** Splits on each character that {@code separatorMatcher} matches. */
  public SplitterStrategy(CharMatcher separatorMatcher) {
    this.separatorMatcher = separatorMatcher;
    this.separator = null;
  }

  /** Splits on each occurrence of the string {@code separator}. */
  SplitterStrategy(String separator) {
    this.separatorMatcher = null;
    this.separator = separator;
  }

  /** Returns the index of the first separator at or after {@code from}, or -1 if there is none. */
  int indexIn(CharSequence text, int from) {
    if (separator != null) {
      return text.toString().indexOf(separator, from);
    }
    for (int i = from; i < text.length(); i++) {
      if (separatorMatcher.matches(text.charAt(i))) {
        return i;
      }
    }
    return -1;
  }

  /** Returns the length of a separator found by {@link #indexIn}. */
  int separatorLength() {
    return separator != null ? separator.length() : 1;
  }
}
