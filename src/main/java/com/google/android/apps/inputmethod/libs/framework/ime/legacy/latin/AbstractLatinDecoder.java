package com.google.android.apps.inputmethod.libs.framework.ime.legacy.latin;

import com.android.inputmethod.latin.k;
import com.google.android.apps.inputmethod.libs.framework.ime.legacy.AbstractDecoder;

/**
 * Abstract decoder for all Latin decoders.
 */
public abstract class AbstractLatinDecoder extends AbstractDecoder {
  /** Shared LatinIME engine, created lazily for English. */
  private static k latinIme;

  /** Indicates whether spell correction is enabled or not. */
  protected boolean mIsSpellCorrectionEnabled;

  /** Returns an instance of {@link k}. */
  protected k getLatinIME() {
    // The engine is static, so every Latin decoder shares the one created first, built with the
    // first caller's context.
    if (latinIme == null) {
      latinIme = new k(getContext());
      latinIme.a("en");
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
