/*
 * Passes candidates through unchanged and guards only hasNext against a null source, so callers
 * simply see no candidates.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.Candidate;

import java.util.Iterator;

/** Iterates an engine's candidates; a null iterator (candidates turned off) has none. */
public class CandidateIteratorWrapper implements Iterator<Candidate> {
  private final Iterator<Candidate> candidates;

  public CandidateIteratorWrapper(Iterator<Candidate> candidates) {
    this.candidates = candidates;
  }

  @Override
  public boolean hasNext() {
    return candidates != null && candidates.hasNext();
  }

  @Override
  public Candidate next() {
    return candidates.next();
  }
}
