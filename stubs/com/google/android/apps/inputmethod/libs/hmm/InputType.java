// Part of the stand-in for the native HMM decoding engine (see HmmEngineInterface): the kinds of
// input it takes. Own code, written from its callers.
package com.google.android.apps.inputmethod.libs.hmm;

/** How an input reached the engine. */
public enum InputType {
  /** A key's input, to decode. */
  SOURCE_INPUT_UNIT,
  /** A whole word given as source, e.g. by a bulk input. */
  SOURCE_TOKEN,
  /** Text that is already output, e.g. the text before the cursor. */
  TARGET_TOKEN,
  /** A word drawn as one gesture. */
  GESTURE_TOKEN
}
