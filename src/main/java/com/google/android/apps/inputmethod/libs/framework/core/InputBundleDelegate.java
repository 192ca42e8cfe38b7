package com.google.android.apps.inputmethod.libs.framework.core;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodSubtype;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.ImeDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardViewDef;
import com.google.android.apps.inputmethod.libs.framework.keyboard.IKeyboardTheme;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyboardView;

import java.util.List;
import java.util.Map;

/**
 * Delegate implemented by textinput area provider to handle action not related to
 * {@link IKeyboard}, but related to the whole {@link InputBundle}.
 * 
 * 
 */
public interface InputBundleDelegate {

  /**
   * Gets real {@link EditorInfo}.
   */
  public EditorInfo getEditorInfo();

  /**
   * Sets the keyboard view.
   *
   * @param keyboardView The keyboard view to be set.
   */
  public void setKeyboardView(KeyboardViewDef.Type type, View keyboardView);

  /**
   * Sends a {@link KeyData}.
   *
   * @param keyData The key data to be sent.
   */
  public void sendKeyData(KeyData keyData, int metaState);

  /**
   * Commit a given text to the input field.
   *
   * @param text The text to be sent.
   */
  public void commitText(CharSequence text, boolean isCorrection, int newCursorPosition);

  /**
   * Modifies the text at the current cursor position.
   * 
   * @param beforeCursor The number of characters before the cursor to be replaced.
   * @param afterCursor The number of characters after the cursor to be replaced.
   * @param replacement The replacement string of new text.
   */
  public boolean replaceText(int beforeCursor, int afterCursor, CharSequence replacement,
      boolean setComposing);

  /**
   * Switches the rendering to a next {@link InputBundle} with given id.
   *
   * @param inputBundleId The next input bundle's id that we want to set
   */
  public void switchToInputBundle(String inputBundleId);

  /**
   * Switches the rendering to a next {@link InputBundle} with given language.
   *
   * @param language The language to switch.
   */
  public void switchToLanguage(String language);

  /**
   * Switches to dashboard.
   */
  public void switchToDashboard();
  
  /**
   * Sets composing text of the current input connection.
   *
   * @param text The text to compose.
   */
  public void setComposingText(CharSequence text, int newCursorPosition);

  /**
   * Finishes composing text if it is currently composing, does nothing otherwise.
   */
  public void finishComposingText();

  /**
   * Gets the caps mode of the current field at cursor position.
   *
   * @return Caps mode of the current field at cursor position.
   */

  public int getCursorCapsMode();

  /**
   * Gets text before the cursor in the text input field.
   * <p>
   * This method may fail or return null if the underlying input connection doesn't implement or
   * supports the method.
   * 
   * @param length The expected length of text before the cursor.
   */
  CharSequence getTextBeforeCursor(int length, int flags);

  /**
   * Gets text after the cursor in the text input field.
   * <p>
   * This method may fail or return null if the underlying input connection doesn't implement or
   * supports the method.
   * 
   * @param length The expected length of text after the cursor.
   */
  CharSequence getTextAfterCursor(int length, int flags);

  /**
   * Switches to next input bundle.
   *
   * @param targetKeyboard The targetKeyboard attached to the next input bundle.
   */
  public void switchToNextInputBundle(InputBundle targetKeyboard);

  /**
   * Opens the input method picker dialog for the user.
   */
  public void showInputMethodPicker();

  /**
   * Switches to a previous used {@link InputBundle}.
   */
  public void switchToPreviousInputBundle();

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
   * Gets a previous used {@link InputBundle}.
   */
  public InputBundle getPreviousInputBundle();

  /**
   * Gets last active {@link InputBundle}.
   */
  public InputBundle getLastActiveInputBundle();

  /**
   * Hides keyboard.
   */
  public void hideKeyboard();

  /**
   * Launches preference activity.
   */
  public void launchPreferenceActivity();

  /**
   * Sends a key event to the target activity with given action. It is used to handle IME_ACTION,
   * such as 'action_enter'.
   *
   * @param action The string of action, should be strnig of KeyboardIME ACTION.
   */
  public void sendImeAction(String action);
  
  /**
   * Gets the {@link IUserMetrics} event logger.
   */
  public default IUserMetrics getUserMetrics() { return null; }

  long getSubtypeLanguageState();

  /** Whether the language state of the subtype stays the same while it is in use. */
  boolean isSubtypeLanguageStateConstant();

  View getKeyboardArea();

  ViewGroup getKeyboardViewParent(KeyboardViewDef.Type type);

  void showStatusIcon(int iconResId);

  void hideStatusIcon();

  boolean isFullscreenMode();

  /** Replaces text around the cursor; returns whether a composition remains in the editor. */
  boolean updateText(int beforeLength, int afterLength, CharSequence text,
      CharSequence correctedText, CharSequence textAfterCursor, CharSequence composingText,
      CharSequence composingTextAfter);

  SurroundingText getSurroundingText(int beforeLength, int afterLength, int flags);

  IMetrics getMetrics();

  List<InputMethodSubtype> getEnabledInputMethodSubtypes();

  InputBundle getPreviousInputBundleForLanguage(String language);

  void switchToNextLanguage();

  void showSelectSecondaryLanguageDialog();

  void setKeyboardViewShown(KeyboardViewDef.Type type, boolean shown);

  void showSettingsDialog();

  IPopupViewManager getPopupViewManager();

  void addKeyboardViewSwitchAnimator(KeyboardViewDef.Type type,
      IKeyboardViewSwitchAnimator animator);

  void removeKeyboardViewSwitchAnimator(KeyboardViewDef.Type type,
      IKeyboardViewSwitchAnimator animator);

  InputMethodSubtype getCurrentInputMethodSubtype();

  void launchSystemVoiceIme();

  IKeyEventInterpreter getKeyEventInterpreter();

  void clearTextBox();

  /** Makes the given range composing; returns whether it is. */
  boolean setComposingRegion(int start, int end);

  void beginBatchEdit();

  void endBatchEdit();

  SoftKeyboardView loadSoftKeyboardView(IKeyboardViewOwner owner, int layoutId, ViewGroup parent);

  void onInputBundleActivated(InputBundle inputBundle);

  void showTutorial(ImeDef imeDef);

  boolean isInTutorial();

  void offsetSelection(int start, int end);

  void hideTextViewHandles();

  void processHeaderNotice(Object data);

  void setOneHandedMode(int mode);

  boolean shouldShowOneHandedModeSwitch();

  IKeyboardTheme getKeyboardTheme();

  boolean shouldShowGlobeKey();

  float getKeyboardHeightRatio();

  /** Handles an event the bundle hands on whole, such as an access point's. */
  void dispatchEvent(Event event);
}
