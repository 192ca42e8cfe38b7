/*
 * Walks the engine's current candidate list by index and turns each entry into a Candidate built
 * with one shared builder. When a delegate is set, next() reads the candidate's tokens, asks the
 * delegate for a content description and converted text, and, if the delegate supplies a reading
 * renderer, builds reading text from the token strings and languages. The index only moves
 * forward, and reset() sets it back to 0 so the same iterator can walk a new candidate list.
 */
package com.google.android.apps.inputmethod.libs.hmm;

import com.google.android.apps.inputmethod.libs.framework.core.Candidate;

import java.util.BitSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator of candidates from HmmEngine.
 * This iterator can be reused by calling reset() method.
 */
public class HmmEngineCandidateIterator implements Iterator<Candidate> {

  public final HmmEngineInterface mHmmEngineInterface;
  /**
   * Bit i set marks data source i as a user dictionary; it is indexed by the engine's primary data
   * source of a candidate.
   */
  public final BitSet mUserDictionaryIndices;
  public final IHmmEngineWrapperDelegate mHmmEngineWrapperDelegate;

  /**
   * Reset and refilled on every next() call instead of creating a new builder per candidate.
   */
  public final Candidate.Builder mBuilder = new Candidate.Builder();

  /**
   * Position of the next candidate to return; next() advances it and reset() sets it to 0.
   */
  public int mCurrentIndex;

  public HmmEngineCandidateIterator(
      HmmEngineInterface engine,
      BitSet userDictionaryIndices,
      IHmmEngineWrapperDelegate delegate) {
    mHmmEngineInterface = engine;
    mUserDictionaryIndices = userDictionaryIndices;
    mHmmEngineWrapperDelegate = delegate;
  }

  @Override
  public boolean hasNext() {
    // The count is read from the engine on every call, so it reflects the engine's count at that
    // moment.
    return (mCurrentIndex < mHmmEngineInterface.getCandidateCount());
  }

  @Override
  public Candidate next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    String value = mHmmEngineInterface.getCandidateString(mCurrentIndex);
    CharSequence composingText = null;
    String contentDescription = value;
    // Without a delegate, the text and the content description are both the raw string and the
    // reading text stays null.
    if (mHmmEngineWrapperDelegate != null) {
      int numTokens = mHmmEngineInterface.getCandidateTokenCount(mCurrentIndex);
      int[] tokenLanguages = new int[numTokens];
      String[] tokenStrings = new String[numTokens];
      IHmmComposingTextRenderer composingTextRenderer =
          mHmmEngineWrapperDelegate.getCandidateReadingTextRenderer();
      for (int i = 0; i < numTokens; i++) {
        long token = mHmmEngineInterface.getCandidateToken(mCurrentIndex, i);
        tokenStrings[i] = mHmmEngineInterface.getTokenNormalizedString(token);
        // Languages are only read when a renderer exists, because only getReadingText uses them;
        // otherwise the entries stay 0.
        if (composingTextRenderer != null) {
          tokenLanguages[i] = mHmmEngineInterface.getTokenLanguage(token);
        }
      }
      contentDescription = mHmmEngineWrapperDelegate.generateCandidateContentDescription(
          contentDescription, tokenStrings);
      // Conversion happens after the content description is made, so the description is built from
      // the unconverted string.
      value = mHmmEngineWrapperDelegate.convertText(value);
      if (composingTextRenderer != null) {
        composingText = getReadingText(composingTextRenderer, tokenStrings, tokenLanguages);
      }
    }

    int primarySourceInCandidate =
        mHmmEngineInterface.getCandidatePrimaryDataSource(mCurrentIndex);
    // A candidate counts as from the user dictionary only if its primary source is non-negative,
    // is marked in the bit set and is its only source; a negative source or a mixed-source
    // candidate gives false.
    boolean isUserDictionary = primarySourceInCandidate >= 0
        && mUserDictionaryIndices.get(primarySourceInCandidate)
        && mHmmEngineInterface.isCandidateFromSingleDataSource(mCurrentIndex);

    Candidate.Builder builder = mBuilder.reset();
    builder.text = value;
    builder.readingText = composingText;
    builder.contentDescription = contentDescription;
    builder.isFromUserDictionary = isUserDictionary;
    // Post-increment: the first call after reset() gets position 0 and leaves the index at 1.
    builder.position = mCurrentIndex++;
    return builder.build();
  }

  /* Returns reading text of a candidate. */
  private CharSequence getReadingText(
      IHmmComposingTextRenderer renderer, String[] words, int[] languages) {
    // One TokenInfo is created lazily and reused; appendToken receives the same object with its
    // fields overwritten for each word.
    IHmmComposingTextRenderer.TokenInfo wordToken = null;
    int numWords = words.length;
    // Clears the previous candidate's state so its tokens don't carry into this reading text.
    renderer.reset();
    // Tokens are appended only when the segment start reports flag 2.
    if ((renderer.startSegment(1, false) & 2) != 0) {
      for (int i = 0; i < numWords; ++i) {
        if (wordToken == null) {
          wordToken = new IHmmComposingTextRenderer.TokenInfo();
        }
        wordToken.string = words[i];
        wordToken.confidentString = words[i];
        wordToken.normalizedString = words[i];
        wordToken.language = languages[i];
        wordToken.isConfident = true;
        renderer.appendToken(wordToken);
      }
    }
    // If the flag was not set, this is the renderer's text with no tokens appended.
    return renderer.getComposingText();
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }

  public void reset() {
    mCurrentIndex = 0;
  }
}
