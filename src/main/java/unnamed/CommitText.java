/*
 * Immutable holder for three commitText arguments; the fields are public and final, and the text
 * is kept by reference as passed.
 */
package unnamed;

/**
 * Arguments of an async IME's commitText: {@code newCursorPosition} says whether the text is a
 * correction, {@code multiApiLevel} is the cursor position after it.
 */
public final class CommitText {
  public final CharSequence text;
  public final boolean newCursorPosition;
  public final int multiApiLevel;

  public CommitText(CharSequence text, boolean newCursorPosition, int multiApiLevel) {
    this.text = text;
    this.newCursorPosition = newCursorPosition;
    this.multiApiLevel = multiApiLevel;
  }
}
