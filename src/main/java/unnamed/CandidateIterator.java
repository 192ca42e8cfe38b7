/*
 * Wraps an engine's candidate iterator and rebuilds each candidate with its text recased to match
 * what the user typed, keeping its reading, type and data.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.Candidate;

import java.util.Iterator;

/** The candidates of an engine, shown in the letter case the user typed (e.g. "Hello" for "Hel"). */
public class CandidateIterator implements Iterator<Candidate> {
  private final Iterator<Candidate> candidates;
  private final CharSequence typed;

  public CandidateIterator(Iterator<Candidate> candidates, CharSequence typed) {
    this.candidates = candidates;
    this.typed = typed;
  }

  /** The text in the case of {@code typed}: all upper case, or capitalized, or as it is. */
  public static CharSequence createDisplaySequence(CharSequence text, CharSequence typed) {
    String s = text.toString();
    // Empty input, input that starts in lower case, or empty text leaves the text alone.
    if (typed.length() == 0 || s.isEmpty() || !Character.isUpperCase(typed.charAt(0))) {
      return s;
    }
    // All capitals needs at least two typed characters: "HE" turns "hello" into "HELLO", but a
    // single "H" only capitalizes it, giving "Hello".
    if (typed.length() > 1 && typed.toString().equals(typed.toString().toUpperCase())) {
      return s.toUpperCase();
    }
    return s.substring(0, 1).toUpperCase() + s.substring(1);
  }

  @Override
  public boolean hasNext() {
    // A null source counts as having no candidates.
    return candidates != null && candidates.hasNext();
  }

  @Override
  public Candidate next() {
    Candidate c = candidates.next();
    return new Candidate(createDisplaySequence(c.text, typed), c.readingText, c.type, c.data);
  }
}
