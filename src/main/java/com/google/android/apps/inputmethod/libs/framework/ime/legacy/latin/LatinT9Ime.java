/*
 * Configures the Latin input method for a T9 keypad. It installs the T9 decoder, intercepts the
 * keys '1' and '0' before decoding, and replaces the punctuation candidates with a fixed list of
 * symbols.
 */
package com.google.android.apps.inputmethod.libs.framework.ime.legacy.latin;

import android.content.Context;

import com.google.android.apps.inputmethod.libs.framework.core.IImeDelegate;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.core.StaticCandidateList;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ImeDef;

/**
 * T9 Latin input method.
 */
public class LatinT9Ime extends LatinIme {

  /**
   * Lists the symbols shown as punctuation candidates, in display order.
   */
  private static final StaticCandidateList PUNCTUATION_CANDIDATES = new StaticCandidateList(
      new String[] {"@", ":", ";", "'", "\"", "`", "#", "$", "%", "^", "&", "*",
          "(", ")", "-", "_", "=", "+", "/", "\\", "|", "[", "]", "{", "}", "<", ">" });

  @Override
  public void initialize(Context context, ImeDef def, IImeDelegate imeDelegate) {
    super.initialize(context, def, imeDelegate);
    mDecoder = new LatinT9Decoder();
    mDecoder.initialize(context);
  }

  @Override
  protected boolean handleToDecodingKey(KeyData data, int taskflag) {
    String code = (String) data.data;
    // '1' is consumed without decoding and '0' commits a space.
    if ("1".equals(code)) {
      return true;
    } else if ("0".equals(code)) {
      handleToCommitText(" ");
      return true;
    }

    // Letters and the digits 2-9 take LatinIme's path, which may notify the auto-space helper
    // before decoding.
    return super.handleToDecodingKey(data, taskflag);
  }

  @Override
  protected boolean showPunctuationCandidates() {
    // Clears the current candidate and installs the punctuation iterator before notifying the
    // delegate with true.
    mCurrentTextCandidate = null;
    mTextCandidateIterator = PUNCTUATION_CANDIDATES.iterator();
    mImeDelegate.textCandidatesUpdated(true);
    return true;
  }

}
