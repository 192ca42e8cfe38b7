package com.google.android.apps.inputmethod.libs.framework.core;

import java.util.List;

/**
 * The output side of an IME: what its processors send to the editor and the keyboard.
 */
public interface IImeActionDelegate {

  /** Sends a key event on to the keyboard and, if unconsumed, to the editor. */
  void sendEvent(Event event);

  void textCandidatesUpdated(boolean expectingNew);

  void setReadingTextCandidates(List<Candidate> candidates);

  /** Shows {@code text} as the composition; {@code newCursorPosition} as in InputConnection. */
  void setComposingText(CharSequence text, int newCursorPosition);

  void appendTextCandidates(List<Candidate> candidates, Candidate compositionCandidate,
      boolean force);

  /**
   * Replaces {@code beforeLength} characters before and {@code afterLength} after the cursor with
   * {@code text}, which stays composing when {@code forInlineCorrection}.
   */
  void replaceText(int beforeLength, int afterLength, CharSequence text,
      boolean forInlineCorrection);

  void changeKeyboardState(long state, boolean enabled);

  /** Commits {@code text}, reported as a correction when {@code isCorrection}. */
  void commitText(CharSequence text, boolean isCorrection, int newCursorPosition);

  void finishComposingText();

  /** Makes the characters from {@code beforeLength} before to {@code afterLength} after the cursor composing. */
  void setComposingRegion(int beforeLength, int afterLength);

  /** Moves the selection start and end by the given offsets. */
  void offsetSelection(int startOffset, int endOffset);
}
