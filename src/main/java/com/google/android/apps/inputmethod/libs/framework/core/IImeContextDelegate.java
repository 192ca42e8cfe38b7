package com.google.android.apps.inputmethod.libs.framework.core;

/**
 * Gives an IME's processors the text around the cursor.
 */
public interface IImeContextDelegate {

  CharSequence getTextBeforeCursor(int n, int flags);

  CharSequence getTextAfterCursor(int n, int flags);
}
