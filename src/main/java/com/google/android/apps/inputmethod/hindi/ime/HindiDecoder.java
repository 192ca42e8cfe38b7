/*
 * Wraps the native Hindi transliteration engine behind one process-wide DecoderFactory shared by
 * all instances. init counts its callers and, on the first call only, enrolls eight raw model
 * resources under the "hi-t-m0-ime" tag. close counts down and releases the factory when the count
 * reaches zero. Instances must be built between these calls, because the constructor asks the
 * shared factory for its decoder. decode wraps the input in a single-segment request and turns the
 * engine's first candidate list into Candidate objects.
 */
package com.google.android.apps.inputmethod.hindi.ime;

import android.content.Context;

import com.google.android.apps.inputmethod.hindi.R;
import com.google.android.apps.inputmethod.libs.framework.core.Candidate;
import com.google.android.apps.inputmethod.libs.t13n.DataManager;
import com.google.android.apps.inputmethod.libs.t13n.DecodeRequest;
import com.google.android.apps.inputmethod.libs.t13n.DecodeRequest$Accuracy;
import com.google.android.apps.inputmethod.libs.t13n.DecodeRequest$SourceSegment;
import com.google.android.apps.inputmethod.libs.t13n.DecodeResponse;
import com.google.android.apps.inputmethod.libs.t13n.DecodeResponse$DecodeCandidate;
import com.google.android.apps.inputmethod.libs.t13n.Decoder;
import com.google.android.apps.inputmethod.libs.t13n.DecoderFactory;

import java.util.ArrayList;

/**
 * Wrapper for the Hindi transliteration engine.
 *
 */
public class HindiDecoder {
  /**
   * Number of init calls not yet matched by close; both methods are static synchronized, so the
   * class lock guards it together with decoderFactory.
   */
  private static int referenceCount = 0;
  /**
   * Null until the first init and again after the last close.
   */
  private static DecoderFactory decoderFactory;

  static {
    // Loads the native engine when the class is initialized, so it is already loaded before init
    // or any instance method runs.
    System.loadLibrary("jni_t13n_shared_engine");
  }

  /**
   * Initializes transliteration models. Must be called before using any
   * instance methods.
   */
  public synchronized static void init(Context context) {
    // Counted on every call, even when the models are already loaded, so each init needs its own
    // matching close.
    ++referenceCount;
    if (null == decoderFactory) {
      decoderFactory = DecoderFactory.getInstance();

      // All eight models go under the same tag the constructor later passes to createDecoder, so
      // every decoder built here uses this data.
      DataManager dataManager = decoderFactory.getDataManager();
      dataManager.enrollData("hi-t-m0-ime",
          "t13n.model.word_dictionary",
          context.getResources().openRawResourceFd(R.raw.hi_dictionary));
      dataManager.enrollData("hi-t-m0-ime",
          "t13n.model.lookup_dictionary",
          context.getResources().openRawResourceFd(R.raw.hi_lookups_dictionary));
      dataManager.enrollData("hi-t-m0-ime",
          "t13n.model.segment_mappings",
          context.getResources().openRawResourceFd(R.raw.hi_segment_mappings));
      dataManager.enrollData("hi-t-m0-ime",
          "t13n.model.soundexer",
          context.getResources().openRawResourceFd(R.raw.hi_soundex_rules));
      dataManager.enrollData("hi-t-m0-ime",
          "t13n.model.source_alphabet",
          context.getResources().openRawResourceFd(R.raw.hi_source_alphabet));
      dataManager.enrollData("hi-t-m0-ime",
          "t13n.model.target_alphabet",
          context.getResources().openRawResourceFd(R.raw.hi_target_alphabet));
      dataManager.enrollData("hi-t-m0-ime",
          "t13n.model.loan_words_dictionary",
          context.getResources().openRawResourceFd(R.raw.hi_loan_words_dictionary));
      dataManager.enrollData("hi-t-m0-ime",
          "t13n.model.phonetic_mappings",
          context.getResources().openRawResourceFd(R.raw.hi_phonetic_mappings));
    }
  }

  /**
   * Decrements the reference counter and closes the transliteration models
   * (unless still in use).
   */
  public synchronized static void close() {
    --referenceCount;
    // Example: init twice and close once leaves the count at 1 and the factory kept; the second
    // close brings it to 0, releases it and nulls the field, so the next init enrolls the models
    // again.
    if (0 == referenceCount && null != decoderFactory) {
      DecoderFactory.releaseDecoderFactory();
      decoderFactory = null;
    }
  }

  private final Decoder decoder;
  /**
   * Both context lengths go unchanged into every source segment that decode builds.
   */
  private final int leftContextLength;
  private final int rightContextLength;

  /**
   * Instantiates a decoder. The {@link #init(Context)} method must have been
   * called first.
   */
  public HindiDecoder(DecoderFactory.DecodingMethod method, int leftContextLength,
      int rightContextLength) {
    // If init has not run, or the last close has already run, decoderFactory is null and this line
    // throws NullPointerException.
    decoder = decoderFactory.createDecoder("hi-t-m0-ime", method);
    this.leftContextLength = leftContextLength;
    this.rightContextLength = rightContextLength;
  }

  /**
   * Transliterates a string and returns candidates.
   *
   * @param input Roman string to transliterate.
   * @return A list of Devanagari candidates.
   */
  public ArrayList decode(String input) {
    // Build a request.
    DecodeRequest$SourceSegment[] requestSourceSegments = {
      new DecodeRequest$SourceSegment(input, false, leftContextLength, rightContextLength)
    };
    // The request always holds exactly one segment, uses default accuracy, and keeps its remaining
    // arguments fixed.
    DecodeRequest decodeRequest = new DecodeRequest(requestSourceSegments,
        DecodeRequest$Accuracy.ACCURACY_DEFAULT, "", false, false);

    // Transliterate.
    DecodeResponse response = decoder.decode(decodeRequest);

    // Build a list of candidates.
    ArrayList transliterations = new ArrayList();
    // Only the first entry of candidateList is read, with the engine's order kept; when the engine
    // returns no entries the result is an empty list.
    if (0 < response.candidateList.length) {
      for (DecodeResponse$DecodeCandidate transliteration :
        response.candidateList[0].candidates) {
        // Keeps only the transliterated text, tagging each result as a RECOMMENDATION with an
        // empty second field.
        transliterations.add(new Candidate(transliteration.transliterationText,
            "", Candidate.Type.RECOMMENDATION, null));
      }
    }
    return transliterations;
  }
}
