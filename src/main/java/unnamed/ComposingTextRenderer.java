/*
 * Returns a single space between two segments whose languages are both nonzero, and null
 * otherwise; for example, languages 1 and 0 give null.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.hmm.AbstractConvertedComposingTextRenderer;

/** Renders the converted part of a composition; words whose languages are known are spaced. */
public class ComposingTextRenderer extends AbstractConvertedComposingTextRenderer {
  @Override
  public String getSeparatorBetweenSegments(int leftLanguage, int rightLanguage) {
    return leftLanguage != 0 && rightLanguage != 0 ? " " : null;
  }
}
