/*
 * Unchecked exception, with or without a message, for when the engine's answers and the wrapper's
 * kept state disagree.
 */
package com.google.android.apps.inputmethod.libs.hmm;

/** Thrown when the engine's answers contradict the state the wrapper keeps. */
public class HmmEngineInternalException extends RuntimeException {
  public HmmEngineInternalException() {
  }

  public HmmEngineInternalException(String message) {
    super(message);
  }
}
