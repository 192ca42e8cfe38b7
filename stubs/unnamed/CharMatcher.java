// Stand-in for a Guava-like character matcher the app's code was written against; own code,
// written from its callers.
package unnamed;

/** Matches one given character; splitters use it to find their separators. */
public class CharMatcher {
  private final char match;

  CharMatcher(char match) {
    this.match = match;
  }

  /** Returns a matcher of the character {@code match} alone. */
  public static CharMatcher is(char match) {
    return new CharMatcher(match);
  }

  /** Returns whether {@code c} is the matched character. */
  public boolean matches(char c) {
    return c == match;
  }
}
