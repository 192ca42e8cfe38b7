package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.ImeDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardGroupDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardViewDef;

import java.util.List;

/**
 * The interface for keyboard renderer and control.
 */
public interface IKeyboard extends IEventConsumer {

  /**
   * Initializes keyboard and connects keyboard and IME service.
   */
  public void initialize(Context context, IKeyboardDelegate delegate, KeyboardDef initKeyboardDef,
      ImeDef imeDef, KeyboardGroupDef.KeyboardType keyboardType);

  /**
   * Called when keyboard is going to display on screen.
   * @param editorInfo the editor information contains input type.
   */
  public void onActivate(EditorInfo editorInfo);

  /**
   * Called when keyboard is hidden from user.
   */
  public void onDeactivate();

  /**
   * Discards the keyboard view to release memory.
   */
  public void discardKeyboardView(KeyboardViewDef.Type type);

  /**
   * Closes keyboard, clears all inherent states.
   */
  public void close();

  /**
   * Retrieves keyboard view of this keyboard.
   */
  public View getActiveKeyboardView(KeyboardViewDef.Type type);

  /** Retrieves the view of the given type in its default layout. */
  public View getDefaultKeyboardView(KeyboardViewDef.Type type);

  /** Called when a view of this keyboard has been shown. */
  public void onKeyboardViewShown(View view);

  /** Whether the view of the given type is shown whenever the keyboard is active. */
  public boolean shouldAlwaysShowKeyboardView(KeyboardViewDef.Type type);

  /** Whether the keyboard is active (between onActivate and onDeactivate). */
  public boolean isActive();

  /** Sets state bits the IME wants on at each activation. */
  public void setImeSpecificInitialStates(long states);

  /** Adds a consumer asked first for each event the keyboard gets. */
  public void addEventConsumer(IEventConsumer consumer);

  public void removeEventConsumer(IEventConsumer consumer);

  public boolean isImportantForAccessibility();

  public void setImportantForAccessibility(boolean importantForAccessibility);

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
  public void changeState(long stateId, boolean more);

  /**
   * Notify the interested keyboard client. It is normally called when candidate
   * or composing text changed.
   */
  public void textCandidatesUpdated(boolean expectingMore);

  /**
   * Returns keyboard current state Identification.
   */
  public long getStates();

  /**
   * Return to prime state from another state.
   */
  public boolean returnToPrime(KeyData kd);

  /**
   * Check if keyboard supports the state given by stateId.
   *
   * @param stateId the state to be checked.
   */
  public boolean isStateSupported(long stateId);

  /**
   * Indicates a batch of state changes has started.
   */
  public void beginBatchChangeState();

  /**
   * Indicates a batch of state changes has ended.
   */
  public void endBatchChangeState();
}
