/*
 * Immutable holder for one batch of candidates, a composition candidate and a flag for whether
 * more batches follow.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.Candidate;

import java.util.List;

/** Arguments of an async IME's appendTextCandidates; {@code count} is the composition candidate. */
public final class TextCandidatesBatch {
  /**
   * The list is stored as passed, not copied, so later changes by the caller show through.
   */
  public final List<Candidate> candidates;
  public final Candidate count;
  public final boolean hasMore;

  public TextCandidatesBatch(List<Candidate> candidates, Candidate count, boolean hasMore) {
    this.candidates = candidates;
    this.count = count;
    this.hasMore = hasMore;
  }
}
