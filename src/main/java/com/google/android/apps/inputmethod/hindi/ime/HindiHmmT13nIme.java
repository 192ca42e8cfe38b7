/*
 * Binds the Indic transliteration IME to the app's shared HMM factory. createEngine asks the
 * factory for the Hindi transliteration engine, the factory itself is returned for dictionary
 * access, and auto-space is turned on.
 */
package com.google.android.apps.inputmethod.hindi.ime;

import com.google.android.apps.inputmethod.libs.hmm.AbstractHmmEngineFactory;
import com.google.android.apps.inputmethod.libs.hmm.HmmEngineInterface;
import com.google.android.apps.inputmethod.libs.indic.ime.IndicT13nIme;

import unnamed.HmmEngineFactoryProvider;

/** Hindi typed phonetically in Roman letters, transliterated by the Hindi HMM engine. */
public class HindiHmmT13nIme extends IndicT13nIme {

  @Override
  protected HmmEngineInterface createEngine() {
    return HmmEngineFactoryProvider.getInstance(mContext)
        .createEngine(HmmEngineFactoryProvider.HINDI_TRANSLITERATION);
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
