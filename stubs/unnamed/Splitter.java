// Stand-in for a Guava-like splitter the app's code was written against; own code, written from
// its callers.
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits text on the separators its strategy finds, optionally trimming each part and leaving
 * out empty ones, into at most {@code limit} parts (the last part holds the rest of the text).
 */
public class Splitter {
  public final SplitterStrategy strategy;
  public final boolean omitEmptyStrings;
  /** Trims each part; null keeps the parts as they are. */
  public final TrimStrategy trimmer;
  public final int limit;

  /** Splits on {@code strategy}'s separators, keeping empty and untrimmed parts, without limit. */
  public Splitter(SplitterStrategy strategy) {
    this(strategy, false, null, Integer.MAX_VALUE);
  }

  public Splitter(
      SplitterStrategy strategy, boolean omitEmptyStrings, TrimStrategy trimmer, int limit) {
    this.strategy = strategy;
    this.omitEmptyStrings = omitEmptyStrings;
    this.trimmer = trimmer;
    this.limit = limit;
  }

  /** Returns a splitter on each occurrence of the string {@code separator}. */
  public static Splitter on(String separator) {
    // Guava's Splitter.on rejects an empty separator with IllegalArgumentException; this stub does
    // not check for one.
    return new Splitter(new SplitterStrategy(separator));
  }

  /** Returns the parts of {@code text}, in order. */
  public Iterable<String> split(CharSequence text) {
    List<String> parts = new ArrayList<String>();
    int start = 0;
    while (true) {
      int separatorIndex = parts.size() + 1 < limit ? strategy.indexIn(text, start) : -1;
      int end = separatorIndex < 0 ? text.length() : separatorIndex;
      String part = trimmer != null
          ? trimmer.trim(text, start, end) : text.subSequence(start, end).toString();
      if (!omitEmptyStrings || !part.isEmpty()) {
        parts.add(part);
      }
      if (separatorIndex < 0) {
        return parts;
      }
      start = separatorIndex + strategy.separatorLength();
    }
  }
}
