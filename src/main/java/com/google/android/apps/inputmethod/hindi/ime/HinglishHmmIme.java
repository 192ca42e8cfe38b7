/*
 * Reuses the English HMM typing logic but switches the factory to HmmEngineFactoryProvider, so
 * both the composing engine and the user dictionary come from it.
 */
package com.google.android.apps.inputmethod.hindi.ime;

import com.google.android.apps.inputmethod.libs.english.ime.EnglishHmmIme;
import com.google.android.apps.inputmethod.libs.hmm.AbstractHmmEngineFactory;
import com.google.android.apps.inputmethod.libs.hmm.HmmEngineInterface;

import unnamed.HmmEngineFactoryProvider;

/**
 * IME for HMM candidate generation for hinglish.
 */
public class HinglishHmmIme
    extends EnglishHmmIme {

  @Override
  protected HmmEngineInterface createEngine() {
    // Takes the engine from the same provider instance that getHmmEngineFactory returns for this
    // context.
    return HmmEngineFactoryProvider.getInstance(mContext).getEngine();
  }

  @Override
  protected AbstractHmmEngineFactory getHmmEngineFactory() {
    return HmmEngineFactoryProvider.getInstance(mContext);
  }

}
