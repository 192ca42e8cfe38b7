/*
 * Carries the array of source segments; DecoderImpl decodes them one at a time and answers with
 * one candidate list per array index.
 */
package com.google.android.apps.inputmethod.libs.t13n;

/**
 * What to transliterate: the source segments, each decoded on its own.
 */
public class DecodeRequest {

  public final DecodeRequest$SourceSegment[] sourceSegments;

  /**
   * The engine stand-in reads the segments only.
   */
  public DecodeRequest(DecodeRequest$SourceSegment[] sourceSegments,
      DecodeRequest$Accuracy accuracy, String context, boolean option1, boolean option2) {
    this.sourceSegments = sourceSegments;
  }
}
