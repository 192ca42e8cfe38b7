package com.google.android.apps.inputmethod.libs.framework.core;

import android.view.ViewGroup;

import java.util.Map;

/**
 * Delegate implemented by the owner of keyboard to handle keyboard specific actions such as
 * hiding keyboard.
 *
 */
public interface IKeyboardDelegate {

  /**
   * Gets ImeDelegate's root view with maximum height, which contains all following contents.
   */
  public ViewGroup getRootView();

  /**
   * Hides keyboard.
   */
  public void hideKeyboard();

  /**
   * Switches to a previous used {@link InputBundle}.
   */
  public void switchToPreviousInputBundle();

  /**
   * Gets a previous used {@link InputBundle}.
   */
  public InputBundle getPreviousInputBundle();

  /**
   * Gets last active {@link InputBundle}.
   */
  public InputBundle getLastActiveInputBundle();

  /**
   * Gets a map from language to enabled {@link InputBundle}s of this language.
   * <p>
   * Format:
   * <pre>
   * {
   *   'en-US' : [bundle_one],
   *   'fr' : [bundle_two, bundle_three],
   *   'zh-CN' : [bundle_four],
   *   ...
   * }
   * </pre>
   *
   * @return The languages mapping table.
   */
  public Map getEnabledInputBundlesByLanguage();

  /**
   * Sends a {@link KeyData}.
   *
   * @param keyData The key data to be sent.
   */
  public void handleSoftKeyEvent(KeyData keyData);

  /**
   * Selects a text candidate.
   *
   * @param candidate The candidate to be selected.
   */
  public void selectTextCandidate(Candidate candidate);

  /**
   * Request all candidates, under given candidate mode.
   *
   * @param candidateMode The mode to request candidates.
   */
  public void requestCandidates(int candidateMode);

  /**
   * Checks whether it should show candidate ordinals or not.
   *
   * @return True if it should show candidate ordinals for this input connection.
   */
  public boolean shouldShowCandidatesOrdinal();

  /**
   * Called when the keyboard's state undergoes some changes.
   *
   *
   * @param oldState Old state of the keyboard.
   * @param newState New state of the keyboard.
   */
  public void onKeyboardStateChanged(int oldState, int newState);
}
