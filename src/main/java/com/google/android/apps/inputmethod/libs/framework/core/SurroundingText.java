package com.google.android.apps.inputmethod.libs.framework.core;

/** The text around the cursor: before it, the selection, and after it. */
public final class SurroundingText {
  public final CharSequence beforeText;
  public final CharSequence afterText;
  public final CharSequence selectedText;

  public SurroundingText(CharSequence beforeText, CharSequence afterText,
      CharSequence selectedText) {
    this.beforeText = beforeText;
    this.afterText = afterText;
    this.selectedText = selectedText;
  }
}
