/*
 * An immutable value holding a composition as it will be displayed.
 */
package com.google.android.apps.inputmethod.libs.hmm;

/** A rendered composition: its text, the cursor position in it, and whether it is confident. */
public class ComposingText {
  public final CharSequence text;
  /**
   * Stored as given; the constructor does not check it against the text's length.
   */
  public final int cursorPosition;
  public final boolean isConfident;

  public ComposingText(CharSequence text, int cursorPosition, boolean isConfident) {
    this.text = text;
    this.cursorPosition = cursorPosition;
    this.isConfident = isConfident;
  }
}
