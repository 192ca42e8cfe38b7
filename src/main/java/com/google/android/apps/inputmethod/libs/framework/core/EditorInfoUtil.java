package com.google.android.apps.inputmethod.libs.framework.core;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import unnamed.EditorInfoUtils;

/** The editor questions the legacy IMEs and the usage metrics ask; see {@link EditorInfoUtils}. */
public final class EditorInfoUtil {
  private EditorInfoUtil() {}

  /** Names the editor's input class and variation for metrics, e.g. "text/0x20". */
  public static String getInputTypeString(EditorInfo editorInfo) {
    if (editorInfo == null) {
      return "none";
    }
    String inputClass;
    switch (editorInfo.inputType & InputType.TYPE_MASK_CLASS) {
      case InputType.TYPE_CLASS_TEXT:
        inputClass = "text";
        break;
      case InputType.TYPE_CLASS_NUMBER:
        inputClass = "number";
        break;
      case InputType.TYPE_CLASS_PHONE:
        inputClass = "phone";
        break;
      case InputType.TYPE_CLASS_DATETIME:
        inputClass = "datetime";
        break;
      default:
        inputClass = "null";
    }
    return inputClass + "/0x" + Integer.toHexString(EditorInfoUtils.getInputType(editorInfo));
  }

  /** A text field for words, where completions and auto-space apply. */
  public static boolean isRegularTextBox(EditorInfo editorInfo) {
    return EditorInfoUtils.isWordInput(editorInfo);
  }

  /** Whether words may be completed: a text field that allows suggestions. */
  public static boolean shouldEnableAutoComplete(EditorInfo editorInfo) {
    return EditorInfoUtils.shouldShowSuggestions(editorInfo);
  }

  public static boolean shouldEnableAutoCorrect(EditorInfo editorInfo) {
    return EditorInfoUtils.shouldEnableAutoCorrection(editorInfo);
  }
}
