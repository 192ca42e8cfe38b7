/*
 * All checks use one shared Paint, first on the whole label and then on each code point; correct
 * turns the result into the label itself or null.
 */
package unnamed;

import android.graphics.Paint;

/** Tells whether the device's font can show a key label. */
public class LabelValidator {
  private static final LabelValidator INSTANCE = new LabelValidator();

  private final Paint paint = new Paint();

  public static LabelValidator getInstance() {
    return INSTANCE;
  }

  /**
   * True when the font shows the label as one glyph (a ligature or an emoji sequence) or has a
   * glyph for each of its characters.
   */
  public synchronized boolean isValid(String label) {
    if (label.isEmpty() || paint.hasGlyph(label)) {
      return true;
    }
    // Walking by code points keeps a surrogate pair together: an emoji outside the basic plane
    // advances i by 2 and is checked as one character.
    for (int i = 0; i < label.length(); ) {
      int codePoint = label.codePointAt(i);
      if (!paint.hasGlyph(new String(Character.toChars(codePoint)))) {
        return false;
      }
      i += Character.charCount(codePoint);
    }
    return true;
  }

  /** Returns the label if the device can show it, else null. */
  public String correct(String label) {
    return isValid(label) ? label : null;
  }
}
