/*
 * Turns Roman key strokes into Devanagari candidates and commits them through the IME delegate.
 * handle passes each key to handleKey, which routes it by kind: modifier, delete, enter, space,
 * decode or other. The auto-space helper only sees a key when handleKey returns false. Decode keys
 * append to mCurrentString, which mDecoder transliterates again after every change, refilling
 * mCurrentResponse. Committing a candidate writes its text, records metrics and then clears all
 * composing state. initialize must run before any key handling, and close gives back the shared
 * decoder models.
 */
package com.google.android.apps.inputmethod.hindi.ime;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.google.android.apps.inputmethod.libs.framework.R;
import com.google.android.apps.inputmethod.libs.framework.core.AutoSpaceHelper;
import com.google.android.apps.inputmethod.libs.framework.core.Candidate;
import com.google.android.apps.inputmethod.libs.framework.core.EditorInfoUtil;
import com.google.android.apps.inputmethod.libs.framework.core.IImeDelegate;
import com.google.android.apps.inputmethod.libs.framework.core.IUserMetrics;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.core.SelectionChangeTracker;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ImeDef;
import com.google.android.apps.inputmethod.libs.framework.core.CustomizedKeycode;
import com.google.android.apps.inputmethod.libs.framework.ime.AbstractIme;

import java.util.ArrayList;

/**
 * Base class for HindiIme.
 *
 */
public abstract class HindiIme extends AbstractIme {
  /**
   * Passed to AutoSpaceHelper as its punctuation set: the Devanagari danda followed by ASCII
   * punctuation and closing brackets.
   */
  private static final String AUTO_SPACE_BEFORE_CHARS_IN_HINDI = "\u0964.,;:!?)]}";

  /**
   * Created by the subclass in initialize, after the shared models are loaded.
   */
  protected HindiDecoder mDecoder;
  /**
   * Set only by an uncommitted selection; clearComposing resets it to null.
   */
  protected Candidate mCurrentCandidate;
  /**
   * Raw Roman input of the current composition; an empty builder means nothing is being composed.
   */
  protected StringBuilder mCurrentString = new StringBuilder();
  /**
   * Candidates from the latest decode, kept so a committed candidate's rank can be reported to
   * metrics.
   */
  protected ArrayList mCurrentResponse = new ArrayList();

  private AutoSpaceHelper autoSpaceHelper;
  /**
   * Recomputed on every activation; while false, the auto-space helper is never called.
   */
  private boolean autoSpaceEnabled;

  /**
   * Creates a new decoder.
   */
  public abstract HindiDecoder createDecoder();

  @Override
  public void initialize(Context context, ImeDef imeDef, IImeDelegate imeDelegate) {
    super.initialize(context, imeDef, imeDelegate);
    // Must come before createDecoder, because the HindiDecoder constructor uses the factory that
    // init sets up.
    HindiDecoder.init(context);
    mDecoder = createDecoder();
    autoSpaceHelper = new AutoSpaceHelper(imeDelegate, AUTO_SPACE_BEFORE_CHARS_IN_HINDI);
  }

  @Override
  public void close() {
    // Balances the init in initialize; the shared models are released only when the last user
    // closes.
    HindiDecoder.close();
  }

  @Override
  public void onActivate(EditorInfo info) {
    super.onActivate(info);
    // Needs all three conditions; the preference counts as true when it was never set.
    autoSpaceEnabled = EditorInfoUtil.shouldEnableAutoComplete(info)
        && EditorInfoUtil.isRegularTextBox(info)
        && mPreferences.getBoolean(R.string.pref_key_auto_space_smart_punctuation, true);
    if (autoSpaceEnabled) {
      autoSpaceHelper.reset();
    }
  }

  @Override
  public void onDeactivate() {
  }

  /**
   * Selects the composing text to be the current text, and leaving no
   * composing text.
   */
  @Override
  public void finishComposing() {
     // With no selected candidate, the raw composing input is thrown away rather than committed.
     if (mCurrentCandidate != null) {
       updateCandidate(mCurrentCandidate, true, true);
     } else {
       clearComposing();
     }
  }

  /**
   * Aborts any current composing operations, leaving no composing text, and
   * no selected text candidate.
   */
  @Override
  public void abortComposing() {
    clearComposing();
  }

  @Override
  public boolean handle(KeyData keyData, int rowNumber) {
    // Short-circuits, so the auto-space helper never sees a key that handleKey consumed.
    return handleKey(keyData, rowNumber) || (autoSpaceEnabled && autoSpaceHelper.handle(keyData));
  }

  /**
   * Handles key events. Modifier keys are never transliterated. They are
   * forwarded to subclasses via the {@code handleModifierKey} method.
   *
   * @return true if the key event was handled.
   */
  private boolean handleKey(KeyData keyData, int rowNumber) {
    // Order matters: delete, enter and space are caught before the DECODE intention check, so they
    // are never appended to the input.
    if (isModifierKey(keyData, rowNumber)) {
      return handleModifierKey(keyData, rowNumber);
    } else if (isDeleteKey(keyData, rowNumber)) {
      return handleDelKey(keyData, rowNumber);
    } else if (isEnterKey(keyData, rowNumber)) {
      return selectCandidateOnEnter(keyData, rowNumber);
    } else if (isSpaceKey(keyData, rowNumber)) {
      return selectCandidateOnSpace(keyData, rowNumber);
    } else if (isDecodeIntention(keyData, rowNumber)) {
      return handleDecodeKey(keyData, rowNumber);
    } else {
      return handleOtherKey(keyData, rowNumber);
    }
  }

  private boolean isDeleteKey(KeyData keyData, int rowNumber) {
    return keyData.keyCode == KeyEvent.KEYCODE_DEL;
  }

  protected boolean handleDelKey(KeyData keyData, int rowNumber) {
    boolean result = false;
    // Example: "nam" becomes "na" and is decoded again; "a" becomes empty and composing is
    // cleared; with empty input it returns false and the key passes on.
    if (mCurrentString.length() > 0) {
      mCurrentString.deleteCharAt(mCurrentString.length() - 1);
      if (mCurrentString.length() > 0) {
        decodeCurrentString();
      } else {
        clearComposing();
      }
      result = true;
    }
    return result;
  }

  private boolean isEnterKey(KeyData keyData, int rowNumber) {
    return keyData.keyCode == KeyEvent.KEYCODE_ENTER;
  }

  private boolean selectCandidateOnEnter(KeyData keyData, int rowNumber) {
    // Returns false even after committing, so the enter key is not consumed here and still reaches
    // the auto-space helper.
    if (mCurrentCandidate != null) {
      selectTextCandidate(mCurrentCandidate, true);
    }
    return false;
  }

  private boolean isSpaceKey(KeyData keyData, int rowNumber) {
    int keyCode = keyData.keyCode;
    // Counts as space only while a candidate is selected; otherwise the key falls through to the
    // later checks.
    return (keyCode == KeyEvent.KEYCODE_SPACE || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
      && mCurrentCandidate != null;
  }

  private boolean selectCandidateOnSpace(KeyData keyData, int rowNumber) {
    // As with enter, the key is not consumed after the commit.
    if (mCurrentCandidate != null) {
      selectTextCandidate(mCurrentCandidate, true);
    }
    return false;
  }

  /**
   * Handled key is likely Shift/Meta/Alt etc.
   */
  protected boolean isModifierKey(KeyData keyData, int rowNumber) {
    // Treats the custom shift lock and unlock codes as modifiers, alongside the platform modifier
    // keys.
    return KeyEvent.isModifierKey(keyData.keyCode)
           || (keyData.keyCode == CustomizedKeycode.LOCK_SHIFT)
           || (keyData.keyCode == CustomizedKeycode.UNLOCK_SHIFT);
  }

  /**
   * Handles modifier key strokes.
   */
  protected boolean handleModifierKey(KeyData keyData, int rowNumber) {
    // By default nothing is consumed; subclasses override this to act on modifiers.
    return false;
  }

  /**
   * Selects a text candidate.
   *
   * @param candidate The candidate to select.
   * @param commit Whether to commit the candidate.
   */
  @Override
  public void selectTextCandidate(Candidate candidate, boolean commit) {
    updateCandidate(candidate, commit, false);
    // A commit ends in clearComposing, which empties mCurrentString, so the helper is told about
    // the committed text.
    if (autoSpaceEnabled && commit && !isInComposing()) {
      autoSpaceHelper.onCandidateCommitted(candidate.text);
    }
  }

  protected boolean isInComposing() {
    return mCurrentString.length() > 0;
  }

  /**
   * Updates current candidate.
   *
   * @param candidate The candidate to select. Set to null to unselect any
   *        active candidates.
   * @param commit Whether to commit the current selection.
   * @param updateKeyboard Whether to update the keyboard (unused).
   */
  private void updateCandidate(Candidate candidate, boolean commit,
      boolean updateKeyboard) {
    // Without a commit the candidate is only remembered; no text reaches the editor.
    if (!commit) {
      mCurrentCandidate = candidate;
    } else {
      mImeDelegate.commitText(candidate.text);
      if (mUserMetrics != null) {
        // indexOf returns -1 when the candidate is not in the latest response, and 0 marks the top
        // one. This must run before clearComposing, which empties mCurrentResponse.
        int position = mCurrentResponse.indexOf(candidate);
        mUserMetrics.trackSelectCandidate(candidate, IUserMetrics.CandidateSource.TEXT,
            position, position == 0);
      }
      clearComposing();
    }
  }

  /**
   * Clears the composing text and text candidates.
   */
  private void clearComposing() {
    // Resets the delegate's composing text, candidate display and reading candidates first, then
    // the local state.
    mImeDelegate.setComposingText("");
    mImeDelegate.textCandidatesUpdated(false);
    mImeDelegate.setReadingTextCandidates(null);
    mCurrentCandidate = null;
    mCurrentResponse.clear();
    mCurrentString.delete(0, mCurrentString.length());
  }

  /**
   * Returns true when the key's intention is DECODE.
   */
  private boolean isDecodeIntention(KeyData keyData, int rownum) {
    return keyData.intention == KeyData.Intention.DECODE;
  }

  /**
   * Handles IN-composing strokes.
   */
  private boolean handleDecodeKey(KeyData keyData, int rowNumber) {
    // The helper is told only on the first stroke of a new composition, while mCurrentString is
    // still empty.
    if (autoSpaceEnabled && !isInComposing()) {
      autoSpaceHelper.onStartComposing();
    }
    return handleToDecodingKeyImpl(keyData, rowNumber);
  }

  protected boolean handleToDecodingKeyImpl(KeyData keyData, int rowNumber) {
    // Each stroke decodes the whole string again, for example "na" and then "nam", instead of only
    // the new characters.
    mCurrentString.append(keyData.data);
    decodeCurrentString();
    return true;
  }

  /**
   * Handles NON-IN-composing strokes.
   */
  private boolean commitRawText(String text) {
    boolean commitedRawText = false;
    // Any pending candidate is committed first, so raw text always lands after it.
    if (mCurrentCandidate != null) {
      selectTextCandidate(mCurrentCandidate, true);
    }
    if (text != null) {
      mImeDelegate.commitText(text);
      commitedRawText = true;
    }
    return commitedRawText;
  }

  private boolean handleOtherKey(KeyData keyData, int rowNumber) {
    // With null text this only commits a pending candidate; returning false lets the key go on to
    // the auto-space helper.
    commitRawText(null);
    return false;
  }

  /**
   * Decodes the current string and updates the text candidate display.
   */
  private void decodeCurrentString() {
    // Replaces the previous response list instead of merging into it.
    mCurrentResponse = mDecoder.decode(mCurrentString.toString());
    updateCandidateDisplay();
  }

  /**
   * Updates the text candidate display.
   */
  private void updateCandidateDisplay() {
    // Candidates are flagged as present exactly when input is non-empty; the composing text shows
    // the selected candidate's text, or null when none is selected.
    mImeDelegate.textCandidatesUpdated(!TextUtils.isEmpty(mCurrentString));
    mImeDelegate.setComposingText(
        (mCurrentCandidate != null) ? mCurrentCandidate.text : null);
  }

  @Override
  public void selectReadingTextCandidate(Candidate candidate, boolean updateKeyboard) {
  }

  @Override
  public void onSelectionChanged(SelectionChangeTracker.Reason reason) {
    // The base class handles the change first, then the helper, and only while auto-space is
    // enabled.
    super.onSelectionChanged(reason);
    if (autoSpaceEnabled) {
      autoSpaceHelper.onSelectionChanged(reason);
    }
  }
}
