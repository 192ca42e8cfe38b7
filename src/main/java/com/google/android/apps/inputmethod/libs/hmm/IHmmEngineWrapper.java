/*
 * Declares what an HMM IME drives its engine through. Key data, touch data and native bulk-input
 * handles go in through the input methods. The composition comes back through a renderer, and
 * candidates, token candidates and predictions are read, highlighted, selected, unselected or
 * deleted against it. Edits are reported to the delegate given to setDelegate. When the engine's
 * answers contradict the state kept here, HmmEngineInternalException is the unchecked error for
 * it.
 */
package com.google.android.apps.inputmethod.libs.hmm;

import com.google.android.apps.inputmethod.libs.framework.core.Candidate;
import com.google.android.apps.inputmethod.libs.framework.core.IUserMetrics;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.hmm.IHmmComposingTextRenderer.TokenInfo;
import com.google.inputmethod.keyboard.decoder.nano.KeyboardData$KeyboardLayout;
import com.google.inputmethod.keyboard.decoder.nano.Touch$TouchData;

import java.util.Iterator;
import java.util.List;

/**
 * What an HMM IME asks of its engine: the input it feeds, the composition and candidates it
 * reads, and the selections it makes, kept in step with the engine's state.
 */
public interface IHmmEngineWrapper {

  /** How strongly the input is split at a vertex. */
  enum SeparatorLevel {
    NO_SEPARATOR, SEGMENT_SEPARATOR, TOKEN_SEPARATOR
  }

  void close();

  void refreshData();

  void reset();

  int getInputLength();

  int getInputEndIndex();

  boolean isComposing();

  int getNumberOfCandidateSelections();

  int getNumberOfTokenCandidateSelections();

  int getLastSelectedCandidateIndex();

  boolean isAllInputConverted(boolean exactSegment);

  boolean isAllInputBulkInput();

  boolean isLastInputBulkInput();

  /**
   * Drives the given renderer through the composition segment by segment, in the order its
   * startSegment and append calls lay out, and answers with the text it builds.
   */
  ComposingText getComposingText(IHmmComposingTextRenderer renderer);

  String getLastUnconvertedUnit();

  String getComposingSourceText();

  String getConvertedComposingText();

  IUserMetrics.TapType[] getComposingTokenTypes();

  int[] getComposingTokenLanguages();

  String getTextBeforeCursor();

  void setTextBeforeCursor(String value, boolean needSeparator);

  void setTextBeforeCursorNeedSeparator(boolean needSeparator);

  boolean input(KeyData[] keyData, float[] scores, int type);

  boolean input(KeyData[] keyData, float[] scores, int type, boolean resetBulkInputRange);

  boolean bulkInputTouchData(Touch$TouchData touchData);

  boolean setKeyboardLayout(KeyboardData$KeyboardLayout layout);

  boolean bulkInputWithNativePointer(long nativePointer, BulkInputOperation op);

  boolean inputTokenSeparator();

  List<Candidate> getTokenCandidates();

  void selectTokenCandidate(Candidate candidate);

  boolean unselectTokenCandidate();

  Iterator<Candidate> createCandidateIterator();

  boolean isCandidateHighlighted(Candidate candidate);

  void highlightCandidate(Candidate candidate);

  void selectCandidate(Candidate candidate);

  void deleteCandidate(Candidate candidate);

  void selectHighlightedCandidate();

  boolean unselectCandidate();

  boolean deleteLastInput(boolean unconvert);

  int getLastTokenStartIndexFromComposing();

  List<Candidate> getPredictions();

  String[] getCandidateNormalizedTokens(Candidate candidate);

  void addUserDictionaryDataId(String dataId);

  /**
   * The delegate converts candidate strings for display, builds content descriptions, may give a
   * reading-text renderer or null, and gets edit notices coded 1 input, 2 separator, 3 candidate
   * selection, 4 token selection.
   */
  void setDelegate(IHmmEngineWrapperDelegate delegate);

  String getCandidateOriginalText(Candidate candidate);

  boolean isCandidateListEnabled();

  void setCandidateListEnabled(boolean enabled);

  boolean isTokenCandidateListEnabled();

  void setTokenCandidateListEnabled(boolean enabled);

  int selectAllTokens();

  int selectTokensByRange(int startVertexIndex, int endVertexIndex);

  boolean deleteLastToken();

  boolean isAutoCompletionCandidate(Candidate candidate);

  boolean isConfidentTokenPathCandidate(Candidate candidate);

  int getNumberOfCandidates();

  int addInputEdge(int vstart, int vend, KeyData keyData, InputType type);

  boolean bulkInputWithHandwritingLatticeNativePointer(
      long nativePointer, BulkInputOperation op, int[] fencePostArray);

  boolean isValidCandidate(Candidate candidate);

  boolean isValidTokenCandidate(Candidate candidate);

  /**
   * Fills the caller's list with TokenInfo records, the renderer's token shape, for the candidate
   * at the given index.
   */
  void fillCandidateTokens(int candidateIndex, List<TokenInfo> infoList);
}
