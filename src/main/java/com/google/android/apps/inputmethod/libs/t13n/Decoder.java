package com.google.android.apps.inputmethod.libs.t13n;

/**
 * A transliteration decoder, made and released by {@link DecoderFactory}.
 */
public interface Decoder {

  /**
   * Transliterates each source segment of the request into a list of candidates, best first.
   */
  DecodeResponse decode(DecodeRequest request);
}
