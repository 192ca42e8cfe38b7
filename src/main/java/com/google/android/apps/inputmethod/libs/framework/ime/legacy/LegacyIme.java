/*
 * Turns key presses into composing text through a decoder, offers word and reading candidates for
 * it, and commits the result to the editor. handle passes each key down a fixed chain of predicate
 * and handler pairs, and the first match decides the outcome. Each decoder call replaces the
 * latest response, rebuilds the candidate iterator, and then either commits a fully determined
 * composition or refreshes the display. The response, the candidate iterator and the highlighted
 * candidate are shared state, and resetComposingState clears all of them together. Prediction and
 * punctuation hooks are turned off here and are left for subclasses to override.
 */
package com.google.android.apps.inputmethod.libs.framework.ime.legacy;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.google.android.apps.inputmethod.libs.framework.core.Candidate;
import com.google.android.apps.inputmethod.libs.framework.core.IUserMetrics;
import com.google.android.apps.inputmethod.libs.framework.core.IUserMetrics.CommitSource;
import com.google.android.apps.inputmethod.libs.framework.core.IUserMetrics.DeleteType;
import com.google.android.apps.inputmethod.libs.framework.core.IUserMetrics.CommitOutcome;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.core.SelectionChangeTracker;
import com.google.android.apps.inputmethod.libs.framework.core.CustomizedKeycode;
import com.google.android.apps.inputmethod.libs.framework.ime.AbstractIme;
import unnamed.Lists;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LegacyIme extends AbstractIme {
  /**
   * Set to null by close; handleDelKey checks for null, but the other decoding paths call it
   * directly.
   */
  protected IDecoder mDecoder;
  /**
   * Null means nothing is being composed; isInComposing and the delete and commit paths depend on
   * this.
   */
  protected DecodingResponse mLastDecodingResponse;
  /**
   * Advanced by requestCandidates, so each page starts where the previous one stopped; it is
   * rebuilt after every decoder call.
   */
  protected Iterator mTextCandidateIterator;
  /**
   * Highlighted default candidate, set by updateImeDelegate; space and finishComposing commit it.
   */
  protected Candidate mCurrentTextCandidate;
  /**
   * Counts word (non-prediction) selections in one composition; it is reported and zeroed when
   * non-empty text is committed, and zeroed when non-empty text is aborted.
   */
  private int candidateSelectionCount;
  /**
   * Lets delete dismiss punctuation candidates when no composition is active.
   */
  private boolean punctuationCandidatesShown;

  @Override
  public boolean handle(KeyData keyData, int keyboardSwitchStateId) {
    // Order matters: custom keys go first, and space only counts as a select key when a candidate
    // is highlighted, otherwise it falls through to decoding or committing.
    if(!isValidKey(keyData, keyboardSwitchStateId)) {
      return false;
    }

    if(handleCustomizedKey(keyData, keyboardSwitchStateId)) {
      return true;
    }

    if(isModifierKey(keyData, keyboardSwitchStateId)) {
      return handleModifierKey(keyData, keyboardSwitchStateId);
    }

    if(isDelKey(keyData, keyboardSwitchStateId)) {
      return handleDelKey(keyData, keyboardSwitchStateId);
    }

    if(isEnterKey(keyData, keyboardSwitchStateId)) {
      return handleEnterKey(keyData, keyboardSwitchStateId);
    }

    if(isReadingTextSeparatorKey(keyData, keyboardSwitchStateId)) {
      return handleReadingTextSeparatorKey(keyData, keyboardSwitchStateId);
    }

    if(isSelectCurrentTextCandidateKey(keyData, keyboardSwitchStateId)) {
      return handleSelectCurrentTextCandidateKey(keyData, keyboardSwitchStateId);
    }

    if(isDpadKey(keyData, keyboardSwitchStateId)) {
      return handleDpadKey(keyData, keyboardSwitchStateId);
    }

    if(isToDecodingKey(keyData, keyboardSwitchStateId)) {
      return handleToDecodingKey(keyData, keyboardSwitchStateId);
    }

    // Keys that match no predicate commit the composition and are reported as not consumed.
    return handleToCommitKey(keyData, keyboardSwitchStateId);
  }

  protected boolean handleCustomizedKey(KeyData keyData, int keyboardSwitchStateId) {
    boolean handled = true;
    switch(keyData.keyCode) {
      // Key that brings up the punctuation candidates.
      case -10021:
        // Ends the current composition first so no pending text is left when the punctuation
        // candidates appear.
        finishComposing();
        // The base showPunctuationCandidates returns false, so the flag is only set by a subclass.
        punctuationCandidatesShown = showPunctuationCandidates();
        break;

      default:
        handled = false;
    }

    return handled;
  }

  protected boolean isModifierKey(KeyData keyData, int keyboardSwitchStateId) {
    return KeyEvent.isModifierKey(keyData.keyCode) ||
        keyData.keyCode == CustomizedKeycode.LOCK_SHIFT ||
        keyData.keyCode == CustomizedKeycode.UNLOCK_SHIFT;
  }

  /**
   * Returning false leaves modifier keys to the caller's default handling.
   */
  protected boolean handleModifierKey(KeyData keyData, int keyboardSwitchStateId) {
    // nothing to do
    return false;
  }

  @Override
  public void finishComposing() {
    // Passing finishInput true makes the selection commit everything that remains, even if the
    // decoder has not fully determined it.
    if(mCurrentTextCandidate != null) {
      selectTextCandidateOnly(mCurrentTextCandidate, true, true);

    } else {
      commitComposing(CommitSource.FINISH_INPUT);
    }
  }

  private boolean commitComposing(CommitSource reason) {
    boolean r = false;
    if(mLastDecodingResponse != null) {
      CharSequence composingText = mLastDecodingResponse.composingText.getComposingStringToCommit();
      // Empty compositions are still committed and reset below, but no metrics are recorded for
      // them.
      if (mUserMetrics != null && composingText.length() > 0) {
        // Don't track empty compositions.
        mUserMetrics.trackCommitText(
            reason,
            mLastDecodingResponse.composingText.text.length(),
            composingText.length());
        mUserMetrics.trackFinishReason(CommitOutcome.COMMITTED);
        if (candidateSelectionCount > 0) {
          mUserMetrics.trackCandidateSelectionTimes(candidateSelectionCount);
          candidateSelectionCount = 0;
        }
      }
      mImeDelegate.commitText(composingText);
      mImeDelegate.setComposingText("");
      // Resetting the decoder makes the next decoding key start a new search.
      mDecoder.reset();
      r = true;
    }

    // Runs even when no response exists, so the flags and candidate views are always cleared.
    resetComposingState();
    return r;
  }

  private void resetComposingState() {
    mLastDecodingResponse = null;
    mTextCandidateIterator = null;
    mCurrentTextCandidate = null;
    punctuationCandidatesShown = false;

    mImeDelegate.textCandidatesUpdated(false);
    mImeDelegate.setReadingTextCandidates(null);
  }

  @Override
  public void abortComposing() {
    // A cancel is only recorded when the raw composing text is non-empty.
    if (mUserMetrics != null && mLastDecodingResponse != null &&
        !TextUtils.isEmpty(mLastDecodingResponse.composingText.text)) {
      mUserMetrics.trackFinishReason(CommitOutcome.CANCELLED);
      candidateSelectionCount = 0;
    }
    mImeDelegate.setComposingText("");
    mDecoder.reset();

    resetComposingState();
  }

  /**
   * Prefers the correction candidate, then the first word candidate, and returns null if
   * wordCandidates is null or empty; the caller must ensure mLastDecodingResponse is non-null.
   */
  private Candidate getDefaultWordCandidate() {
    if(mLastDecodingResponse.wordCandidates != null) {
      Candidate c = mLastDecodingResponse.correctionWordCandidate;
      if(c != null) {
        return c;
      }

      Iterator iter = mLastDecodingResponse.wordCandidates.iterator();
      if(iter.hasNext()) {
        return (Candidate) iter.next();
      }
    }
    return null;
  }

  private int getCandidateIndex(Candidate candidate) {
    // data holds the candidate's decoder index as an Integer; -1 stands for no index, and
    // non-Integer data would throw a ClassCastException.
    return candidate.data != null ? ((Integer) candidate.data).intValue() : -1;
  }

  @Override
  public void selectTextCandidate(Candidate candidate, boolean commit) {
    selectTextCandidateOnly(candidate, commit, false);
  }

  protected void selectTextCandidateOnly(Candidate candidate, boolean commit, boolean finishInput) {
    // Without commit, the candidate is only highlighted and the decoder is not called.
    if (!commit) {
      mCurrentTextCandidate = candidate;

    } else {
      // If there is no response or no Integer index, the composition is committed first, then the
      // candidate's own text, and the metric index is -1.
      if ((mLastDecodingResponse == null) || !(candidate.data instanceof Integer)) {
        commitComposing(CommitSource.SELECT_CANDIDATE);

        if(!TextUtils.isEmpty(candidate.text)) {
          mImeDelegate.commitText(candidate.text);
        }

        if (mUserMetrics != null) {
          mUserMetrics.trackSelectCandidate(
              candidate, IUserMetrics.CandidateSource.TEXT, -1, false /* isAutoCorrection */);
        }

      } else {
        boolean inPredicting = isInPredicting();
        int index = getCandidateIndex(candidate);
        // Worked out before the decoder call, because getDefaultWordCandidate reads the response
        // that the call replaces.
        boolean isAutoCorrection = candidate.equals(getDefaultWordCandidate());
        if(inPredicting) {
          mLastDecodingResponse = mDecoder.choosePrediction((Integer) candidate.data);

        } else {
          mLastDecodingResponse = mDecoder.chooseWord((Integer) candidate.data);
        }
        // Refreshed before the commit or display update, so requestCandidates pages from the new
        // list.
        updateTextCandidatesIterator();
        if (mUserMetrics != null) {
          mUserMetrics.trackSelectCandidate(
              candidate,
              inPredicting ? IUserMetrics.CandidateSource.PREDICT : IUserMetrics.CandidateSource.TEXT,
              index,
              isAutoCorrection);
          if (!inPredicting) {
            // Only word selections are counted, not prediction picks.
            ++candidateSelectionCount;
          }
        }

        // If the decoder returns null, there is no commit and no display update.
        if(mLastDecodingResponse != null) {
          // Example: finishComposing passes finishInput true, so a partly determined composition
          // is committed under FINISH_INPUT.
          if(finishInput || mLastDecodingResponse.composingText.isFullyDetermined()) {
            commitComposing(finishInput
                ? CommitSource.FINISH_INPUT
                : CommitSource.SELECT_CANDIDATE);

            // Prediction follows only a normal selection, never a finish.
            if(isPredictionEnabled() && !finishInput) {
              doPrediction();
            }

          } else {
            updateImeDelegate();
          }
        }

      }
    }
  }

  protected void updateImeDelegate() {
    mCurrentTextCandidate = getDefaultWordCandidate();
    mImeDelegate.setComposingText(mLastDecodingResponse.composingText.getComposingStringToDisplay());
    // Tells the delegate that candidates exist only when the iterator still has at least one item.
    boolean alwaysShowTextCandidates = mTextCandidateIterator != null && mTextCandidateIterator.hasNext();
    mImeDelegate.textCandidatesUpdated(alwaysShowTextCandidates);
    mImeDelegate.setReadingTextCandidates(mLastDecodingResponse.syllableCandidates);
  }

  /**
   * Prediction hooks are off in this class; isInPredicting returning false means the predicting
   * branches depend on a subclass overriding them.
   */
  protected boolean isPredictionEnabled() {
    return false;
  }

  protected boolean isInPredicting() {
    return false;
  }

  protected void doPrediction() {
    ;
  }

  protected boolean isInComposing() {
    return mLastDecodingResponse != null && !isInPredicting();
  }

  @Override
  public void selectReadingTextCandidate(Candidate candidate, boolean commit) {
    // Non-committing reading selections are ignored.
    if(commit) {
      int index = getCandidateIndex(candidate);
      // The returned response is used without a null check.
      mLastDecodingResponse = mDecoder.chooseSyllable((Integer) candidate.data);
      updateTextCandidatesIterator();

      if(mLastDecodingResponse.composingText.isFullyDetermined()) {
        commitComposing(CommitSource.SELECT_CANDIDATE);
      } else {
        updateImeDelegate();
      }
      // Recorded after the commit or display update, with the index taken before the decoder call.
      if (mUserMetrics != null) {
        mUserMetrics.trackSelectCandidate(
            candidate, IUserMetrics.CandidateSource.READING, index, false /* isAutoCorrection */);
      }
    }
  }

  @Override
  public void close() {
    // Drops the composing state and releases the decoder; the delegate's display is left
    // unchanged.
    mLastDecodingResponse = null;
    mTextCandidateIterator = null;
    mCurrentTextCandidate = null;
    mDecoder.close();
    mDecoder = null;
  }

  @Override
  public void onActivate(EditorInfo editorInfo) {
    // Punctuation candidates from an earlier session do not carry over.
    punctuationCandidatesShown = false;
  }

  @Override
  public void onDeactivate() {
    ;
  }

  @Override
  public void onSelectionChanged(SelectionChangeTracker.Reason reason) {
    // Only OTHER selection changes end prediction; other reasons leave the state alone.
    if (reason == SelectionChangeTracker.Reason.OTHER) {
      commitPredictingIfActive();
    }
  }

  protected boolean isValidKey(KeyData keyData, int keyboardSwitchStateId) {
    return keyData != null;
  }

  protected boolean isDpadKey(KeyData keyData, int keyboardSwitchStateId) {
    int keyCode = keyData.keyCode;
    return keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
           keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
           keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
           keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
           keyCode == KeyEvent.KEYCODE_DPAD_UP;
  }

  protected boolean handleDpadKey(KeyData keyData, int keyboardSwitchStateId) {
    // Returns false so the caller still performs the cursor movement.
    commitPredictingIfActive();
    return false;
  }

  private void commitPredictingIfActive() {
    if(isInPredicting()) {
      commitComposing(CommitSource.UNKNOWN);
    }
  }

  protected boolean isDelKey(KeyData keyData, int keyboardSwitchStateId) {
    return keyData.keyCode == KeyEvent.KEYCODE_DEL;
  }

  protected boolean handleDelKey(KeyData keyData, int keyboardSwitchStateId) {
    boolean b = true;
    // With no composition, delete either dismisses punctuation candidates (and is consumed) or
    // returns false so it deletes committed text, recorded as DELETE_RESULT.
    if (mDecoder == null || mLastDecodingResponse == null) {
      if(punctuationCandidatesShown) {
        resetComposingState();

      } else {
        b = false;
        if (mUserMetrics != null) {
          mUserMetrics.trackDelete(DeleteType.DELETE_RESULT);
        }
      }
    } else if (isInPredicting()) {
      // During prediction, delete commits and is consumed.
      commitComposing(CommitSource.UNKNOWN);

    } else {
      // Removes the last character of the commit string and searches again.
      mLastDecodingResponse = mDecoder.delSearch(getDeleteIndex());
      updateTextCandidatesIterator();

      if(mLastDecodingResponse.composingText.isFullyDetermined()) {
        commitComposing(CommitSource.UNKNOWN);

      } else {
        updateImeDelegate();
      }

      if (mUserMetrics != null) {
        mUserMetrics.trackDelete(DeleteType.DELETE_COMPOSING);
      }
    }
    return b;
  }

  private int getDeleteIndex() {
    int index = -1;
    if(mLastDecodingResponse != null) {
      CharSequence s = mLastDecodingResponse.composingText.getComposingStringToCommit();
      // Example: a commit string "abc" gives 2, and an empty string gives 0; -1 only without a
      // response.
      index = s.length() > 0 ? s.length() - 1 : 0;
    }
    return index;
  }

  protected boolean isEnterKey(KeyData keyData, int keyboardSwitchStateId) {
    return keyData.keyCode == KeyEvent.KEYCODE_ENTER;
  }

  protected boolean handleEnterKey(KeyData keyData, int keyboardSwitchStateId) {
    // Enter during prediction drops it and passes through; otherwise it is consumed only if a
    // composition was committed.
    if(isInPredicting()) {
      abortComposing();
      return false;

    } else {
      return commitComposing(CommitSource.ENTER);
    }
  }

  /**
   * Hooks for subclasses that use a separator key; both are off here.
   */
  protected boolean isReadingTextSeparatorKey(KeyData keyData, int keyboardSwitchStateId) {
    return false;
  }

  protected boolean handleReadingTextSeparatorKey(KeyData keyData, int keyboardSwitchStateId) {
    return false;
  }

  protected boolean isToDecodingKey(KeyData keyData, int keyboardSwitchStateId) {
    return keyData.intention == KeyData.Intention.DECODE;
  }

  protected boolean handleToDecodingKey(KeyData keyData, int keyboardSwitchStateId) {
    if(isInPredicting()) {
      commitComposing(CommitSource.UNKNOWN);
    }

    // Decoding keys are expected to carry a String in data.
    String s = (String) keyData.data;
    // If the decoder rejects the input, the composition is finished and the key is left for other
    // handling.
    if(mDecoder.accept(s)) {
      if(mLastDecodingResponse != null) {
        // The whole text is searched again, e.g. earlier text "ab" plus "c" searches "abc".
        s = mLastDecodingResponse.composingText.text + s;
      }

      // One keyboard state id per input key; the response's existing list is appended to.
      List keyStateIds = mLastDecodingResponse == null
          ? new ArrayList() : mLastDecodingResponse.composingText.metaKeyMasks;
      keyStateIds.add(keyboardSwitchStateId);

      mLastDecodingResponse = mDecoder.search(s, keyStateIds);
      updateTextCandidatesIterator();

      updateImeDelegate();

      return true;

    } else {
      finishComposing();
      return false;
    }
  }

  /**
   * Commits the highlighted candidate, then any remaining composition as PUNCTUATION, then s;
   * returns false when s is null or empty.
   */
  protected boolean handleToCommitText(String s) {
    boolean b = true;
    if(mCurrentTextCandidate != null) {
      selectTextCandidateOnly(mCurrentTextCandidate, true, false);
    }
    commitComposing(CommitSource.PUNCTUATION);
    if(!TextUtils.isEmpty(s)) {
      mImeDelegate.commitText(s);

    } else {
      b = false;
    }

    return b;
  }

  protected boolean isSelectCurrentTextCandidateKey(KeyData keyData, int keyboardSwitchStateId) {
    // Space selects only while a candidate is highlighted.
    return keyData.keyCode == KeyEvent.KEYCODE_SPACE && mCurrentTextCandidate != null;
  }

  protected boolean handleSelectCurrentTextCandidateKey(KeyData keyData, int keyboardSwitchStateId) {
    boolean b = true;

    if(mCurrentTextCandidate != null) {
      selectTextCandidateOnly(mCurrentTextCandidate, true, false);

    } else {
      b = false;
    }

    return b;
  }

  protected boolean handleToCommitKey(KeyData keyData, int keyboardSwitchStateId) {
    // Passes null, so only the pending composition is committed.
    handleToCommitText(null);
    return false;
  }

  protected boolean showPunctuationCandidates() {
    return false;
  }

  @Override
  public void requestCandidates(int maxCount) {
    List textCandidates = Lists.newArrayList();
    // Without an iterator, an empty page with no more candidates is sent.
    if (mTextCandidateIterator == null) {
      mImeDelegate.appendTextCandidates(textCandidates, null, false);
    } else {
      Candidate currentTextCandidateInView = null;
      // Example: with 12 candidates and maxCount 5, calls return 5, 5, then 2 with no more.
      while(textCandidates.size() < maxCount && mTextCandidateIterator.hasNext()){
        Candidate c = (Candidate) mTextCandidateIterator.next();
        // Matched by identity so the highlighted candidate can be marked within this page.
        if(c == mCurrentTextCandidate) {
          currentTextCandidateInView = c;
        }

        textCandidates.add(c);
      }
      mImeDelegate.appendTextCandidates(textCandidates, currentTextCandidateInView, mTextCandidateIterator.hasNext());
    }
  }

  protected void updateTextCandidatesIterator() {
    // Null when there is no response or no word candidates, which requestCandidates treats as an
    // empty list.
    if (mLastDecodingResponse != null && mLastDecodingResponse.wordCandidates != null) {
      mTextCandidateIterator = mLastDecodingResponse.wordCandidates.iterator();

    } else {
      mTextCandidateIterator = null;
    }
  }
}
