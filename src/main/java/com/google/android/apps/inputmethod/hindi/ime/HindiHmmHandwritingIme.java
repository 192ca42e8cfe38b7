/*
 * Adds handwriting to the Indic IME. inputKeys turns a key carrying stroke data into one
 * alternative key per recognizer result, weighted by the recognizer's scores, and passes them to
 * the parent, which feeds them to the Hindi HMM engine. Other keys go to the parent unchanged. The
 * recognizer is made in initialize, so initialize must run before any input. updateImeDelegate
 * redraws the composing text and the candidates from the engine.
 */
package com.google.android.apps.inputmethod.hindi.ime;

import android.content.Context;

import com.google.android.apps.inputmethod.libs.framework.core.IImeDelegate;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ImeDef;
import com.google.android.apps.inputmethod.libs.hmm.AbstractHmmEngineFactory;
import com.google.android.apps.inputmethod.libs.hmm.HmmEngineInterface;
import com.google.android.apps.inputmethod.libs.indic.ime.IndicIme;
import com.google.android.libraries.handwriting.classifiers.HandwritingRecognizer;
import com.google.android.libraries.handwriting.classifiers.HandwritingRecognizerJNI;

import unnamed.CandidateIteratorWrapper;
import unnamed.HmmEngineFactoryProvider;

/**
 * Hindi handwriting: each handwritten character (a key whose data is its strokes,
 * float[stroke][point][x, y]) is recognized, and the recognizer's guesses go to the Hindi engine
 * as the alternatives of one input, so the candidates are the words they spell.
 */
public class HindiHmmHandwritingIme extends IndicIme {
  private HandwritingRecognizer recognizer;

  @Override
  public void initialize(Context context, ImeDef imeDef, IImeDelegate imeDelegate) {
    super.initialize(context, imeDef, imeDelegate);
    recognizer = new HandwritingRecognizer();
  }

  @Override
  public boolean inputKeys(KeyData[] keys, float[] weights, int flags) {
    // Only the first key is examined: a key with stroke data is handwriting, and anything else is
    // ordinary input.
    if (!(keys[0].data instanceof float[][][])) {
      return super.inputKeys(keys, weights, flags);
    }
    HandwritingRecognizerJNI.JNIResult result = recognizer.recognize((float[][][]) keys[0].data);
    // The guesses keep the original key code and index-align with result.scores, which become
    // their weights.
    KeyData[] guesses = new KeyData[result.results.length];
    for (int i = 0; i < guesses.length; i++) {
      guesses[i] = new KeyData(keys[0].keyCode, KeyData.Intention.DECODE, result.results[i]);
    }
    // An empty recognition returns false without reaching the parent or the engine.
    return guesses.length > 0 && super.inputKeys(guesses, result.scores, flags);
  }

  @Override
  public void updateImeDelegate() {
    updateComposingDisplay();
    updateTextCandidates(new CandidateIteratorWrapper(mHmmEngineWrapper.createCandidateIterator()));
  }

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
