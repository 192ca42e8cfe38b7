/*
 * Immutable holder for the seven arguments of one updateText call, two ints followed by five
 * character sequences.
 */
package unnamed;

/**
 * Arguments of an async IME's updateText, in its order: the lengths before and after the cursor,
 * then the text, corrected text, text after the cursor, composing text and composing text after.
 */
public final class TextUpdate {
  public final int oldSelStart;
  public final int oldSelEnd;
  public final CharSequence newSelStart;
  public final CharSequence newSelEnd;
  public final CharSequence composingStart;
  public final CharSequence composingEnd;
  public final CharSequence updateFlags;

  /**
   * Each parameter goes to the field of the same name, so field positions follow the argument
   * order of updateText.
   */
  public TextUpdate(int oldSelStart, int oldSelEnd, CharSequence newSelStart,
      CharSequence newSelEnd, CharSequence composingStart, CharSequence composingEnd,
      CharSequence updateFlags) {
    this.oldSelStart = oldSelStart;
    this.oldSelEnd = oldSelEnd;
    this.newSelStart = newSelStart;
    this.newSelEnd = newSelEnd;
    this.composingStart = composingStart;
    this.composingEnd = composingEnd;
    this.updateFlags = updateFlags;
  }
}
