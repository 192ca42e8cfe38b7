/*
 * Immutable record of a chosen candidate, the version of the list it came from, and whether it was
 * a prediction; instances come only from the of factory.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.Candidate;

/** A candidate chosen in the candidate list of a given version. */
public final class CandidateSelection {
  public final Candidate candidate;
  public final int version;
  public final boolean isPrediction;

  private CandidateSelection(Candidate candidate, int version, boolean isPrediction) {
    this.candidate = candidate;
    this.version = version;
    this.isPrediction = isPrediction;
  }

  public static CandidateSelection of(Candidate candidate, int version, boolean isPrediction) {
    return new CandidateSelection(candidate, version, isPrediction);
  }
}
