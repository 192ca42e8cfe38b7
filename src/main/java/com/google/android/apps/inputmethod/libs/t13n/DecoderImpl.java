/*
 * Turns a request into a response by decoding each source segment's text with one native call on
 * the held decoder handle, then wrapping each returned string as a candidate, keeping the native
 * order.
 */
package com.google.android.apps.inputmethod.libs.t13n;

/**
 * Java wrapper for a native decoder.
 */
public class DecoderImpl implements Decoder {

  // The native decoder object.
  private final long mNativeDecoder;

  // Returns the candidate texts for one source text, best first.
  private static native String[] nativeDecode(long decoder, String source);

  public DecoderImpl(long decoder) {
    mNativeDecoder = decoder;
  }

  @Override
  public DecodeResponse decode(DecodeRequest request) {
    DecodeResponse$CandidateList[] candidateList =
        new DecodeResponse$CandidateList[request.sourceSegments.length];
    // For example, two segments whose native calls return three texts and one text give lists of
    // lengths 3 and 1; an empty segment array gives an empty response.
    for (int i = 0; i < candidateList.length; ++i) {
      String[] texts = nativeDecode(mNativeDecoder, request.sourceSegments[i].text);
      DecodeResponse$DecodeCandidate[] candidates = new DecodeResponse$DecodeCandidate[texts.length];
      for (int j = 0; j < texts.length; ++j) {
        candidates[j] = new DecodeResponse$DecodeCandidate(texts[j]);
      }
      candidateList[i] = new DecodeResponse$CandidateList(candidates);
    }
    return new DecodeResponse(candidateList);
  }
}
