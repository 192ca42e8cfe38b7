/*
 * The lifecycle contract of an extension module: it is activated for a locale and editor, later
 * deactivated, and can report whether it is active. It also learns when another extension changes
 * the target editor.
 */
package com.google.android.apps.inputmethod.libs.framework.module;

import android.view.inputmethod.EditorInfo;

import java.util.Locale;
import java.util.Map;

/** A module that is activated for an input field and works while the keyboard is shown. */
public interface IBasicExtension extends IModule {

  /**
   * Activates the extension for the subtype's locale and the editor.
   *
   * @param params parameters of whoever activates it, or null
   */
  void onActivate(Locale locale, EditorInfo editorInfo, Map<String, Object> params,
      ExtensionManager.ActivationSource source);

  /**
   * Ends the activation that onActivate began.
   */
  void onDeactivate();

  /**
   * Reports whether the extension is activated now.
   */
  boolean isActivated();

  /** Whether the extension is activated at each onStartInputView. */
  boolean activateOnStartInputView();

  /** Another extension changed the editor the text goes to. */
  void onUpdateEditorInfoFromExtension(EditorInfo editorInfo);
}
