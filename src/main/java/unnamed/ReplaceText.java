/*
 * Carries one call's arguments in final fields set once; start and end are kept as given, with no
 * ordering check.
 */
package unnamed;

/** Arguments of an async IME's replaceText; {@code newCursorPosition} is forInlineCorrection. */
public final class ReplaceText {
  public final int start;
  public final int end;
  public final CharSequence text;
  public final boolean newCursorPosition;

  public ReplaceText(int start, int end, CharSequence text, boolean newCursorPosition) {
    this.start = start;
    this.end = end;
    this.text = text;
    this.newCursorPosition = newCursorPosition;
  }
}
