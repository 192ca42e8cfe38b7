/*
 * Holds the per-segment candidate lists; as DecoderImpl fills them, index i answers request
 * segment i.
 */
package com.google.android.apps.inputmethod.libs.t13n;

/**
 * The result of a request: one candidate list per source segment, in the same order.
 */
public class DecodeResponse {

  public final DecodeResponse$CandidateList[] candidateList;

  public DecodeResponse(DecodeResponse$CandidateList[] candidateList) {
    this.candidateList = candidateList;
  }
}
