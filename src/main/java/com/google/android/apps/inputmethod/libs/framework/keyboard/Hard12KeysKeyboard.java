/*
 * Shows reading-text candidates in the candidate view, clears the view when the list is null or
 * empty, and does nothing when there is no view.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard;

import com.google.android.apps.inputmethod.libs.framework.core.Candidate;

import java.util.List;

public class Hard12KeysKeyboard extends PrimeKeyboard {
  @Override
  public void setReadingTextCandidates(List<Candidate> candidates) {
    if (this.candidateView != null) {
      if ((candidates != null) && (candidates.size() > 0)) {
        this.candidateView.putCandidates(candidates);
        return;
      }
      this.candidateView.clearCandidates();
    }
  }
}
