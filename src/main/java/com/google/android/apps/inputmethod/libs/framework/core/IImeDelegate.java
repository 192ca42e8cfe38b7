package com.google.android.apps.inputmethod.libs.framework.core;

import java.util.List;

/**
 * Make input method service work with different frameworks.
 *
 */
public interface IImeDelegate
    extends IImeActionDelegate, IImeContextDelegate, IImeUserMetricsDelegate {

  /**
   * Replaces text before the cursor.
   * @param length the string length to be replaced before the cursor. If the
   *        text is not length long, replace the string from beginning to the
   *        cursor position.
   * @param text the string that will replace the content before the cursor.
   */
  public void replaceText(int length, int newLength, CharSequence text, boolean forInlineCorrection);

  /**
   * Set/clear the composing text.
   */
  public default void setComposingText(CharSequence text) { setComposingText(text, 1); }

  /** Notifies the app that new text candidates are ready to show. */
  public void textCandidatesUpdated(boolean expectingNew);

  /** Updates a list of reading text candidates. */
  public void setReadingTextCandidates(List<Candidate> candidates);

  /** Appends a list of text candidate to the end. */
  public void appendTextCandidates(List<Candidate> candidates, Candidate compositionCandidate,
      boolean force);

  /**
   * Commits text to the text editor.
   */
  public default void commitText(CharSequence text) { commitText(text, false, 1); }

  /**
   * Get the text before cursor. Returns null if the input connection is no
   * longer valid. Returns empty string if n characters can't be retrieved.
   *
   * @param n maximum number of characters to return.
   * @param flags supplies additional option controlling the desired result.
   */
  public CharSequence getTextBeforeCursor(int n, int flags);

  /**
   * Get the text after cursor. Returns null if the input connection is no
   * longer valid. Returns empty string if n characters can't be retrieved.
   *
   * @param n maximum number of characters to return.
   * @param flags supplies additional option controlling the desired result.
   */
  public CharSequence getTextAfterCursor(int n, int flags);

  /**
   * Changes the keyboard state.
   * @param stateId the state ID to be changed.
   * @param enabled whether the state is enabled.
   */
  public void changeKeyboardState(long stateId, boolean enabled);


  /** Returns an IUserMetrics instance for keyboard to log UMA */
  public IUserMetrics getUserMetrics();

  /** Groups the edits that follow until {@link #endBatchEdit} into one editor update. */
  void beginBatchEdit();

  void endBatchEdit();

  /**
   * Deletes {@code beforeLength}/{@code afterLength} characters around the selection (or the
   * selection itself) and writes {@code text} before the cursor, {@code textAfterCursor} after it,
   * with {@code composingText} as the new composition; {@code correctedText} is reported as a
   * correction.
   */
  void updateText(int beforeLength, int afterLength, CharSequence text, CharSequence correctedText,
      CharSequence textAfterCursor, CharSequence composingText, CharSequence composingTextAfter);

  void hideTextViewHandles();

  /** Tells the host that an IME working on another thread has caught up. */
  void finishAsyncCall();

}
