// Part of the stand-in for the native HMM decoding engine (see HmmEngineInterface): one input
// alternative with its score. Own code, written from its callers.
package com.google.android.apps.inputmethod.libs.hmm;

/** A string one input may stand for, with its score (0 best, lower is less likely). */
public final class ScoredInput {
  public final String string;
  public final float score;

  public ScoredInput(String string, float score) {
    this.string = string;
    this.score = score;
  }
}
