/*
 * The calls an openable extension may make back into the keyboard service. They fall into view
 * control (setting, hiding and anchoring views), lifecycle notices (ready, opened, closed), and
 * text work. Text work either goes to the current input connection or names the application's
 * editor explicitly in the InApp methods. Which editor the non-InApp calls reach depends on the
 * provider set by updateInputConnectionProvider.
 */
package com.google.android.apps.inputmethod.libs.framework.module;

import android.support.v13.view.inputmethod.InputContentInfoCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;

import com.google.android.apps.inputmethod.libs.framework.core.IKeyboardDelegate;
import com.google.android.apps.inputmethod.libs.framework.core.InputConnectionProvider;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.core.SurroundingText;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ImeDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardViewDef;

/**
 * What an openable extension may ask of the keyboard service: to show its views, to type into
 * the application's editor or its own, and to tell when its view is ready, opened or closed.
 */
public interface IOpenableExtensionDelegate {

  /** The extension's view is up: it takes the place of the current extension. */
  void onExtensionViewReady(IOpenableExtension extension);

  /**
   * Returns the extension that was current before the present one.
   */
  IOpenableExtension getPreviousOpenableExtension();

  /**
   * Reports that the extension with this id has opened its view.
   */
  void onExtensionViewOpened(String extensionId);

  /**
   * Reports that the extension with this id has closed its view.
   */
  void onExtensionViewClosed(String extensionId);

  /** The delegate of the keyboards the extension shows. */
  IKeyboardDelegate getKeyboardDelegate();

  /**
   * Puts the extension's view in the slot of the given keyboard view type.
   */
  void setExtensionView(KeyboardViewDef.Type type, View extensionView);

  /**
   * Removes the view set by setExtensionView.
   */
  void hideExtensionView();

  /**
   * Returns the view that popups of the given type are anchored to.
   */
  ViewGroup getPopupAnchorView(KeyboardViewDef.Type type);

  /**
   * Shows or hides the access point view.
   */
  void setAccessPointViewShown(boolean shown);

  /**
   * Shows or hides the keyboard view of the given type.
   */
  void requestToSetKeyboardViewVisibility(boolean visible, KeyboardViewDef.Type type);

  /** Makes the extension's own editor (or, with null, the application's) take the text. */
  void updateInputConnectionProvider(InputConnectionProvider provider, boolean silentUpdate);

  /**
   * Returns the editor info of the input now in progress.
   */
  EditorInfo getCurrentInputEditorInfo();

  /**
   * Returns the text around the cursor, up to beforeLength characters before it and afterLength
   * after it.
   */
  SurroundingText getSurroundingText(int beforeLength, int afterLength, int flags);

  /**
   * Returns the prime keyboard type from the keyboard's definition.
   */
  ImeDef.PrimeKeyboardType getPrimeKeyboardType();

  /**
   * Sends a key with the given meta state as if it were typed on the keyboard.
   */
  void sendKeyData(KeyData keyData, int metaState);

  void finishComposingText();

  void clearTextBox();

  void commitContent(InputContentInfoCompat content);

  void performTextEditingAction(int actionId);

  /**
   * Sends the key event straight to the application rather than through the keyboard's own key
   * handling.
   */
  void sendKeyEventToApp(KeyEvent keyEvent);

  /**
   * This call and the InApp calls after it always address the application's editor, whatever
   * provider updateInputConnectionProvider has set.
   */
  CharSequence getSelectedTextInApp(int flags);

  CharSequence getTextBeforeCursorInApp(int length, int flags);

  ExtractedText getExtractedTextInApp(int flags);

  void commitTextToApp(CharSequence text);

  void setComposingTextToApp(CharSequence text);

  void finishComposingTextInApp();

  void setSelectionInApp(int start, int end);
}
