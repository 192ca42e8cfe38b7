/*
 * Holds one segment's source text, which DecoderImpl passes to native decoding as the whole input
 * for that segment.
 */
package com.google.android.apps.inputmethod.libs.t13n;

/**
 * One piece of Roman text to transliterate.
 */
public class DecodeRequest$SourceSegment {

  public final String text;

  /**
   * The engine stand-in reads the text only, not the flag or the context lengths around it.
   */
  public DecodeRequest$SourceSegment(String text, boolean flag, int leftContextLength,
      int rightContextLength) {
    this.text = text;
  }
}
