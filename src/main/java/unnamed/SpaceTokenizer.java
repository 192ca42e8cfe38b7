/*
 * Decides from the code point before a double space whether the mark is added: only after letters,
 * digits or combining marks, never after punctuation or spaces.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.ime.DoubleSpaceHelper;

/**
 * Indic double-space: a danda goes after the end of a word, i.e. a letter, digit or a combining
 * sign (matra, virama).
 */
public final class SpaceTokenizer implements DoubleSpaceHelper.Delegate {
  @Override
  public boolean shouldAddPeriod(int codePoint) {
    int type = Character.getType(codePoint);
    return Character.isLetterOrDigit(codePoint) || type == Character.NON_SPACING_MARK
        || type == Character.COMBINING_SPACING_MARK;
  }
}
