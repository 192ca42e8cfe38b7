/*
 * The contract of a candidate view that replaces its whole content at once rather than appending
 * pages.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import com.google.android.apps.inputmethod.libs.framework.core.Candidate;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;

import java.util.List;

/** A view that shows a whole list of candidates at a time, replacing what it showed. */
public interface NonAppendableCandidatesHolder {

  /** Shows the candidates; returns how many are shown. */
  int putCandidates(List<Candidate> candidates);

  /**
   * Removes every candidate shown.
   */
  void clearCandidates();

  /** Marks the candidate as selected; returns whether it is shown. */
  boolean selectCandidate(Candidate candidate);

  /** Moves the selection by a D-pad key; returns the newly selected candidate, or null. */
  Candidate selectCandidateByDpadKey(KeyData keyData);

  /**
   * Selects the first candidate shown and returns it, or returns null when none is shown.
   */
  Candidate selectFirstVisibleCandidate();

  /**
   * Scales the candidates' text size; an implementation may ignore it.
   */
  void setCandidateTextSizeRatio(float ratio);
}
