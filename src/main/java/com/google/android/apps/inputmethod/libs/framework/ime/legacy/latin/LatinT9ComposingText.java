package com.google.android.apps.inputmethod.libs.framework.ime.legacy.latin;

import android.text.TextUtils;

import com.google.android.apps.inputmethod.libs.framework.ime.legacy.ComposingText;
import com.google.android.apps.inputmethod.libs.framework.ime.legacy.ComposingTextFactory;

/**
 * ComposingText for T9 input, fully determined only when no undetermined
 * syllables and no non-decoded text remain.
 */
public class LatinT9ComposingText extends ComposingText {
  protected LatinT9ComposingText(ComposingTextFactory owner) {
    super(owner);
  }

  @Override
  public boolean isFullyDetermined() {
    // Determined syllables and chosen words do not count; a null or empty nonDecoded means nothing
    // is left to decode.
    return undeterminedSyllables.size() == 0 && TextUtils.isEmpty(nonDecoded);
  }
}
