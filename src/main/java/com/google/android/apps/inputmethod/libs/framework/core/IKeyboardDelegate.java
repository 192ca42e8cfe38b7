package com.google.android.apps.inputmethod.libs.framework.core;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodSubtype;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardGroupDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardViewDef;
import com.google.android.apps.inputmethod.libs.framework.keyboard.IKeyboardTheme;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyboardView;

import java.util.List;
import java.util.Map;

/**
 * Delegate implemented by the owner of keyboard to handle keyboard specific actions such as
 * hiding keyboard.
 *
 */
public interface IKeyboardDelegate {

  /**
   * Gets the view under which keyboard views of the given type are shown.
   */
  public ViewGroup getKeyboardViewParent(KeyboardViewDef.Type type);

  /** Shows or hides the keyboard view of the given type. */
  public void setKeyboardViewShown(KeyboardViewDef.Type type, boolean shown);

  public boolean getKeyboardViewShown(KeyboardGroupDef.KeyboardType keyboardType,
      KeyboardViewDef.Type type);

  /** Called when the keyboard's view of the given type has been replaced. */
  public void onKeyboardViewChanged(KeyboardViewDef.Type type);

  /** Inflates (or reuses) the soft keyboard view of a layout for its owner. */
  public SoftKeyboardView loadSoftKeyboardView(IKeyboardViewOwner owner, int layoutId,
      ViewGroup parent);

  public void addKeyboardViewSwitchAnimator(KeyboardViewDef.Type type,
      IKeyboardViewSwitchAnimator animator);

  public void removeKeyboardViewSwitchAnimator(KeyboardViewDef.Type type,
      IKeyboardViewSwitchAnimator animator);

  public IPopupViewManager getPopupViewManager();

  public View getKeyboardArea();

  public float getKeyboardHeightRatio();

  public IKeyboardTheme getKeyboardTheme();

  public IMetrics getMetrics();

  public InputMethodSubtype getCurrentInputMethodSubtype();

  public List<InputMethodSubtype> getEnabledInputMethodSubtypes();

  /** The language state bits of the current subtype. */
  public long getSubtypeLanguageState();

  public boolean isFullscreenMode();

  public boolean isInTutorial();

  public boolean shouldShowGlobeKey();

  public InputBundle getPreviousInputBundleForLanguage(String language);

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
  public Map<String, List<InputBundle>> getEnabledInputBundlesByLanguage();

  /**
   * Sends an {@link Event} of a soft key.
   *
   * @param event The event to be sent.
   */
  public void dispatchSoftKeyEvent(Event event);

  /**
   * Selects a text candidate.
   *
   * @param candidate The candidate to be selected.
   * @param isDirectInput Whether it was chosen directly.
   */
  public void selectTextCandidate(Candidate candidate, boolean isDirectInput);

  /**
   * Request all candidates, under given candidate mode.
   *
   * @param candidateMode The mode to request candidates.
   */
  public void requestCandidates(int candidateMode);

  /**
   * Called when the keyboard's state undergoes some changes.
   *
   *
   * @param oldState Old state of the keyboard.
   * @param newState New state of the keyboard.
   */
  public void onKeyboardStateChanged(long oldState, long newState);

  /** The prime keyboard type of the keyboard's input bundle. */
  default com.google.android.apps.inputmethod.libs.framework.core.metadata.ImeDef.PrimeKeyboardType
      getPrimeKeyboardType() {
    return null;
  }

  /** The text around the cursor in the editor, or null where there is no editor. */
  default SurroundingText getSurroundingText(int beforeLength, int afterLength, int flags) {
    return null;
  }
}
