package com.google.android.apps.inputmethod.libs.framework.core;

import java.util.List;

/**
 * Make input method service work with different frameworks.
 *
 */
public interface IImeDelegate {

  /**
   * Replaces text before the cursor.
   * @param length the string length to be replaced before the cursor. If the
   *        text is not length long, replace the string from beginning to the
   *        cursor position.
   * @param text the string that will replace the content before the cursor.
   */
  public void replaceText(int length, int newLength, CharSequence text);

  /**
   * Set/clear the composing text.
   */
  public void setComposingText(CharSequence text);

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
  public void commitText(CharSequence text);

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
  public void changeKeyboardState(int stateId, boolean enabled);


  /** Returns an IUserMetrics instance for keyboard to log UMA */
  public IUserMetrics getUserMetrics();

}
