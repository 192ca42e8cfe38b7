package com.google.android.apps.inputmethod.libs.framework.ime.legacy;

import com.google.android.apps.inputmethod.libs.framework.core.Candidate;

import java.util.List;

/**
 * Represents states and candidates of decoding process as the response of the
 * {@link IDecoder}.
 *
 * <p/>While different {@link IDecoder} may have different candidate view
 * behavior, this structure tries to subsume as much states as possible.
 * <p/>
 * This type is "mutable".
 */
public class DecodingResponse {
  /**
   * All fields are public and null until set, so readers must check each one before use.
   */
  public ComposingText composingText;
  public Iterable wordCandidates;
  public List syllableCandidates;
  public Candidate correctionWordCandidate;
}
