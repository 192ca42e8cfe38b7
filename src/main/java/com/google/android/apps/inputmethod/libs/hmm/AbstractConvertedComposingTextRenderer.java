/*
 * Collects the pieces of composing text in parallel lists as a renderer is fed segments and
 * tokens, then joins the segments into the composing text. appendToken adds one entry to each of
 * three token lists. appendSegment stores the converted segment text and the number of tokens
 * appended so far, which later locates the tokens on either side of each segment boundary. The
 * separator between two segments comes from the subclass, based on the languages of those
 * neighbouring tokens. reset empties every list and restores the fully-matched flag.
 */
package com.google.android.apps.inputmethod.libs.hmm;

import java.util.ArrayList;

import unnamed.BitmapUtils;

/**
 * This base implementation maintains a list of composing text pieces.
 */
public abstract class AbstractConvertedComposingTextRenderer extends AbstractComposingTextRenderer {

  public final ArrayList<String> mSegments = new ArrayList<String>();
  /**
   * The token lists share indexes: entry i of the names, languages and input types describes the
   * same token.
   */
  public final ArrayList<String> mNormalizedTokens = new ArrayList<String>();
  public final ArrayList<Integer> mTokenLanguages = new ArrayList<Integer>();
  public final ArrayList<InputType> mTokenInputTypes = new ArrayList<InputType>();
  public final ArrayList<Integer> mTokenIndexes = new ArrayList<Integer>();

  /**
   * Combined with AND across all appended segments. It is true when no segments exist, and once
   * false it stays false until reset.
   */
  public boolean mIsSegmentTokenFullyMatched = true;

  @Override
  public void reset() {
    mSegments.clear();

    mNormalizedTokens.clear();
    mTokenLanguages.clear();
    mTokenIndexes.clear();
    mTokenInputTypes.clear();

    mIsSegmentTokenFullyMatched = true;
  }

  @Override
  public int startSegment(int startTokenPos, boolean isWordContinuation) {
    return startTokenPos == 0 ? 3 : 0;
  }

  @Override
  public void appendSegment(SegmentInfo segmentInfo) {
    mSegments.add(convertSegmentString(segmentInfo.convertedString));
    // Example: if two tokens were appended before this segment, the value recorded is 2.
    mTokenIndexes.add(Integer.valueOf(mNormalizedTokens.size()));
    mIsSegmentTokenFullyMatched &= segmentInfo.isTokenFullyMatched;
  }

  @Override
  public void appendInputUnit(InputUnitInfo inputUnitInfo) {
    // Do nothing by default.
  }

  @Override
  public void appendTokenSeparator() {
    // Do nothing by default.
  }

  @Override
  public void appendToken(TokenInfo tokenInfo) {
    mNormalizedTokens.add(convertTokenString(tokenInfo.normalizedString));
    mTokenLanguages.add(Integer.valueOf(tokenInfo.language));
    mTokenInputTypes.add(tokenInfo.inputType);
  }

  @Override
  public CharSequence getComposingText() {
    StringBuilder b = new StringBuilder();
    int n = mSegments.size();
    for (int i = 0; i < n; i++) {
      if (i > 0) {
        // A separator is only considered between segments, never before the first one.
        maybeInsertSegmentSeparator(i, b);
      }
      b.append(mSegments.get(i));
    }
    return b.toString();
  }

  private void maybeInsertSegmentSeparator(int segmentIndex, StringBuilder builder) {
    // Uses the language of the token just before the boundary (index minus 1) and the token at the
    // boundary. If mTokenIndexes[1] is 2, tokens 1 and 2 are compared, so both must exist when the
    // text is built.
    String separator = getSeparatorBetweenSegments(
        mTokenLanguages.get(mTokenIndexes.get(segmentIndex) - 1),
        mTokenLanguages.get(mTokenIndexes.get(segmentIndex)));

    // A null result means the two segments are joined with no separator.
    if (separator != null) {
      builder.append(separator);
    }
  }

  public abstract String getSeparatorBetweenSegments(
      int leftLanguage, int rightLanguage);

  @Override
  public int getComposingTextLength() {
    // Builds the full text again on every call, separators included.
    return getComposingText().length();
  }

  public ConvertedComposingText getConvertedComposingText() {
    // Takes array snapshots of the token lists, with languages as an int array, together with the
    // joined text and the fully-matched flag.
    return new ConvertedComposingText(getComposingText().toString(),
        mNormalizedTokens.toArray(new String[mNormalizedTokens.size()]),
        BitmapUtils.toIntArray(mTokenLanguages),
        mTokenInputTypes.toArray(new InputType[mTokenInputTypes.size()]),
        mIsSegmentTokenFullyMatched);
  }
}
