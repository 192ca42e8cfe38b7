// Stand-in for a Guava-like character matcher (another name the app's code gives CharMatcher);
// own code, written from its callers.
package unnamed;

/** A {@link CharMatcher} under the name the first-run pages use. */
public final class CharPattern extends CharMatcher {
  private CharPattern(char match) {
    super(match);
  }

  /** Returns a pattern matching the character {@code match} alone. */
  public static CharPattern of(char match) {
    return new CharPattern(match);
  }
}
