/*
 * Answers true for any Unicode letter or digit code point, so a space or punctuation before the
 * double space adds no period.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.ime.DoubleSpaceHelper;

/** English double-space: a period goes after a letter or digit. */
public final class DoubleSpaceCondition implements DoubleSpaceHelper.Delegate {
  @Override
  public boolean shouldAddPeriod(int codePoint) {
    return Character.isLetterOrDigit(codePoint);
  }
}
