/*
 * Transliterating Indic input method built on IndicIme. It narrows which keys are decoded to those
 * whose label starts with a lowercase letter. On each delegate update it redraws the composing
 * text and then publishes the engine's candidates, wrapped in a filter that is also given a raw
 * candidate made from the source text.
 */
package com.google.android.apps.inputmethod.libs.indic.ime;

import com.google.android.apps.inputmethod.libs.framework.core.KeyData;

import com.google.android.apps.inputmethod.libs.framework.core.Candidate;
import unnamed.CandidateIteratorWrapper;
import unnamed.FilteredCandidateIterator;

/**
 * Base class for transliterating Indic languages.
 */
public abstract class IndicT13nIme extends IndicIme {

  /**
   * Accepts a key only if its first character is lowercase.
   */
  @Override
  protected boolean isDecodeKey(KeyData keyData, int timestampNanos) {
    // The && short-circuits, so the String cast and charAt(0) run only after the base class has
    // accepted the key.
    return super.isDecodeKey(keyData, timestampNanos)
      && Character.isLowerCase(((String) keyData.data).charAt(0));
  }

  @Override
  public void updateImeDelegate() {
    updateComposingDisplay();
    // The composing display is refreshed before the candidate list is rebuilt from a fresh engine
    // iterator.
    updateTextCandidates(
        new CandidateIteratorWrapper(
            new FilteredCandidateIterator(mHmmEngineWrapper.createCandidateIterator(),
                new Candidate(getSourceText(), null, Candidate.Type.RAW, -1))));
  }

}
