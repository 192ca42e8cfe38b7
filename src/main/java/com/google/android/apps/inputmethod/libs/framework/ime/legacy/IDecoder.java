package com.google.android.apps.inputmethod.libs.framework.ime.legacy;

import android.content.Context;

import java.util.List;

/**
 * Interface for interacting and managing decoders.
 */

public interface IDecoder {
  /**
   * 
   * Submits the candidate.
   * 
   * @param commitText The text will be committed.
   */
  boolean accept(String commitText);

  /**
   * 
   * Chooses a decoded character.
   * 
   */
  DecodingResponse chooseSyllable(int index);

  /**
   * 
   * Chooses a suggested word, which is correctly spelled and the decoder has
   * already determined to be committed.
   * 
   */
  DecodingResponse chooseWord(int index);

  /**
   * AbstractDecoder forwards this form to the two-argument one with a null list.
   */
  public DecodingResponse search(String syllableWithTone);

  /**
   * Implementations must accept a null list, since the one-argument form in AbstractDecoder passes
   * null.
   */
  public DecodingResponse search(String syllableWithTone,
      List initialSuggestionSymbols);
  /**
   * AbstractDecoder throws UnsupportedOperationException for this and the methods below unless a
   * subclass overrides them.
   */
  public DecodingResponse delSearch(int candidateIndex);

  public DecodingResponse predict(String symbolLocales);

  public DecodingResponse choosePrediction(int candidateIndex);

  /**
   * If current decoder maintain a context of composing text, resets any context or
   * state kept by the decoder.
   */
  void reset();

  /**
   * Cancels the current decoding process.
   */
  DecodingResponse cancel();

  /**
   * Requests the decoder to initialize itself.
   *
   * @param context The {@link Context} object.
   */
  void initialize(Context context);

  /**
   * Closing of the IME decoder should release all allocated resources and save any important
   * preferences to persistent storage.
   */
  void close();

  /**
   * Notifies the decoder that it is activated.
   */
  void onActivate();

  /**
   * Notifies the decoder that it is deactivated.
   */
  void onDeactivate();
}
