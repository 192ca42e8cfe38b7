/*
 * Wraps the candidates that DecoderImpl builds for one segment, in the order native decoding
 * returned them.
 */
package com.google.android.apps.inputmethod.libs.t13n;

/**
 * The candidates of one source segment, best first.
 */
public class DecodeResponse$CandidateList {

  public final DecodeResponse$DecodeCandidate[] candidates;

  public DecodeResponse$CandidateList(DecodeResponse$DecodeCandidate[] candidates) {
    this.candidates = candidates;
  }
}
