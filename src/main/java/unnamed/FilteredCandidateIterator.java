/*
 * Wraps a candidate iterator and always holds the next element fetched ahead, so hasNext only
 * tests whether one is held.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.Candidate;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An engine's candidates without the ones whose text is the extra candidate's, then the extra
 * candidate (e.g. the text as typed) last; an extra candidate with no text is left out.
 */
public class FilteredCandidateIterator implements Iterator<Candidate> {
  private final Iterator<Candidate> candidates;
  private Candidate extra;
  private Candidate next;

  public FilteredCandidateIterator(Iterator<Candidate> candidates, Candidate extra) {
    this.candidates = candidates;
    // A null or empty extra text turns into no extra, so nothing is filtered and nothing is
    // appended.
    this.extra = extra.text == null || extra.text.length() == 0 ? null : extra;
    advance();
  }

  private void advance() {
    next = null;
    // Skips candidates whose text equals the extra's. For example, if the engine gives "the" and
    // "them" and the extra is "them", the iterator yields "the", then "them" once, at the end. A
    // null source iterator yields only the extra.
    while (next == null && candidates != null && candidates.hasNext()) {
      Candidate c = candidates.next();
      if (extra == null || !extra.text.toString().equals(c.text.toString())) {
        next = c;
      }
    }
    // Once the source is used up, the extra moves into next and is cleared, so it comes out
    // exactly once.
    if (next == null) {
      next = extra;
      extra = null;
    }
  }

  @Override
  public boolean hasNext() {
    return next != null;
  }

  @Override
  public Candidate next() {
    if (next == null) {
      throw new NoSuchElementException();
    }
    Candidate c = next;
    advance();
    return c;
  }
}
