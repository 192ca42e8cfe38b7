// Stand-in for a Guava-like splitter (another name the app's code gives Splitter); own code,
// written from its callers.
package unnamed;

/** A {@link Splitter} under the name the soft-key definitions and first-run pages use. */
public final class StringSplitter extends Splitter {
  /** Splits on {@code strategy}'s separators, keeping empty and untrimmed parts, without limit. */
  public StringSplitter(SeparatorStrategy strategy) {
    super(strategy);
  }
}
