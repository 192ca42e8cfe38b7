/*
 * Binds the Indic Inscript IME to the app's shared HMM factory. createEngine asks the factory for
 * the plain Hindi engine, the same one handwriting uses, and auto-space is turned on.
 */
package com.google.android.apps.inputmethod.hindi.ime;

import com.google.android.apps.inputmethod.libs.hmm.AbstractHmmEngineFactory;
import com.google.android.apps.inputmethod.libs.hmm.HmmEngineInterface;
import com.google.android.apps.inputmethod.libs.indic.ime.IndicInscriptIme;

import unnamed.HmmEngineFactoryProvider;

/** Hindi on the Inscript keyboard: Devanagari letters composed into words of the Hindi engine. */
public class HindiInscriptIme extends IndicInscriptIme {

  @Override
  protected HmmEngineInterface createEngine() {
    return HmmEngineFactoryProvider.getInstance(mContext)
        .createEngine(HmmEngineFactoryProvider.HINDI);
  }

  @Override
  protected AbstractHmmEngineFactory getHmmEngineFactory() {
    return HmmEngineFactoryProvider.getInstance(mContext);
  }

  @Override
  public boolean hasAutoSpaceSupport() {
    return true;
  }
}
