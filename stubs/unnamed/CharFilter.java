// Stand-in for a Guava-like character matcher (another name the app's code gives CharMatcher);
// own code, written from its callers.
package unnamed;

/** A {@link CharMatcher} under the name the data-package definitions use. */
public final class CharFilter extends CharMatcher {
  private CharFilter(char match) {
    super(match);
  }

  /** Returns a filter matching the character {@code match} alone. */
  public static CharFilter of(char match) {
    return new CharFilter(match);
  }
}
