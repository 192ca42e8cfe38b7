package com.google.android.apps.inputmethod.libs.framework.core;

import android.support.v13.view.inputmethod.InputContentInfoCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardViewDef;

/**
 * What the keyboard service offers the extensions opened inside it: their own views beside the
 * keyboard's, an input connection of their own, and direct access to the application's editor.
 */
public interface ExtensionDelegate {

  void updateInputConnectionProvider(InputConnectionProvider provider, boolean forceUpdate);

  EditorInfo getCurrentInputEditorInfo();

  void setExtensionView(KeyboardViewDef.Type type, View view);

  ViewGroup getExtensionViewParent(KeyboardViewDef.Type type);

  ViewGroup getViewParent(KeyboardViewDef.Type type);

  void closeExtension();

  void setAccessPointViewShown(boolean shown);

  void requestToSetKeyboardViewVisibility(boolean visible, KeyboardViewDef.Type type);

  void sendEventToInputBundle(Event event);

  void commitContent(InputContentInfoCompat content);

  void sendKeyEventToApp(KeyEvent keyEvent);

  void commitTextToApp(CharSequence text);

  void setComposingTextToApp(CharSequence text);

  void finishComposingTextInApp();

  CharSequence getSelectedTextInApp(int flags);

  CharSequence getTextBeforeCursorInApp(int length, int flags);

  ExtractedText getExtractedTextInApp(int flags);

  void setSelectionInApp(int start, int end);

  void performTextEditingAction(int actionId);
}
