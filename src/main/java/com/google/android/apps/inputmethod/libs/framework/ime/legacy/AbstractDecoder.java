package com.google.android.apps.inputmethod.libs.framework.ime.legacy;

import android.content.Context;

import unnamed.ExperimentConfig;

import java.util.List;

/**
 * An abstract implementation of {@link IDecoder}.
 */

public abstract class AbstractDecoder implements IDecoder {

  protected Context mContext;

  /** User's preference. */
  protected ExperimentConfig mPreferences;

  protected ComposingText mComposingText;
  protected ComposingTextFactory mComposingTextFactory;

  /**
   * By default no output text is consumed; decoders that take text in override this.
   */
  @Override
  public boolean accept(String outputText) {
    return false;
  }

  /**
   * The defaults below throw, so callers should invoke only the operations a concrete decoder
   * overrides.
   */
  @Override
  public DecodingResponse chooseSyllable(int index) {
    throw new UnsupportedOperationException();
  }

  @Override
  public DecodingResponse chooseWord(int index) {
    throw new UnsupportedOperationException();
  }

  @Override
  public DecodingResponse search(String syllableWithTone) {
    // Passes null for the suggestion list, so subclasses need only override the two-argument form
    // and must accept a null list.
    return search(syllableWithTone, null);
  }

  @Override
  public DecodingResponse search(String syllableWithTone, List initialSuggestionSymbols) {
    throw new UnsupportedOperationException();
  }

  @Override
  public DecodingResponse delSearch(int candidateIndex) {
    throw new UnsupportedOperationException();
  }
  @Override
  public DecodingResponse predict(String text) {
    throw new UnsupportedOperationException();
  }

  @Override
  public DecodingResponse choosePrediction(int index) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void reset() {
  }

  @Override
  public DecodingResponse cancel() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void initialize(Context context) {
    // Must run before any composing text is requested, because the factory is built from this
    // context on first use.
    mContext = context;
    // Preferences are read once here, so a decoder that is not initialized holds no preferences.
    mPreferences = ExperimentConfig.getInstance(context);
  }

  @Override
  public void close() {
  }

  @Override
  public void onActivate() {
  }

  @Override
  public void onDeactivate() {
  }

  /**
   * Gets the {@link Context} which is associated with this decoder.
   */
  protected Context getContext() {
    return mContext;
  }

  /**
   * Gets the {@link ComposingText} object, which hold the current context of a composing
   * text. It is created lazily on first use.
   */
  protected ComposingText getComposingText() {
    // Created once and then reused; reset() here does not clear it, so subclasses that keep state
    // in it must clear it themselves.
    if (mComposingText == null) {
      mComposingText = getComposingTextFactory().createComposingText();
    }
    return mComposingText;
  }

  /**
   * Gets the {@link ComposingTextFactory}, which create and manage instances of
   * {@link ComposingText}.
   */
  protected ComposingTextFactory getComposingTextFactory() {
    // The factory is built lazily from getContext(). Called before initialize(), the null context
    // makes the factory's initialize fail on getResources().
    if (mComposingTextFactory == null) {
      mComposingTextFactory = new ComposingTextFactory();
      mComposingTextFactory.initialize(getContext());
    }
    return mComposingTextFactory;
  }
}
