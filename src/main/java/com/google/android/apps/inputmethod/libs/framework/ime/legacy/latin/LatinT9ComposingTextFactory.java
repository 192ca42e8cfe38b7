/*
 * Creates LatinT9ComposingText instances, which count as fully determined only when no
 * undetermined syllables or non-decoded text remain.
 */
package com.google.android.apps.inputmethod.libs.framework.ime.legacy.latin;

import com.google.android.apps.inputmethod.libs.framework.ime.legacy.ComposingText;
import com.google.android.apps.inputmethod.libs.framework.ime.legacy.ComposingTextFactory;

public class LatinT9ComposingTextFactory extends ComposingTextFactory {
  @Override
  public ComposingText createComposingText() {
    return new LatinT9ComposingText(this);
  }
}
