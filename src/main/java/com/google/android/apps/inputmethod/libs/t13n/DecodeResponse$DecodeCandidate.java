/*
 * Holds one candidate text, wrapped one per string of the native decode result.
 */
package com.google.android.apps.inputmethod.libs.t13n;

/**
 * One transliteration of a source segment.
 */
public class DecodeResponse$DecodeCandidate {

  public final String transliterationText;

  public DecodeResponse$DecodeCandidate(String transliterationText) {
    this.transliterationText = transliterationText;
  }
}
