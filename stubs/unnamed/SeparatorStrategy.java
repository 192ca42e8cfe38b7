// Stand-in for the separator strategy of a Guava-like splitter (another name the app's code gives
// SplitterStrategy); own code, written from its callers.
package unnamed;

/** A {@link SplitterStrategy} under the name the first-run pages use. */
public final class SeparatorStrategy extends SplitterStrategy {
  /** Splits on each character that {@code separatorMatcher} matches. */
  public SeparatorStrategy(CharMatcher separatorMatcher) {
    super(separatorMatcher);
  }
}
