/*
 * Wraps a lattice decoding engine and keeps the composing state around it that the engine does not
 * hold itself. Each input path (key data, touch data, native bulk input, handwriting lattices,
 * single edges) first appends the text before the cursor, except the handwriting and edge paths,
 * which skip this step. It then calls the engine, runs update() to recompute the composing flag
 * and refill token candidates and candidates, and tells the delegate where the edit started. Two
 * stacks record the selected token ranges and the converted segment ranges. Selection, unselection
 * and deletion push and pop these stacks so they stay in step with the engine. Vertices below
 * mTextBeforeCursorEndIndex hold context text, and every composing query skips them.
 */
package com.google.android.apps.inputmethod.libs.hmm;

import android.text.TextUtils;
import android.util.TimingLogger;

import com.google.android.apps.inputmethod.libs.framework.core.Candidate;
import com.google.android.apps.inputmethod.libs.framework.core.IMetrics;
import com.google.android.apps.inputmethod.libs.framework.core.IMetricsTimer;
import com.google.android.apps.inputmethod.libs.framework.core.IUserMetrics.TapType;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.hmm.IHmmComposingTextRenderer.InputUnitInfo;
import com.google.android.apps.inputmethod.libs.hmm.IHmmComposingTextRenderer.SegmentInfo;
import com.google.android.apps.inputmethod.libs.hmm.IHmmComposingTextRenderer.TokenInfo;
import com.google.inputmethod.keyboard.decoder.nano.KeyboardData$KeyboardLayout;
import com.google.inputmethod.keyboard.decoder.nano.Touch$TouchData;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import unnamed.DebugFlags;
import unnamed.Logger;
import unnamed.MetricsFactory;
import unnamed.LongArrays;
import unnamed.BitmapUtils;

/**
 * The Hmm Wrapper implementation. It wraps the raw engine and maintains some
 * additional information for convenience.
 */
public class HmmEngineWrapper implements IHmmEngineWrapper {

  /**
   * Upper bound on the predictions that getPredictions builds; if the engine reports 80 prediction
   * candidates, only indices 0 to 49 are turned into Candidate objects.
   */
  public static final int MAX_PREDICTION_COUNT = 50;
  public static final float DEFAULT_SCORE = 0f;
  /**
   * Shared result of getComposingText when nothing is composing: empty text, length 0, marked
   * confident.
   */
  public static final ComposingText EMPTY_COMPOSING_TEXT = new ComposingText("", 0, true);
  public static final TapType[] EMPTY_TOKEN_TYPES = new TapType[0];
  public static final int[] EMPTY_TOKEN_LANGUAGES = new int[0];

  /**
   * Suggested add-on range for a NEW bulk input, or for any bulk input when no earlier bulk range
   * is recorded.
   */
  public static final Range MAX_END_RANGE = new Range(32767, 32767);

  // Special marker range for a bulk input that did not succeed.
  public static final Range INVALID_RANGE = new Range(-1, -1);

  /**
   * An engine result equal to this range is treated as a failed bulk input, the same as
   * INVALID_RANGE or null, in both native bulk input paths.
   */
  public static final Range OUT_OF_VERTEX_RANGE = new Range(0, 0);

  /**
   * The single engine that every query and edit goes through; close() closes it after resetting
   * the wrapper.
   */
  public final HmmEngineInterface mHmmEngine;
  /**
   * Optional; when null, edit notifications are skipped, content descriptions fall back to the raw
   * text, and prediction text is used unconverted.
   */
  public IHmmEngineWrapperDelegate mDelegate;

  /**
   * Range returned by the last successful native or handwriting bulk input. It is cleared by key
   * input (unless the caller asks to keep it), touch bulk input, edge input, deletion and reset.
   * Non-NEW bulk inputs use its start, and bulk input filtering uses it to decide whether a
   * selection falls inside the bulk input.
   */
  public Range mLastBulkInputRange;

  // Whether the text before the cursor has already been appended to the
  // engine.
  public boolean mTextBeforeCursorAppended;

  // If true, the target range of the engine is already set to the data append
  // for text before cursor.
  public boolean mTextBeforeCursorRangeSelected;

  /**
   * Context string that is appended to the engine, one code point at a time, before the first
   * input of a composition; while it is null, getPredictions returns an empty list.
   */
  public String mTextBeforeCursor;
  /**
   * When set, a segment separator is placed after the appended context so that it stays apart from
   * the user's input.
   */
  public boolean mTextBeforeCursorNeedSeparator;
  /**
   * End vertex of the appended context, recorded once its range has been selected, and 0 before
   * that. For example, with context "ab" the decoding range ends at 2; after the user types "c" it
   * ends at 3, so getInputLength returns 1.
   */
  public int mTextBeforeCursorEndIndex;

  /**
   * The highlighted candidate index reported by the engine when the candidate
   * list was last filled; -1 if there is none.
   */
  public int mInitialHighlightedCandidateIndex = -1;

  /**
   * This is the result of last highlight during engine's candidate life span.
   * One engine candidates may have multiple highlight on different candidate,
   * this is to store the last result of the highlight.
   */
  public int mHighlightedCandidateIndex = -1;

  /**
   * Gates every candidate operation; when false, candidate methods throw or return null and
   * updateCandidates leaves the engine list untouched.
   */
  public boolean mCandidateListEnabled = true;
  public boolean mTokenCandidateListEnabled = true;
  /**
   * Recomputed by update() after each edit from the engine's decoding range, so it reflects input
   * beyond the context, not simply a non-empty engine.
   */
  public volatile boolean mIsComposing = false;

  // This list stores what Token range is selected so far, since there maybe
  // multiple selection, thus the latest range is always the last one of this
  // list. This list is used by different APIs to judge/judgement on current
  // state.
  public final ArrayList<Range> mSelectedTokenRangeHistory = new ArrayList<Range>();

  // This list stores what Segment range is converted so far, the whole
  // editing, typing, selection, and delete are all dependent on the status of
  // this list and token ranges.
  public final ArrayList<Range> mConvertedSegmentRangeHistory = new ArrayList<Range>();

  // Used to store token candidates data.
  public ArrayList<Candidate> mTokenCandidates;

  // Data ids of the user dictionaries; their engine data source indices are
  // passed to the candidate iterator.
  public final List<String> mUserDictionaryDataIds = new LinkedList<String>();
  /**
   * Engine data source indices of the registered user dictionaries. These are handed to each
   * candidate iterator and rebuilt by refreshData because indices can change when the engine data
   * is refreshed.
   */
  public final BitSet mUserDictionaryIndices = new BitSet();

  // Used to record the vertex index of the last selection made on the engine.
  // Only used by bulk input filtering.
  public int mLastSelectedVertexIndex = -1;

  // Reuse the same builder to avoid repeated allocation in this class.
  public final Candidate.Builder mCandidateBuilder = new Candidate.Builder();

  // Used to record last selected recommamdation candidate's index.
  public int mLastSelectedCandidateIndex = -1;

  /*
   * This is another reusable object since input of single char is frequent.
   */
  public final ScoredInput[] mSingleScoredInputArray = new ScoredInput[1];

  @SuppressWarnings("javadoc")
  public HmmEngineWrapper(final HmmEngineInterface hmmEngine) {
    mHmmEngine = hmmEngine;
  }

  @Override
  public void close() {
    // Resetting first clears the wrapper's stacks and flags along with the engine state before the
    // engine is closed.
    reset();
    mHmmEngine.close();
  }

  @Override
  public void refreshData() {
    mHmmEngine.refreshData();
    // Indices are cleared and recomputed from the stored ids because refreshed data may place a
    // dictionary at a new index; ids the engine no longer knows are dropped by
    // setUserDictionaryIndex.
    mUserDictionaryIndices.clear();
    for (String dataId : mUserDictionaryDataIds) {
      setUserDictionaryIndex(dataId);
    }
  }

  @Override
  public void reset() {
    // The context string and its separator flag survive a reset, but the appended and selected
    // flags are cleared, so the context is appended again on the next input or prediction request.
    mHmmEngine.reset();

    mHighlightedCandidateIndex = -1;
    mInitialHighlightedCandidateIndex = -1;
    mTextBeforeCursorAppended = false;
    mTextBeforeCursorRangeSelected = false;
    mTextBeforeCursorEndIndex = 0;
    mIsComposing = false;
    mLastBulkInputRange = null;
    mSelectedTokenRangeHistory.clear();
    mTokenCandidates = null;
    mConvertedSegmentRangeHistory.clear();
    mLastSelectedVertexIndex = -1;
    mLastSelectedCandidateIndex = -1;
  }

  @Override
  public int getInputLength() {
    // Counts only vertices after the context; with context ending at 5 and decoding range ending
    // at 12, the input length is 7.
    return mIsComposing ? mHmmEngine.getDecodingRange().endVertexIndex - mTextBeforeCursorEndIndex
        : 0;
  }

  @Override
  public int getInputEndIndex() {
    // When idle, this returns the context end, so edits report the position right after the
    // context as their start.
    return mIsComposing ? mHmmEngine.getDecodingRange().endVertexIndex : mTextBeforeCursorEndIndex;
  }

  /**
   * Falls back to the context end when nothing is converted, so ranges derived from it never reach
   * into the context.
   */
  private int getConvertedEndIndex() {
    return mConvertedSegmentRangeHistory.isEmpty() ? mTextBeforeCursorEndIndex
        : last(mConvertedSegmentRangeHistory).endVertexIndex;
  }

  private int getSelectedTokensEndIndex() {
    return mSelectedTokenRangeHistory.isEmpty() ? mTextBeforeCursorEndIndex
        : last(mSelectedTokenRangeHistory).endVertexIndex;
  }

  /**
   * Throws IndexOutOfBoundsException on an empty list, so callers check for emptiness or rely on
   * an engine state that implies an entry.
   */
  private static <T> T last(ArrayList<T> list) {
    return list.get(list.size() - 1);
  }

  private static <T> T removeLast(ArrayList<T> list) {
    return list.remove(list.size() - 1);
  }

  @Override
  public boolean isComposing() {
    return mIsComposing;
  }

  @Override
  public int getNumberOfCandidateSelections() {
    return mConvertedSegmentRangeHistory.size();
  }

  @Override
  public int getNumberOfTokenCandidateSelections() {
    return mSelectedTokenRangeHistory.size();
  }

  @Override
  public int getLastSelectedCandidateIndex() {
    return mLastSelectedCandidateIndex;
  }

  @Override
  public boolean isAllInputConverted(boolean exactSegment) {
    // Converted input that reaches the input end means everything is converted. Otherwise segments
    // are checked from the last one backwards, and the first convertible segment decides. With
    // exactSegment false, an unconvertible last segment gives false at once. With exactSegment
    // true, unconvertible segments are skipped, and finding no convertible segment at all gives
    // true.
    if (getConvertedEndIndex() < getInputEndIndex()) {
      for (int i = mHmmEngine.getSegmentCount() - 1; i >= 0; --i) {
        long segment = mHmmEngine.getSegment(i);
        if (mHmmEngine.isSegmentConvertible(segment)) {
          return mHmmEngine.isSegmentConverted(segment);
        }
        if (!exactSegment) {
          return false;
        }
      }
      return exactSegment;
    }
    return true;
  }

  @Override
  public boolean isAllInputBulkInput() {
    // True only while composing and when every token of every non-context segment came from bulk
    // input; composing with only context segments also yields true.
    boolean input = false;
    if (isComposing()) {
      input = true;
      for (int i = 0, segmentCount = mHmmEngine.getSegmentCount(); i < segmentCount; ++i) {
        long segment = mHmmEngine.getSegment(i);
        if (mHmmEngine.getSegmentRange(segment).startVertexIndex < mTextBeforeCursorEndIndex) {
          continue;
        }
        for (int j = 0, tokenCount = mHmmEngine.getSegmentTokenCount(segment); j < tokenCount; ++j) {
          long token = mHmmEngine.getSegmentToken(segment, j);
          if (mHmmEngine.getTokenInputType(token) != InputType.SOURCE_TOKEN) {
            return false;
          }
        }
      }
    }
    return input;
  }

  @Override
  public boolean isLastInputBulkInput() {
    // Only the last token of the last segment is inspected; it is bulk input when its type is
    // SOURCE_TOKEN.
    if (isComposing()) {
      int segmentCount = mHmmEngine.getSegmentCount();
      if (segmentCount != 0) {
        long segment = mHmmEngine.getSegment(segmentCount - 1);  // Get the last segment.
        int tokenCount = mHmmEngine.getSegmentTokenCount(segment);
        if (tokenCount != 0) {
          long token = mHmmEngine.getSegmentToken(segment, tokenCount - 1);  // Get the last token.
          if (mHmmEngine.getTokenInputType(token) == InputType.SOURCE_TOKEN) {
            return true;
          }
        }
      }
    }
    return false;
  }

  @Override
  public ComposingText getComposingText(IHmmComposingTextRenderer r) {
    // The renderer is reset even when idle so that it never keeps output from an earlier call.
    r.reset();
    if (!isComposing()) {
      return EMPTY_COMPOSING_TEXT;
    }

    // Stays true only while every rendered token is confident; input units and segment-only
    // rendering do not affect it.
    boolean composingTextConfident = true;
    // Tracks whether the most recently visited segment rendered tokens or input units; only then
    // is a trailing separator at the input end rendered.
    boolean separatorAppended = false;

    for (int i = 0, segmentCount = mHmmEngine.getSegmentCount(); i < segmentCount; ++i) {
      long segment = mHmmEngine.getSegment(i);
      // Segments starting inside the context are never rendered, which keeps the appended text
      // before the cursor out of the composing text.
      if (mHmmEngine.getSegmentRange(segment).startVertexIndex < mTextBeforeCursorEndIndex) {
        continue;
      }

      int segmentType = getSegmentType(mHmmEngine, segment);
      boolean segmentTargeted = mHmmEngine.isSegmentTargeted(segment);
      int renderFlag = r.startSegment(segmentType, segmentTargeted);
      // A render flag of 0 means nothing is rendered for this segment.
      if (renderFlag == 0) {
        separatorAppended = false;
        continue;
      }

      int tokenCount = mHmmEngine.getSegmentTokenCount(segment);
      if (tokenCount == 0) {
        // Each rendered segment needs at least one token, because fillSegmentInfo reads the
        // languages of its first and last tokens.
        throw new HmmEngineInternalException("tokenCount is 0");
      }

      // Segment and token info are limited to converted and convertible segments; an unconvertible
      // segment with render flag 7 still renders its input units, because bit 4 ignores the
      // segment type.
      boolean renderSegmentInfo = shouldProvideSegmentInfo(renderFlag, segmentType);
      if (renderSegmentInfo) {
        SegmentInfo segmentInfo = new SegmentInfo();
        fillSegmentInfo(mHmmEngine, segment, segmentType,
            segmentTargeted, tokenCount, segmentInfo);
        r.appendSegment(segmentInfo);
      }

      boolean renderTokenInfo = shouldProvideTokenInfo(renderFlag, segmentType);
      // Bit 4 of the render flag requests input unit information.
      boolean renderInputUnitInfo = (renderFlag & 4) != 0;
      separatorAppended = renderTokenInfo || renderInputUnitInfo;
      if (!renderTokenInfo && !renderInputUnitInfo) {
        continue;
      }

      for (int j = 0; j < tokenCount; ++j) {
        long token = mHmmEngine.getSegmentToken(segment, j);
        // A separator that starts at a token's first vertex is rendered before that token's text
        // and before its input units.
        if (hasTokenSeparator(mHmmEngine.getTokenRange(token).startVertexIndex)) {
          r.appendTokenSeparator();
        }

        if (renderTokenInfo) {
          TokenInfo tokenInfo = new TokenInfo();
          fillTokenInfo(mHmmEngine, token, segmentTargeted, tokenInfo);
          composingTextConfident = composingTextConfident && tokenInfo.isConfident;
          r.appendToken(tokenInfo);
        }

        if (renderInputUnitInfo) {
          for (int k = 0, inputUnitCount = mHmmEngine.getTokenInputUnitCount(token);
              k < inputUnitCount;
              ++k) {
            long inputUnit = mHmmEngine.getTokenInputUnit(token, k);
            // If it is not the very first input, check the separator before it.
            // We need to do this explicitly, since there is no corresponding
            // token for this input unit.
            if (k > 0 && hasTokenSeparator(mHmmEngine.getInputUnitRange(inputUnit).startVertexIndex)) {
              r.appendTokenSeparator();
            }

            InputUnitInfo inputUnitInfo = new InputUnitInfo();
            fillInputUnitInfo(mHmmEngine, inputUnit, inputUnitInfo);
            r.appendInputUnit(inputUnitInfo);
          }
        }
      }
    }

    // Render the separator at the end of the input, if there is one.
    if (separatorAppended && hasTokenSeparator(getInputEndIndex())) {
      r.appendTokenSeparator();
    }

    CharSequence composingText = r.getComposingText();
    // The composing text's full length is passed alongside the text itself.
    return new ComposingText(composingText, composingText.length(), composingTextConfident);
  }

  // 0: converted, 1: convertible, 2: unconvertible.
  private static int getSegmentType(HmmEngineInterface engine, long segment) {
    // Converted takes precedence over convertible, so a converted segment is always type 0
    // whatever isSegmentConvertible reports.
    return engine.isSegmentConverted(segment) ? 0
        : engine.isSegmentConvertible(segment) ? 1
        : 2;
  }

  private static boolean shouldProvideSegmentInfo(int renderFlag, int segmentType) {
    // Requires render flag bit 1 and a segment of type 0 or 1.
    return (renderFlag & 1) != 0
        && segmentType != 2;
  }

  private static boolean shouldProvideTokenInfo(int renderFlag, int segmentType) {
    // Requires render flag bit 2 and a segment of type 0 or 1.
    return (renderFlag & 2) != 0
        && segmentType != 2;
  }

  private static void fillSegmentInfo(HmmEngineInterface engine, long segment, int segmentType,
      boolean isTargeted, int tokenCount, SegmentInfo out) {
    // out.tokenCount is read again from the engine, while the last-token lookup uses the caller's
    // tokenCount, which getComposingText reads from the same engine state.
    out.convertedString = engine.getSegmentConvertedString(segment);
    out.tokenCount = engine.getSegmentTokenCount(segment);
    out.firstTokenLanguage = engine.getTokenLanguage(engine.getSegmentToken(segment, 0));
    out.lastTokenLanguage = engine.getTokenLanguage(engine.getSegmentToken(
        segment, tokenCount - 1));
    out.isConverted = segmentType == 0;
    out.isTargeted = isTargeted;
    out.isTokenFullyMatched = engine.isSegmentTokenFullyMatched(segment);
  }

  private static void fillTokenInfo(
      HmmEngineInterface engine, long token, boolean isTargeted, TokenInfo out) {
    // The separate confident string is requested only for a non-confident token; a confident token
    // reuses its own string.
    boolean confident = engine.isTokenConfident(token);
    out.string = engine.getTokenString(token);
    out.confidentString = confident ? out.string : engine.getTokenConfidentString(token);
    out.normalizedString = engine.getTokenNormalizedString(token);
    out.language = engine.getTokenLanguage(token);
    out.isConfident = confident;
    out.isSelected = engine.isTokenSelected(token);
    out.isTargeted = isTargeted;
    out.inputType = engine.getTokenInputType(token);
  }

  private static void fillInputUnitInfo(
      HmmEngineInterface engine, long inputUnit, InputUnitInfo out) {
    // Same rule as for tokens: the confident string is fetched only when the input unit is not
    // confident.
    boolean confident = engine.isInputUnitConfident(inputUnit);
    out.string = engine.getInputUnitString(inputUnit);
    out.confidentString = confident ? out.string : engine.getInputUnitConfidentString(inputUnit);
    out.isConfident = confident;
  }

  @Override
  public String getLastUnconvertedUnit() {
    // Returns the string of the last input unit of the last token in the last segment, and null
    // when idle, when there are no segments, when that segment is converted, or when it has no
    // tokens or input units.
    if (isComposing()) {
      int segmentCount = mHmmEngine.getSegmentCount();
      if (segmentCount != 0) {
        long segment = mHmmEngine.getSegment(segmentCount - 1);  // Get the last segment.

        // A converted last segment has no unconverted unit.
        if (!mHmmEngine.isSegmentConverted(segment)) {
          int tokenCount = mHmmEngine.getSegmentTokenCount(segment);
          if (tokenCount > 0) {
            long token = mHmmEngine.getSegmentToken(segment, tokenCount - 1);
            int inputUnitCount = mHmmEngine.getTokenInputUnitCount(token);

            if (inputUnitCount > 0) {
              long inputUnit = mHmmEngine.getTokenInputUnit(token, inputUnitCount - 1);
              return mHmmEngine.getInputUnitString(inputUnit);
            }
          }
        }
      }
    }

    return null;
  }

  @Override
  public String getComposingSourceText() {
    // Concatenates the raw token strings of all non-context segments, giving the typed source text
    // without conversion.
    if (!isComposing()) {
      return "";
    }

    StringBuilder sb = new StringBuilder();
    for (int i = 0, segmentCount = mHmmEngine.getSegmentCount(); i < segmentCount; ++i) {
      long segment = mHmmEngine.getSegment(i);
      if (mHmmEngine.getSegmentRange(segment).startVertexIndex < mTextBeforeCursorEndIndex) {
        continue;
      }

      for (int j = 0, tokenCount = mHmmEngine.getSegmentTokenCount(segment); j < tokenCount; ++j) {
        long token = mHmmEngine.getSegmentToken(segment, j);
        sb.append(mHmmEngine.getTokenString(token));
      }
    }
    return sb.toString();
  }

  @Override
  public String getConvertedComposingText() {
    if (!isComposing()) {
      return "";
    }
    StringBuilder sb = new StringBuilder();
    for (int i = 0, segmentCount = mHmmEngine.getSegmentCount(); i < segmentCount; ++i) {
      long segment = mHmmEngine.getSegment(i);
      if (mHmmEngine.getSegmentRange(segment).startVertexIndex < mTextBeforeCursorEndIndex) {
        continue;
      }
      sb.append(mHmmEngine.getSegmentConvertedString(segment));
    }
    return sb.toString();
  }

  @Override
  public TapType[] getComposingTokenTypes() {
    if (!isComposing()) {
      return EMPTY_TOKEN_TYPES;
    }

    List<TapType> list = new ArrayList<TapType>();
    for (int i = 0, segmentCount = mHmmEngine.getSegmentCount(); i < segmentCount; ++i) {
      long segment = mHmmEngine.getSegment(i);
      if (mHmmEngine.getSegmentRange(segment).startVertexIndex < mTextBeforeCursorEndIndex) {
        continue;
      }

      for (int j = 0, tokenCount = mHmmEngine.getSegmentTokenCount(segment); j < tokenCount; ++j) {
        long token = mHmmEngine.getSegmentToken(segment, j);
        if (mHmmEngine.getTokenInputType(token) == InputType.SOURCE_TOKEN) {
          list.add(TapType.GESTURE);
        } else if (!mHmmEngine.isTokenConfident(token)) {
          list.add(TapType.TAPPING_CORRECTED);
        } else {
          list.add(TapType.TAPPING);
        }
      }
    }

    return list.toArray(new TapType[list.size()]);
  }

  @Override
  public int[] getComposingTokenLanguages() {
    // Token languages come out in the same order as getComposingTokenTypes, so the two arrays line
    // up index by index.
    if (!isComposing()) {
      return EMPTY_TOKEN_LANGUAGES;
    }

    List<Integer> list = new ArrayList<Integer>();
    for (int i = 0, segmentCount = mHmmEngine.getSegmentCount(); i < segmentCount; ++i) {
      long segment = mHmmEngine.getSegment(i);
      if (mHmmEngine.getSegmentRange(segment).startVertexIndex < mTextBeforeCursorEndIndex) {
        continue;
      }

      for (int j = 0, tokenCount = mHmmEngine.getSegmentTokenCount(segment); j < tokenCount; ++j) {
        long token = mHmmEngine.getSegmentToken(segment, j);
        list.add(mHmmEngine.getTokenLanguage(token));
      }
    }

    return BitmapUtils.toArray(list);
  }

  @Override
  public String getTextBeforeCursor() {
    return mTextBeforeCursor;
  }

  @Override
  public void setTextBeforeCursor(String value, boolean needSeparator) {
    // Only stores the values; the engine is not touched until the next input or prediction request
    // appends the context.
    mTextBeforeCursor = value;
    mTextBeforeCursorNeedSeparator = needSeparator;
  }

  @Override
  public void setTextBeforeCursorNeedSeparator(boolean needSeparator) {
    mTextBeforeCursorNeedSeparator = needSeparator;
  }

  private void selectRangeForTextBeforeCursorIfNecessary() {
    // Runs once per composition, after the context is appended. It targets the whole decoding
    // range, which at that point holds only the context. An empty range counts as selected and
    // records end 0. A failed selection resets everything, so the next input starts without
    // context.
    if (mTextBeforeCursorAppended && !mTextBeforeCursorRangeSelected) {
      // Set the target range to be full range of the decoding range, since
      // all text before the cursor will be temporarily appended to engine,
      // thus will be used as needed.
      Range decodingRange = mHmmEngine.getDecodingRange();
      if (decodingRange.isEmpty() || mHmmEngine.selectRange(decodingRange)) {
        mTextBeforeCursorRangeSelected = true;
        mTextBeforeCursorEndIndex = decodingRange.endVertexIndex;
      } else {
        reset();
      }
    }
  }

  private void update() {
    // The composing flag must be updated first because both candidate refreshes check isComposing,
    // and token candidates come before candidates to keep this fixed refresh order.
    mIsComposing = hasUserInputInEngine();
    updateTokenCandidates();
    updateCandidates();
  }

  @Override
  public boolean input(KeyData[] keyData, float[] scores, int type) {
    return input(keyData, scores, type, true /* resetBulkInputRange */);
  }

  @Override
  public boolean input(KeyData[] keyData, float[] scores, int type, boolean resetBulkInputRange) {
    // Every key needs a matching score; empty or mismatched arrays are rejected before any engine
    // state changes.
    if (keyData == null || scores == null || keyData.length == 0 || keyData.length != scores.length) {
      throw new IllegalArgumentException();
    }

    final TimingLogger timerLogger = DebugFlags.TIMING_LOG ? Logger.createTimingLogger(
        HmmEngineWrapper.class.getSimpleName()) : null;

    final IMetricsTimer timer = getMetrics().startTimer(1);

    // The context is appended and its range selected before the user input, so the new input lands
    // after the context and the context end index is known before update() runs.
    checkNeedAppendTextBeforeCursor();

    selectRangeForTextBeforeCursorIfNecessary();

    ScoredInput[] list = new ScoredInput[keyData.length];
    for (int i = 0; i < keyData.length; i++) {
      list[i] = new ScoredInput(keyData[i].data.toString(), scores[i]);
    }

    // Captured before appending so that the delegate receives the vertex where this input began.
    int previousEndIndex = getInputEndIndex();
    if (DebugFlags.TIMING_LOG) {
      timerLogger.addSplit("append-start");
    }
    // A positive result means the keys were appended; on zero or less, nothing is updated and the
    // method returns false.
    int r = mHmmEngine.append(list, InputType.SOURCE_INPUT_UNIT);
    timer.stop();
    if (DebugFlags.TIMING_LOG) {
      timerLogger.addSplit("append-end");
    }
    if (r > 0) {
      // Passing false keeps the previous bulk range, so a following non-NEW bulk input still
      // starts from the earlier bulk start.
      if (resetBulkInputRange) {
        mLastBulkInputRange = null;
      }
      update();
      if (mDelegate != null) {
        mDelegate.onEditOperation(1, previousEndIndex);
      }
    }
    if (DebugFlags.TIMING_LOG) {
      timerLogger.addSplit("update");
      timerLogger.dumpToLog();
    }
    return r > 0;
  }

  @Override
  public boolean bulkInputTouchData(Touch$TouchData touchData) {
    checkNeedAppendTextBeforeCursor();
    selectRangeForTextBeforeCursorIfNecessary();

    int previousEndIndex = getInputEndIndex();
    // Touch data is sent with INVALID_RANGE as the add-on range, and success is judged by an end
    // vertex above 0. Unlike the native pointer path, this path clears the bulk range instead of
    // recording one.
    int lastVertex = mHmmEngine.bulkInputTouchData(touchData, INVALID_RANGE).endVertexIndex;
    if (lastVertex > 0) {
      mLastBulkInputRange = null;
      update();
      if (mDelegate != null) {
        mDelegate.onEditOperation(1, previousEndIndex);
      }
    }
    return lastVertex > 0;
  }

  @Override
  public boolean setKeyboardLayout(KeyboardData$KeyboardLayout layout) {
    return mHmmEngine.setKeyboardLayout(layout);
  }

  @Override
  public boolean bulkInputWithNativePointer(long nativePointer, BulkInputOperation op) {
    // Success records the returned range as the last bulk range before update() runs, and the
    // delegate receives the range start rather than the old input end.
    final IMetricsTimer timer = getMetrics().startTimer(2);
    Range range = bulkInputWithNativePointerImpl(nativePointer, op);
    if (range != null) {
      mLastBulkInputRange = range;
      update();
      if (mDelegate != null) {
        mDelegate.onEditOperation(1, range.startVertexIndex);
      }
    }
    timer.stop();
    return range != null;
  }

  private Range bulkInputWithNativePointerImpl(long nativePointer, BulkInputOperation op) {
    // A zero pointer or a missing operation is rejected before any engine call or context append.
    if (op == null || nativePointer == 0) {
        throw new IllegalArgumentException("Invalid bulk input operation.");
    }

    checkNeedAppendTextBeforeCursor();
    selectRangeForTextBeforeCursorIfNecessary();

    // Different Bulk Input operations will have different add-on ranges.
    Range suggestedAddOnRange = (op == BulkInputOperation.NEW) ? MAX_END_RANGE
        : (mLastBulkInputRange == null ?
           MAX_END_RANGE :
           new Range(mLastBulkInputRange.startVertexIndex, 32767));

    // Dump of the source token sequence, only used for debug logging.
    String touchedString = DebugFlags.DEBUG_LOG ?
        mHmmEngine.dumpSourceTokenSequenceVectorPointer(nativePointer) : null;
    final TimingLogger timerLogger = DebugFlags.TIMING_LOG ? Logger.createTimingLogger(
        HmmEngineWrapper.class.getSimpleName()) : null;
    if (DebugFlags.TIMING_LOG) {
      timerLogger.addSplit("bulkInput-start");
    }
    Range validRange = mHmmEngine.bulkInputWithNativePointer(nativePointer, suggestedAddOnRange);
    if (DebugFlags.TIMING_LOG) {
      timerLogger.addSplit("bulkInput-end");
    }
    // Null, INVALID_RANGE and OUT_OF_VERTEX_RANGE all count as failure, and the method then
    // returns null; it never changes mLastBulkInputRange itself.
    boolean result = validRange != null
        && !INVALID_RANGE.equals(validRange)
        && !OUT_OF_VERTEX_RANGE.equals(validRange);
    if (DebugFlags.TIMING_LOG) {
      timerLogger.addSplit("update");
      timerLogger.dumpToLog();
    }
    if (DebugFlags.DEBUG_LOG) {
      if (!result) {
        Logger.logError(
            "BulkInput failed: operation: %s, ret: %s, lastRange: %s, input: %s",
            new Object[] {
                op.toString(),
                validRange != null ? validRange.toString() : "null",
                mLastBulkInputRange != null ? mLastBulkInputRange.toString() : "empty",
                touchedString
            });
      }
    }
    return result ? validRange : null;
  }

  @Override
  public boolean inputTokenSeparator() {
    // When idle, this resets and returns false. When a separator already sits at the input end, it
    // returns false. Otherwise it sets a token separator at the input end and reports an edit at
    // that position.
    int index = getInputEndIndex();
    if (!isComposing() || hasTokenSeparator(index)) {
      if (!isComposing()) {
        reset();
      }
    } else if (mHmmEngine.setSeparator(index, SeparatorLevel.TOKEN_SEPARATOR)) {
      update();
      if (mDelegate != null) {
        mDelegate.onEditOperation(2, index);
      }
      return true;
    }
    return false;
  }

  @Override
  public List<Candidate> getTokenCandidates() {
    // Returns null while token candidates are disabled, even if a list was built earlier.
    return mTokenCandidateListEnabled ? mTokenCandidates : null;
  }

  private Range getFillTokenCandidateListRange() {
    // Token candidates start after both the latest conversion and the latest token selection; with
    // converted end 4, selected end 6 and input end 9, the range is (6, 9).
    int startVertexIndex = Math.max(getConvertedEndIndex(), getSelectedTokensEndIndex());
    return new Range(startVertexIndex, getInputEndIndex());
  }

  private void updateTokenCandidates() {
    // Cleared first, so the list stays null when disabled, when idle, when the range is empty or
    // when the engine fill fails.
    mTokenCandidates = null;
    if (mTokenCandidateListEnabled && isComposing()) {
      Range r = getFillTokenCandidateListRange();
      if (!r.isEmpty() && mHmmEngine.fillTokenCandidateList(r)) {
        int count = mHmmEngine.getTokenCandidateCount();
        BitmapUtils.checkNonnegative(count, "initialArraySize");
        mTokenCandidates = new ArrayList<Candidate>(count);
        for (int i = 0; i < count; ++i) {
          String value = mHmmEngine.getTokenCandidateString(i);
          // The shared builder is reset for each candidate, and data carries the engine index that
          // selectTokenCandidate and isValidTokenCandidate read back.
          Candidate.Builder builder = mCandidateBuilder.reset();
          builder.readingText = value;
          builder.description =
              mDelegate != null ? mDelegate.generateReadingTextCandidateContentDescription(value) : value;
          builder.type = Candidate.Type.READING_TEXT;
          builder.data = i;
          mTokenCandidates.add(builder.build());
        }
      }
    }
  }

  @Override
  public void selectTokenCandidate(Candidate candidate) {
    if (mTokenCandidateListEnabled) {
      if (candidate == null || !(candidate.data instanceof Integer)) {
        throw new IllegalArgumentException();
      }
      int index = (int) (Integer) candidate.data;
      // The range is read before selecting and is pushed onto the history only when the engine
      // accepts the selection. A rejected selection throws only in strict mode; otherwise it is
      // ignored.
      Range r = mHmmEngine.getTokenCandidateRange(index);
      if (!mHmmEngine.selectTokenCandidate(index)) {
        if (DebugFlags.STRICT_MODE) {
          throw new HmmEngineInternalException();
        }
      } else {
        mSelectedTokenRangeHistory.add(r);
        filterBulkInputAndUpdate(r);
        if (mDelegate != null) {
          mDelegate.onEditOperation(4, r.startVertexIndex);
        }
      }
    }
  }

  @Override
  public boolean unselectTokenCandidate() {
    // Unselecting is only allowed when there is a selected token and no
    // converted segment ends after its start.
    if (!mSelectedTokenRangeHistory.isEmpty() && getConvertedEndIndex() <= getLastSelectedTokenStartVertex()) {
      // Pops the newest selection only when no conversion ends after its start, so the converted
      // stack never refers to a token being unselected.
      Range r = last(mSelectedTokenRangeHistory);
      removeLast(mSelectedTokenRangeHistory);
      mHmmEngine.unselectTokens(r);
      filterBulkInputAndUpdate(r);
      return true;
    }
    return false;
  }

  private int getLastSelectedTokenStartVertex() {
    return last(mSelectedTokenRangeHistory).startVertexIndex;
  }

  @Override
  public Iterator<Candidate> createCandidateIterator() {
    if (!mCandidateListEnabled) {
      return null;
    } else {
      // After the iterator is built, the engine's highlight is set back to the index found when
      // the list was filled, which also updates mHighlightedCandidateIndex.
      HmmEngineCandidateIterator ret = new HmmEngineCandidateIterator(mHmmEngine,
          mUserDictionaryIndices, mDelegate);
      highlightCandidate(mInitialHighlightedCandidateIndex);
      return ret;
    }
  }

  private Range getFillCandidateListRange() {
    // Candidates cover the unconverted input from the latest conversion end to the input end;
    // context and converted text are excluded.
    return new Range(getConvertedEndIndex(), getInputEndIndex());
  }

  private void updateCandidates() {
    if (mCandidateListEnabled) {
      // Both highlight indices go to -1 before refilling, so an idle wrapper or a failed fill
      // leaves no highlight.
      mInitialHighlightedCandidateIndex = mHighlightedCandidateIndex = -1;
      if (isComposing()) {
        Range r = getFillCandidateListRange();
        if (!r.isEmpty() && mHmmEngine.fillCandidateList(r)) {
          mInitialHighlightedCandidateIndex = mHighlightedCandidateIndex =
              mHmmEngine.getHighlightedCandidate();
        }
      }
    }
  }

  @Override
  public boolean isCandidateHighlighted(Candidate candidate) {
    if (candidate == null || !(candidate.data instanceof Integer) || !mCandidateListEnabled) {
      throw new IllegalArgumentException();
    }
    // A -1 highlight matches no candidate, even one whose data is -1.
    return mHighlightedCandidateIndex != -1
        && (int) (Integer) candidate.data == mHighlightedCandidateIndex;
  }

  private void highlightCandidate(int index) {
    // Skips the engine call when the index is already highlighted; if the engine refuses, the
    // method throws and the stored index stays unchanged.
    if (index != mHighlightedCandidateIndex) {
      if (!mHmmEngine.highlightCandidate(index)) {
        throw new HmmEngineInternalException();
      }
      mHighlightedCandidateIndex = index;
    }
  }

  @Override
  public void highlightCandidate(Candidate candidate) {
    if (candidate == null || !(candidate.data instanceof Integer) || !mCandidateListEnabled) {
      throw new IllegalArgumentException();
    }
    highlightCandidate((int) (Integer) candidate.data);
  }

  @Override
  public void selectCandidate(Candidate candidate) {
    if (candidate == null || !(candidate.data instanceof Integer) || !mCandidateListEnabled) {
      throw new IllegalArgumentException();
    }
    selectCandidateByIndex((int) (Integer) candidate.data);
  }

  private void selectCandidateByIndex(int index) {
    // Only the upper bound is checked here; the range is read before selection and pushed onto the
    // converted stack after the engine accepts it.
    if (index >= mHmmEngine.getCandidateCount()) {
      throw new IllegalArgumentException(String.format("candidate index: %d, which is >= CandidateCount %d", index,
          mHmmEngine.getCandidateCount()));
    }
    Range r = mHmmEngine.getCandidateRange(index);
    if (!mHmmEngine.selectCandidate(index)) {
      throw new HmmEngineInternalException();
    }
    mLastSelectedCandidateIndex = index;
    mConvertedSegmentRangeHistory.add(r);

    // Bulk input is only filtered when the candidate ends after the last
    // selected token.
    if (mSelectedTokenRangeHistory.isEmpty()
        || r.endVertexIndex > last(mSelectedTokenRangeHistory).endVertexIndex) {
      filterBulkInputAndUpdate(r);
    } else {
      update();
    }
    if (mDelegate != null) {
      mDelegate.onEditOperation(3, r.startVertexIndex);
    }
  }

  @Override
  public void deleteCandidate(Candidate candidate) {
    if (candidate == null || !(candidate.data instanceof Integer) || !mCandidateListEnabled) {
      throw new IllegalArgumentException();
    }
    if (!mHmmEngine.deleteCandidate((int) (Integer) candidate.data)) {
      throw new HmmEngineInternalException();
    }
    update();
  }

  @Override
  public void selectHighlightedCandidate() {
    // Does nothing when no candidate is highlighted or the list is disabled.
    if (mHighlightedCandidateIndex != -1
        && mCandidateListEnabled) {
      selectCandidateByIndex(mHighlightedCandidateIndex);
    }
  }

  @Override
  public boolean unselectCandidate() {
    if (mConvertedSegmentRangeHistory.size() > 0 && mCandidateListEnabled) {
      // Pops the newest conversion and unconverts it in the engine, then applies the same
      // filtering rule as selection: filter only when the range ends after the latest selected
      // token.
      Range range = removeLast(mConvertedSegmentRangeHistory);
      mHmmEngine.unconvertSegments(range);
      if (mSelectedTokenRangeHistory.isEmpty()
          || range.endVertexIndex > last(mSelectedTokenRangeHistory).endVertexIndex) {
        filterBulkInputAndUpdate(range);
      } else {
        update();
      }
      return true;
    }
    return false;
  }

  @Override
  public boolean deleteLastInput(boolean unconvert) {
    if (!isComposing()) {
      return false;
    }
    // A trailing token separator is removed as a step of its own, so one call deletes either the
    // separator or the last input, never both.
    if (hasTokenSeparator(getInputEndIndex())) {
      mHmmEngine.setSeparator(getInputEndIndex(), SeparatorLevel.NO_SEPARATOR);
      update();
    } else {
      Range range = getLastInputRangeFromComposing();
      return deleteInputRange(range, unconvert);
    }
    return true;
  }

  /**
   * Walks input units backwards from the end. Gesture and bulk tokens use the whole token range.
   * Trailing empty units are merged into the next non-empty one. For example, with a non-empty
   * unit (4,5) followed by a last empty unit (5,6), the result is (4,6). If every unit is empty,
   * the result is INVALID_RANGE.
   */
  private Range getLastInputRangeFromComposing() {
    boolean inputAtLastPosition = true;
    int lastNonEmptyInputUnitEnd = 0;
    for (int i = mHmmEngine.getSegmentCount() - 1; i >= 0; --i) {
      long segment = mHmmEngine.getSegment(i);
      for (int j = mHmmEngine.getSegmentTokenCount(segment) - 1; j >= 0; --j) {
        long token = mHmmEngine.getSegmentToken(segment, j);
        InputType tokenInputType = mHmmEngine.getTokenInputType(token);
        boolean isGesture = tokenInputType == InputType.SOURCE_TOKEN
            || tokenInputType == InputType.GESTURE_TOKEN;

        for (int k = mHmmEngine.getTokenInputUnitCount(token) - 1; k >= 0; --k) {
          long inputUnit = mHmmEngine.getTokenInputUnit(token, k);
          Range r;
          if (isGesture) {
            r = mHmmEngine.getTokenRange(token);
          } else {
            r = mHmmEngine.getInputUnitRange(inputUnit);
          }
          if (mHmmEngine.isInputUnitEmpty(inputUnit)) {
            if (inputAtLastPosition) {
              inputAtLastPosition = false;
              lastNonEmptyInputUnitEnd = r.endVertexIndex;
            }
          } else {
            if (inputAtLastPosition) {
              return r;
            } else {
              return new Range(r.startVertexIndex, lastNonEmptyInputUnitEnd);
            }
          }
        }
      }
    }
    return INVALID_RANGE;
  }

  private boolean deleteInputRange(Range range, boolean unconvert) {
    if (range.equals(INVALID_RANGE) || range == null) {
      throw new HmmEngineInternalException("Invalid range to delete.");
    }

    // Conversions and then token selections that reach past the deletion start must be undone
    // first. With unconvert false, or when undoing fails, the method logs and returns false
    // without deleting anything.
    while (getConvertedEndIndex() > range.startVertexIndex) {
      if (!unconvert || !unselectCandidate()) {
        Logger.logError("Unable to delete converted segment");
        return false;
      }
    }

    while (getSelectedTokensEndIndex() > range.startVertexIndex) {
      if (!unconvert || !unselectTokenCandidate()) {
        Logger.logError("Unable to delete selected token");
        return false;
      }
    }

    // After deletion the bulk range is dropped, and if only context remains, a full reset makes
    // the next input append the context again.
    mHmmEngine.delete(range);
    mLastBulkInputRange = null;
    update();
    if (!mIsComposing) {
      reset();
    }
    return true;
  }

  @Override
  public int getLastTokenStartIndexFromComposing() {
    int segmentCount = mHmmEngine.getSegmentCount();
    if (segmentCount == 0) {
      throw new IllegalArgumentException();
    }
    long segment = mHmmEngine.getSegment(segmentCount - 1);
    int tokenCount = mHmmEngine.getSegmentTokenCount(segment);
    long token = mHmmEngine.getSegmentToken(segment, tokenCount - 1);
    return mHmmEngine.getTokenRange(token).startVertexIndex;
  }

  private boolean hasUserInputInEngine() {
    Range decodingRange = mHmmEngine.getDecodingRange();
    // Composing means the engine holds vertices beyond the context; context alone, or an empty
    // decoding range, does not count.
    return !decodingRange.isEmpty() && decodingRange.endVertexIndex > mTextBeforeCursorEndIndex;
  }

  @Override
  public List<Candidate> getPredictions() {
    // Predictions are only asked for while idle, and composing at this point is treated as an
    // internal error. The context is appended if needed, but its range is not selected.
    if (isComposing()) {
      throw new HmmEngineInternalException();
    }
    if (mTextBeforeCursor == null) {
      return Collections.emptyList();
    }

    checkNeedAppendTextBeforeCursor();

    final IMetricsTimer timer = getMetrics().startTimer(3);
    List<Candidate> ret = new ArrayList<Candidate>();
    if (mHmmEngine.fillPredictionCandidateList()) {
      int min = Math.min(mHmmEngine.getPredictionCandidateCount(), MAX_PREDICTION_COUNT);
      getMetrics().logMetrics(117);
      for (int i = 0; i < min; ++i) {
        String text = mHmmEngine.getPredictionCandidateString(i);
        String description = text;
        if (mDelegate != null) {
          // The description is generated from the engine text before the delegate's convertText
          // replaces the displayed text.
          description = mDelegate.generateCandidateContentDescription(text, null);
          text = mDelegate.convertText(text);
        }
        Candidate.Builder builder = mCandidateBuilder.reset();
        builder.text = text;
        builder.description = description;
        builder.type = Candidate.Type.PREDICTION;
        builder.data = i;
        ret.add(builder.build());
      }
    }
    timer.stop();
    return ret;
  }

  private boolean hasTokenSeparator(int index) {
    return mHmmEngine.getSeparator(index) == SeparatorLevel.TOKEN_SEPARATOR;
  }

  @Override
  public String[] getCandidateNormalizedTokens(Candidate candidate) {
    if (candidate == null || !(candidate.data instanceof Integer)) {
      throw new IllegalArgumentException();
    }
    int index = (int) (Integer) candidate.data;
    int count = mHmmEngine.getCandidateTokenCount(index);
    if (count <= 0) {
      throw new HmmEngineInternalException();
    }
    String[] ret = new String[count];
    for (int i = 0; i < count; i++) {
      long token = mHmmEngine.getCandidateToken(index, i);
      ret[i] = mHmmEngine.getTokenNormalizedString(token);
    }
    return ret;
  }

  /**
   * It appends the binding text before cursor if necessary.
   */
  private void checkNeedAppendTextBeforeCursor() {
    // Runs once per composition. The flag is set before appending, so an empty context is not
    // retried. A failed append calls reset(), which clears the flag again.
    if (!isComposing() && !mTextBeforeCursorAppended) {
      mTextBeforeCursorAppended = true;
      if (!TextUtils.isEmpty(mTextBeforeCursor)) {
        if (!appendCharacterByCharacterAsTargetToken(mTextBeforeCursor)) {
          reset();
        } else {
          // The segment separator is set at vertex index 32767, the same index used for the token
          // separator set just before.
          if (mTextBeforeCursorNeedSeparator) {
            mHmmEngine.setSeparator(
                32767, SeparatorLevel.SEGMENT_SEPARATOR);
          }
        }
      }
    }
  }

  private boolean appendCharacterByCharacterAsTargetToken(String text) {
    // Steps by code point, so a supplementary character, which occupies two chars, is appended as
    // one target token, not as two halves.
    for (int i = 0; i < text.length();
         i += Character.charCount(text.codePointAt(i))) {
      mSingleScoredInputArray[0] = new ScoredInput(
          text.substring(i, i + Character.charCount(text.codePointAt(i))),
          DEFAULT_SCORE);
      if (mHmmEngine.append(mSingleScoredInputArray, InputType.TARGET_TOKEN) <= 0) {
        return false;
      }
    }
    // A token separator follows the appended context so that the first typed key starts a new
    // token.
    mHmmEngine.setSeparator(
          32767, SeparatorLevel.TOKEN_SEPARATOR);
    return true;
  }

  @Override
  public void addUserDictionaryDataId(String dataId) {
    // The id is kept so that refreshData can look up its index again after a data refresh.
    mUserDictionaryDataIds.add(dataId);
    setUserDictionaryIndex(dataId);
  }

  @Override
  public void setDelegate(IHmmEngineWrapperDelegate delegate) {
    mDelegate = delegate;
  }

  @Override
  public String getCandidateOriginalText(Candidate candidate) {
    if (candidate == null || !(candidate.data instanceof Integer)) {
      throw new IllegalArgumentException();
    }
    return mHmmEngine.getCandidateString((int) (Integer) candidate.data);
  }

  protected IMetrics getMetrics() {
    return MetricsFactory.get();
  }

  /**
   * When a selection change ends inside the last bulk range, the delegate rebuilds bulk input from
   * the selected token strings. The text after the last selected vertex is deleted and rerun as a
   * NEW bulk input. The old bulk start is kept together with the new end. update() runs in every
   * case.
   */
  private void filterBulkInputAndUpdate(Range r) {
    if (isSelectedRangeValidForBulkInputFiltering(r)) {
      long pointer = getFilteredBulkInputForSelectedTokens();
      if (pointer != 0) {
        mHmmEngine.delete(new Range(
            mLastSelectedVertexIndex, 32767));
        // The inner call also runs the context append checks, which do nothing here because the
        // wrapper is composing.
        Range ret = bulkInputWithNativePointerImpl(pointer, BulkInputOperation.NEW);
        if (ret == null) {
          throw new HmmEngineInternalException("Failed to filter bulk input");
        } else {
          // Reset last bulk input range based on what the engine returned.
          mLastBulkInputRange = new Range(mLastBulkInputRange.startVertexIndex, ret.endVertexIndex);
        }
      }
    }
    update();
  }


  private boolean isSelectedRangeValidForBulkInputFiltering(Range r) {
    // The end must lie strictly inside the bulk range: with bulk (2,10), a selection ending at 6
    // qualifies, but one ending at 10 or at 2 does not.
    return mIsComposing && mLastBulkInputRange != null
        && r.endVertexIndex > mLastBulkInputRange.startVertexIndex
        && r.endVertexIndex < mLastBulkInputRange.endVertexIndex;
  }

  private long getFilteredBulkInputForSelectedTokens()  {
    LinkedList<String> tokens = new LinkedList<String>();
    int idx = getSelectedTokensForBulkInputFiltering(tokens);
    // Returns 0 when the vertex after the selected tokens has not moved since the last filtering,
    // so the same selection is not filtered twice.
    if (idx == mLastSelectedVertexIndex) {
      return 0;
    }
    String[] selectedTokens = tokens.toArray(new String[tokens.size()]);
    mLastSelectedVertexIndex = idx;
    return mDelegate.getFilteredBulkInput(selectedTokens);
  }

  /**
   * Scans tokens from the end backwards. Starting at the rightmost token that is converted or
   * selected, it collects token strings, prepended so they stay in order, until a token starts
   * before the bulk start. It returns that rightmost token's end vertex, or the bulk start when
   * none qualifies.
   */
  private int getSelectedTokensForBulkInputFiltering(LinkedList<String> tokens) {
    boolean start = false;
    int index = mLastBulkInputRange.startVertexIndex;
    for (int i = mHmmEngine.getSegmentCount() - 1; i >= 0; --i) {
      long segment = mHmmEngine.getSegment(i);
      int count = mHmmEngine.getSegmentTokenCount(segment);
      boolean converted = mHmmEngine.isSegmentConverted(segment);
      for (int j = count - 1; j >= 0; --j) {
        long token = mHmmEngine.getSegmentToken(segment, j);
        Range r = mHmmEngine.getTokenRange(token);
        if (r.startVertexIndex < mLastBulkInputRange.startVertexIndex) {
          return index;
        }
        if (!start && (converted || mHmmEngine.isTokenSelected(token))) {
          start = true;
          index = r.endVertexIndex;
        }
        if (start) {
          tokens.addFirst(mHmmEngine.getTokenString(token));
        }
      }
    }
    return index;
  }

  @Override
  public boolean isCandidateListEnabled() {
    return mCandidateListEnabled;
  }

  @Override
  public void setCandidateListEnabled(boolean enabled) {
    // Setting the flag refills or clears the highlight state right away, so it agrees with the new
    // setting.
    mCandidateListEnabled = enabled;
    updateCandidates();
  }

  @Override
  public boolean isTokenCandidateListEnabled() {
    return mTokenCandidateListEnabled;
  }

  @Override
  public void setTokenCandidateListEnabled(boolean enabled) {
    mTokenCandidateListEnabled = enabled;
    updateTokenCandidates();
  }

  @Override
  public int selectAllTokens() {
    // Vertex 0 is raised to the context end inside selectTokensByRange, so context tokens are
    // never selected.
    return selectTokensByRange(0, 32767);
  }

  @Override
  public int selectTokensByRange(int startVertexIndex, int endVertexIndex) {
    final TimingLogger timerLogger =
        DebugFlags.TIMING_LOG ? Logger.createTimingLogger(HmmEngineWrapper.class.getSimpleName()) : null;
    if (DebugFlags.TIMING_LOG) {
      timerLogger.addSplit("selectTokensByRange-start");
    }
    int oldCount = mSelectedTokenRangeHistory.size();
    List<Long> tokens = new ArrayList<Long>();
    for (int i = 0, segmentCount = mHmmEngine.getSegmentCount(); i < segmentCount; ++i) {
      long segment = mHmmEngine.getSegment(i);
      Range r = mHmmEngine.getSegmentRange(segment);
      // Segments that end before the effective start are skipped, and the loop stops at the first
      // segment that starts at or after the end.
      if (r.endVertexIndex <= Math.max(startVertexIndex, mTextBeforeCursorEndIndex)) {
        continue;
      }
      if (r.startVertexIndex >= endVertexIndex) {
        break;
      }
      for (int j = 0, tokenCount = mHmmEngine.getSegmentTokenCount(segment); j < tokenCount; ++j) {
        long token = mHmmEngine.getSegmentToken(segment, j);
        r = mHmmEngine.getTokenRange(token);
        // Only tokens fully inside the range are taken; already selected tokens are not pushed
        // again.
        if (r.startVertexIndex < Math.max(startVertexIndex, mTextBeforeCursorEndIndex)) {
          continue;
        }
        if (r.endVertexIndex > endVertexIndex) {
          break;
        }
        if (!mHmmEngine.isTokenSelected(token)) {
          mSelectedTokenRangeHistory.add(r);
          tokens.add(Long.valueOf(token));
        }
      }
    }

    // Ranges are pushed before the engine call; afterwards only the first ret new ranges are kept.
    // For example, if 3 ranges were pushed and the engine selects 2, the third is removed.
    int ret = mHmmEngine.selectTokens(LongArrays.toArray(tokens));
    if (DebugFlags.TIMING_LOG) {
      timerLogger.addSplit("selectTokensByRange-end");
    }
    int newCount = mSelectedTokenRangeHistory.size();
    int selectedEnd = oldCount + ret;
    // Drop the ranges of tokens that the engine did not select.
    if (selectedEnd < newCount) {
      for (int i = newCount - 1; i >= selectedEnd; --i) {
        mSelectedTokenRangeHistory.remove(i);
      }
    }

    update();
    if (mDelegate != null) {
      // The delegate receives one selection edit per kept range, in history order.
      for (; oldCount < selectedEnd; ++oldCount) {
        mDelegate.onEditOperation(4,
            mSelectedTokenRangeHistory.get(oldCount).startVertexIndex);
      }
    }
    if (DebugFlags.TIMING_LOG) {
      timerLogger.addSplit("update");
      timerLogger.dumpToLog();
    }
    return ret;
  }

  @Override
  public boolean deleteLastToken() {
    if (!isComposing()) {
      return false;
    }

    // Takes the last token of the last segment. If it is selected, it must be the newest history
    // entry, which is popped before deleting without unconverting.
    long segment = mHmmEngine.getSegment(mHmmEngine.getSegmentCount() - 1);
    long token = mHmmEngine.getSegmentToken(segment, mHmmEngine.getSegmentTokenCount(segment) - 1);
    Range r = mHmmEngine.getTokenRange(token);

    if (mHmmEngine.isTokenSelected(token)) {
      if (!last(mSelectedTokenRangeHistory).equals(r)) {
        throw new HmmEngineInternalException();
      }
      removeLast(mSelectedTokenRangeHistory);
    }
    return deleteInputRange(r, false /* unconvert */);
  }

  @Override
  public boolean isAutoCompletionCandidate(Candidate candidate) {
    if (!mCandidateListEnabled) {
      throw new IllegalArgumentException("mCandidateListEnabled is false");
    }
    if (!(candidate.data instanceof Integer)) {
      throw new IllegalArgumentException("candidate.data is not an Integer");
    }
    CandidateType t = mHmmEngine.getCandidateType((Integer) candidate.data);
    // Both engine auto-completion candidate types count as auto-completion here.
    return t == CandidateType.AUTO_COMPLETION_CANDIDATE ||
        t == CandidateType.VIERBI_AUTO_COMPLETION_CANDIDATE;
  }

  @Override
  public boolean isConfidentTokenPathCandidate(Candidate candidate) {
    if (!mCandidateListEnabled) {
      throw new IllegalArgumentException("mCandidateListEnabled is false");
    }
    if (!(candidate.data instanceof Integer)) {
      throw new IllegalArgumentException("candidate.data is not an Integer");
    }
    CandidateType t = mHmmEngine.getCandidateType((Integer) candidate.data);
    return t == CandidateType.CONFIDENT_TOKEN_PATH_CANDIDATE;
  }

  @Override
  public int getNumberOfCandidates() {
    return mHmmEngine.getCandidateCount();
  }

  @Override
  public int addInputEdge(int vstart, int vend, KeyData keyData, InputType type) {
    final TimingLogger timerLogger =
        DebugFlags.TIMING_LOG ? Logger.createTimingLogger(HmmEngineWrapper.class.getSimpleName()) : null;
    if (DebugFlags.TIMING_LOG) {
      timerLogger.addSplit("addInputEdge-start");
    }
    int index = getInputEndIndex();
    // keyData.data is cast to Character, so edge input accepts only single-character key data; the
    // input end is captured first for the delegate.
    int ret = mHmmEngine.addInputEdge(
        vstart, vend, new ScoredInput(((Character) keyData.data).toString(), DEFAULT_SCORE), type);
    if (DebugFlags.TIMING_LOG) {
      timerLogger.addSplit("addInputEdge-end");
      timerLogger.dumpToLog();
    }
    if (ret > 0) {
      mLastBulkInputRange = null;
      update();
      if (mDelegate != null) {
        mDelegate.onEditOperation(1, index);
      }
    }
    return ret;
  }

  /*
   * Bulk input of a handwriting lattice. Unlike bulkInputWithNativePointer,
   * this does not append the text before the cursor first.
   */
  @Override
  public boolean bulkInputWithHandwritingLatticeNativePointer(
      long nativePointer, BulkInputOperation op, int[] fencePostArray) {
    if (op == null || nativePointer == 0) {
      throw new IllegalArgumentException("Invalid bulk input operation.");
    }

    // Unlike the native pointer path, the context is neither appended nor selected before this
    // bulk input; the add-on range follows the same NEW or last-bulk-start rule.
    Range suggestedAddOnRange = (op == BulkInputOperation.NEW) ? MAX_END_RANGE
        : (mLastBulkInputRange == null ?
           MAX_END_RANGE :
           new Range(mLastBulkInputRange.startVertexIndex, 32767));

    IMetricsTimer timer = getMetrics().startTimer(5);
    Range validRange = mHmmEngine.bulkInputWithHandwritingLatticeNativePointer(
        nativePointer, suggestedAddOnRange, fencePostArray);
    timer.stop();
    if (validRange == null
        || INVALID_RANGE.equals(validRange)
        || OUT_OF_VERTEX_RANGE.equals(validRange)) {
      return false;
    } else {
      mLastBulkInputRange = validRange;
      update();
      if (mDelegate != null) {
        mDelegate.onEditOperation(1, validRange.startVertexIndex);
      }
      return true;
    }
  }

  private void setUserDictionaryIndex(String dataId) {
    // A negative index means the engine does not know the id, and it is left out of the set.
    int index = mHmmEngine.getDataSourceIndex(dataId);
    if (index >= 0) {
      mUserDictionaryIndices.set(index);
    }
  }

  @Override
  public boolean isValidCandidate(Candidate candidate) {
    // Only recommendation candidates whose index is inside the engine's current candidate count
    // are valid.
    return candidate.type == Candidate.Type.RECOMMENDATION &&
        isValidCandidate(candidate, mHmmEngine.getCandidateCount());
  }

  @Override
  public boolean isValidTokenCandidate(Candidate candidate) {
    return candidate.type == Candidate.Type.READING_TEXT &&
        isValidCandidate(candidate, mHmmEngine.getTokenCandidateCount());
  }

  /**
   * Checks whether candidate is valid.
   *
   * @param candidate Candidate for check
   * @param candidateCount maximal number of available candidate index
   */
  private boolean isValidCandidate(Candidate candidate, int candidateCount) {
    // The main candidate list flag also gates token candidate validity, since both checks share
    // this method.
    if (mCandidateListEnabled && candidate != null && candidate.data instanceof Integer) {
      int candidateIndex = (int) (Integer) candidate.data;
      return candidateIndex >= 0 && candidateIndex < candidateCount;
    }
    return false;
  }

  @Override
  public void fillCandidateTokens(int candidateIndex, List<TokenInfo> infoList) {
    // The list is cleared first and each token is filled as not targeted, in the candidate's token
    // order.
    infoList.clear();
    int tokenCount = mHmmEngine.getCandidateTokenCount(candidateIndex);
    for (int i = 0; i < tokenCount; i++) {
      TokenInfo info = new TokenInfo();
      fillTokenInfo(mHmmEngine,
          mHmmEngine.getCandidateToken(candidateIndex, i),
          false,
          info);
      infoList.add(info);
    }
  }

}
