package com.google.android.apps.inputmethod.libs.framework.core;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import unnamed.TrackedInputConnection;

/**
 * Supplies the editor the keyboard types into: the application's, or one of an extension's own.
 */
public interface InputConnectionProvider {

  InputConnection getCurrentInputConnection();

  EditorInfo getCurrentInputEditorInfo();

  /** Sets who is told of the editor's selection updates; null to stop. */
  void setUpdateSelectionCallback(TrackedInputConnection callback);
}
