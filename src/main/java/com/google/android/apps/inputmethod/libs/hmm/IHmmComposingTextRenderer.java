/*
 * Declares a renderer that is fed one segment at a time. startSegment gets the segment's type and
 * targeted flag and answers with flags that choose which of the segment, its tokens and its input
 * units are appended next. The info classes carry the engine's strings and flags for each of
 * those. The built text and its length are read afterwards through getComposingText and
 * getComposingTextLength.
 */
package com.google.android.apps.inputmethod.libs.hmm;

/**
 * Builds a text from the segments, tokens and input units of an HMM composition, which
 * {@link IHmmEngineWrapper#getComposingText} walks in order.
 */
public interface IHmmComposingTextRenderer {

  /** What the engine tells about a segment: a run of input converted, or to convert, together. */
  class SegmentInfo {
    public String convertedString;
    public int tokenCount;
    public int firstTokenLanguage;
    public int lastTokenLanguage;
    public boolean isConverted;
    public boolean isTargeted;
    public boolean isTokenFullyMatched;
  }

  /** What the engine tells about a token: a word of a segment. */
  class TokenInfo {
    public String string;
    public String confidentString;
    public String normalizedString;
    public int language;
    public boolean isConfident;
    public boolean isSelected;
    public boolean isTargeted;
    public InputType inputType;
  }

  /** What the engine tells about an input unit: one key's input. */
  class InputUnitInfo {
    public String string;
    public String confidentString;
    public boolean isConfident;
  }

  void reset();

  /**
   * Starts a segment of the given type (0 converted, 1 convertible, 2 not convertible); returns
   * the flags of what to render: 1 the segment, 2 its tokens, 4 its input units.
   */
  int startSegment(int segmentType, boolean isTargeted);

  /**
   * Gets the segment's info when startSegment's flags hold 1; flags of 6, that is 2 plus 4, skip
   * it and ask for its tokens and input units instead.
   */
  void appendSegment(SegmentInfo segmentInfo);

  void appendToken(TokenInfo tokenInfo);

  void appendInputUnit(InputUnitInfo inputUnitInfo);

  void appendTokenSeparator();

  CharSequence getComposingText();

  int getComposingTextLength();
}
