// Part of the stand-in for the native HMM decoding engine (see HmmEngineInterface): the kinds of
// candidates it offers. Own code, written from its callers.
package com.google.android.apps.inputmethod.libs.hmm;

/** How a candidate relates to the input. */
public enum CandidateType {
  /** A word or conversion the whole input spells. */
  NORMAL_CANDIDATE,
  /** The input itself, as typed. */
  CONFIDENT_TOKEN_PATH_CANDIDATE,
  /** A word the input begins. */
  AUTO_COMPLETION_CANDIDATE,
  /** A word the best path through the input begins. */
  VIERBI_AUTO_COMPLETION_CANDIDATE
}
