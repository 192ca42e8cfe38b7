package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardDef;

import java.util.List;

/**
 * The interface for keyboard renderer and control.
 */
public interface IKeyboard {

  /**
   * Initializes keyboard and connects keyboard and IME service.
   */
  public void initialize(Context context, IKeyboardDelegate delegate, KeyboardDef initKeyboardDef);

  /**
   * Called when keyboard is going to display on screen.
   * @param editorInfo the editor information contains input type.
   * @param inputType the input keyboard type.
   */
  public void onActivate(EditorInfo editorInfo, int inputType);

  /**
   * Called when keyboard is hidden from user.
   */
  public void onDeactivate();

  /**
   * Discards the keyboard view to release memory.
   */
  public void discardKeyboardView();

  /**
   * Closes keyboard, clears all inherent states.
   */
  public void close();

  /**
   * Retrieves keyboard view of this keyboard.
   */
  public View getKeyboardView();

  /**
   * A gateway to process external event.
   */
  public boolean consumeKeyData(KeyData keyData);

  /**
   * Updates text cadidates to keyboard view.
   * @param candidates text candidates to be displayed in view.
   */
  public void setReadingTextCandidates(java.util.List<Candidate> candidates);

  /**
   * Appends text cadidates to keyboard view.
   * @param candidates text candidates.
   */
  public void appendTextCandidates(java.util.List<Candidate> candidates,
      Candidate composition, boolean expectingMore);

  /**
   * Sets up composing string.
   */
  public boolean setComposingText(CharSequence composingText);

  /**
   * Changes the state of keyboard.
   * @param stateId State Identification defined in constant state define list.
   * @param more whether the state is enabled.
   */
  public void changeState(int stateId, boolean more);

  /**
   * Notify the interested keyboard client. It is normally called when candidate
   * or composing text changed.
   */
  public void textCandidatesUpdated(boolean expectingMore);

  /**
   * Returns keyboard current state Identification.
   */
  public int getState();

  /**
   * Return to prime state from another state.
   */
  public boolean returnToPrime(KeyData kd);

  /**
   * Check if keyboard supports the state given by stateId.
   *
   * @param stateId the state to be checked.
   */
  public boolean isStateSupported(int stateId);

  /**
   * Indicates a batch of state changes has started.
   */
  public void beginBatchChangeState();

  /**
   * Indicates a batch of state changes has ended.
   */
  public void endBatchChangeState();
}
