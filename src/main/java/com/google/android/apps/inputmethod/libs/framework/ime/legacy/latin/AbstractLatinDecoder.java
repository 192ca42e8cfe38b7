package com.google.android.apps.inputmethod.libs.framework.ime.legacy.latin;

import com.android.inputmethod.latin.LatinIME;
import com.google.android.apps.inputmethod.libs.framework.ime.legacy.AbstractDecoder;

/**
 * Abstract decoder for all Latin decoders.
 */
public abstract class AbstractLatinDecoder extends AbstractDecoder {
  /** Shared LatinIME engine, created lazily for English. */
  private static LatinIME latinIme;

  /** Indicates whether spell correction is enabled or not. */
  protected boolean mIsSpellCorrectionEnabled;

  /** Returns an instance of {@link LatinIME}. */
  protected LatinIME getLatinIME() {
    // The engine is static, so every Latin decoder shares the one created first, built with the
    // first caller's context.
    if (latinIme == null) {
      latinIme = new LatinIME(getContext());
      latinIme.loadDictionaries("en");
    }
    return latinIme;
  }

  /**
   * Only stores the flag; decoders read it when deciding whether a response carries a correction
   * candidate.
   */
  public void setSpellCorrectionEnabled(boolean isSpellCorrectionEnabled) {
    mIsSpellCorrectionEnabled = isSpellCorrectionEnabled;
  }
}
