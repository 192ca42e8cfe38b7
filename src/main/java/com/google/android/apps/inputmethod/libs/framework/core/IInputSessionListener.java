package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.view.inputmethod.EditorInfo;


/**
 * A listener that gets notified when input session events happen.
 */
public interface IInputSessionListener {

  /**
   * Callback on activating this listener.
   *
   * @param context A Context to use to access Android services, etc
   * @param attribute Information about how the editor is configured
   */
  public void onActivate(Context context, EditorInfo attribute);

  /** Callback on deactivating this listener. */
  public void onDeactivate();

  /** Callback on destroying this listener. */
  public void onDestroy();

  /**
   * Notifies that a text is replaced.
   *
   * @param start The location where the text is changed at.
   * @param beforeLength The length of the text to be replaced.
   * @param replacement The replacement text.
   * @param isComposing Whether the text is in composing state.
   */
  public void onReplaceText(int start, int beforeLength, CharSequence replacement,
      boolean isComposing);

  /**
   * Notifies that a candidate is selected.
   *
   * @param candidate The candidate is selected.
   * @param isPrediction Whether this selection is a prediction operation.
   */
  public void onSelectTextCandidate(Candidate candidate, boolean isPrediction);

  /**
   * Notifies that a set of text is committed.
   *
   * @param text The text is committed.
   */
  public void onCommitText(CharSequence text, boolean isPartialCommit, int start);

  /**
   * Notified when the selection in the text field has changed.
   */
  public void onSelectionChanged(SelectionChangeTracker.Reason changeType,
      int selOldStart, int selOldEnd, int selNew);

  /**
   * Sets whether this listener is enabled or not.
   *
   * @param enabled {@code true} if enabling listener; {@code false} otherwise.
   */
  public void setEnabled(boolean enabled);

  /**
   * Indicates whether this listener is enabled or not.
   *
   * @return {@code true} if the listener is working; {@code false} otherwise.
   */
  public boolean isEnabled();
}
