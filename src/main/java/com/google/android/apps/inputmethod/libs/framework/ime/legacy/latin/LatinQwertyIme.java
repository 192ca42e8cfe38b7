/*
 * Configures the Latin input method for a 26-key layout by installing a QWERTY decoder and routing
 * every key to commit when auto-complete is off.
 */
package com.google.android.apps.inputmethod.libs.framework.ime.legacy.latin;

import android.content.Context;

import com.google.android.apps.inputmethod.libs.framework.core.IImeDelegate;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ImeDef;

/**
 * 26-key Latin input method.
 */
public class LatinQwertyIme extends LatinIme {

  @Override
  public void initialize(Context context, ImeDef def, IImeDelegate imeDelegate) {
    super.initialize(context, def, imeDelegate);
    // The decoder replaces whatever super.initialize left in place and must be initialized with
    // the context before it decodes.
    mDecoder = new LatinQwertyDecoder();
    mDecoder.initialize(context);
  }

  @Override
  protected boolean isToDecodingKey(KeyData data, int taskflag) {
    // if auto complete disabled, all keys are to commit key.
    return mEnableAutoComplete ? super.isToDecodingKey(data, taskflag) : false;
  }

}
