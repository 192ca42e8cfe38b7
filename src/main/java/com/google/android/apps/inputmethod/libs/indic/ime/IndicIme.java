/*
 * Implements HMM typing for an Indic layout. Decode keys are fed to the engine wrapped between a
 * "{" key and a "}" key. The converted text is shown as composing text with the braces stripped,
 * and space, enter, punctuation or a candidate pick commits it. handle picks one path per key in a
 * fixed order, and a key left unhandled is offered to the auto-space helper when auto-space is
 * enabled. selectedCandidate and composingText hold the current composition and are cleared
 * through onResetInternalStates. Subclasses supply auto-space support and updateImeDelegate.
 */
package com.google.android.apps.inputmethod.libs.indic.ime;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.google.android.apps.inputmethod.libs.framework.core.AutoSpaceHelper;
import com.google.android.apps.inputmethod.libs.framework.core.AutoSpaceHelper.Delegate;
import com.google.android.apps.inputmethod.libs.framework.core.IImeDelegate;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.ime.DoubleSpaceHelper;
import com.google.android.apps.inputmethod.libs.hmm.AbstractHmmIme;

import java.util.regex.Pattern;

import com.google.android.apps.inputmethod.libs.framework.core.Candidate;
import com.google.android.apps.inputmethod.libs.framework.core.IUserMetrics.CandidateSource;
import com.google.android.apps.inputmethod.libs.framework.core.IUserMetrics.CommitSource;
import com.google.android.apps.inputmethod.libs.framework.core.IUserMetrics.DeleteType;
import unnamed.EditorInfoUtils;
import com.google.android.apps.inputmethod.libs.framework.core.IUserMetrics.CommitOutcome;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ImeDef;
import com.google.android.apps.inputmethod.libs.framework.core.Event;
import unnamed.KeyCodes;
import com.google.android.apps.inputmethod.libs.framework.core.SelectionChangeTracker.Reason;
import unnamed.SpaceTokenizer;
import com.google.android.apps.inputmethod.libs.framework.core.IUserMetrics.TapType;
import com.google.android.apps.inputmethod.libs.framework.core.CustomizedKeycode;

/**
 * HMM-based Indic IME.
 *
 */
public abstract class IndicIme extends AbstractHmmIme implements Delegate {
  protected static final float[] ZERO_WEIGHTS = { 0.0f };
  /**
   * One-key arrays sent to the engine as the opening and closing sentinels around each
   * composition; ZERO_FLOATS gives each a weight of 0.
   */
  private static final KeyData[] OPEN_BRACE_KEYS = {new KeyData(0, null, "{")};
  private static final KeyData[] CLOSE_BRACE_KEYS = {new KeyData(0, null, "}")};
  private static final float[] ZERO_FLOATS = { 0.0f };
  /**
   * Last candidate given to selectTextCandidate. A non-HMM pick replaces the composing display,
   * and while this is set a space commits or resets even with no composition.
   */
  private Candidate selectedCandidate;

  private boolean autoSpaceEnabled;
  protected AutoSpaceHelper autoSpaceHelper;

  private boolean doubleSpaceEnabled;
  private DoubleSpaceHelper doubleSpaceHelper;

  protected final KeyData[] singleKeyBuffer = new KeyData[1];


  /** Characters for which an auto-space can be appended. */
  private static final Pattern COMPOSABLE_PATTERN
      = Pattern.compile("[\\p{InDevanagari}a-zA-Z\u0964.,;:!?)\\]}]");

  /** Text currently shown as composing text. */
  protected String composingText;

  @Override
  public void initialize(Context context, ImeDef state, IImeDelegate delegate) {
    super.initialize(context, state, delegate);

    autoSpaceHelper = new AutoSpaceHelper(delegate, this);

    doubleSpaceHelper = new DoubleSpaceHelper(delegate, new SpaceTokenizer(), "\u0964 ");
  }

  @Override
  public void onActivate(EditorInfo editorInfo) {
    super.onActivate(editorInfo);

    // Auto-space is on only for text fields that take word input, and only when the subclass
    // reports support.
    autoSpaceEnabled = EditorInfoUtils.isWordInput(editorInfo)
        && EditorInfoUtils.isTextInput(editorInfo)
        && hasAutoSpaceSupport();
    if (autoSpaceEnabled) {
      autoSpaceHelper.reset();
    }

    // Double-space is on for text fields unless the preference is false; an unset preference
    // counts as true.
    doubleSpaceEnabled = EditorInfoUtils.isTextInput(editorInfo)
        && mPreferences.getBoolean(R.string.pref_key_hindi_enable_double_space_shortcut, true);
    if (doubleSpaceEnabled) {
      doubleSpaceHelper.reset();
    }
  }

  @Override
  public void finishComposing() {
    commitComposition(CommitSource.FINISH_INPUT);
  }

  /**
   * Returns false and does nothing when not composing. Otherwise it reports metrics, calls
   * onCommitReason, then commits the composing text and resets state, returning true.
   */
  private final boolean commitComposition(CommitSource commitReason) {
    if (!isComposing()) {
      return false;
    }
    String resultText = composingText;

    // Metrics are sent only while the tracker runs and composing text exists, and only for
    // non-empty text; a null commitReason throws only inside this branch.
    if (mUserMetrics != null && mUserMetrics.isTrackerStarted() && resultText != null) {
      int numberOfCandidateSelections = mHmmEngineWrapper.getNumberOfCandidateSelections();
      int composingSourceTextLength = mHmmEngineWrapper.getComposingSourceText().length();
      int resultTextLength = resultText.length();
      TapType[] composingTokenTypes = mHmmEngineWrapper.getComposingTokenTypes();
      int[] composingTokenLanguages = mHmmEngineWrapper.getComposingTokenLanguages();
      if (commitReason == null) {
        throw new IllegalArgumentException("CommitReason should not be null");
      }
      if (mUserMetrics != null && resultTextLength > 0) {
        mUserMetrics.trackCommitText(commitReason, numberOfCandidateSelections,
            composingSourceTextLength, resultTextLength, composingTokenTypes,
            composingTokenLanguages);
        mUserMetrics.trackFinishReason(CommitOutcome.COMMITTED);
      }
    }

    onCommitReason(commitReason, CommitOutcome.COMMITTED, resultText);
    commitTextAndResetInternalStates(resultText);
    return true;
  }

  @Override
  public void abortComposing() {
    // A cancel is tracked only while composing, but the hook always runs with empty text and the
    // state is always reset.
    if (mUserMetrics != null && isComposing()) {
      mUserMetrics.trackFinishReason(CommitOutcome.CANCELLED);
    }

    onCommitReason(CommitSource.FINISH_INPUT, CommitOutcome.CANCELLED, "");
    resetInternalStates();
  }

  @Override
  public boolean handle(Event inputEvent) {
    KeyData primaryKey = inputEvent.keyDatas[0];
    int inputFlags = inputEvent.metaKeyMask;

    boolean handled;
    // Checked first, so the double-space helper can consume a space before the space-commit branch
    // sees it.
    if (primaryKey.keyCode == KeyEvent.KEYCODE_SPACE && doubleSpaceEnabled
        && doubleSpaceHelper.handleSpace()) {
      handled = true;
    } else if (isNonTextKey(primaryKey)) {
      handled = handleSpecialKey();
    } else if (primaryKey.keyCode == KeyEvent.KEYCODE_DEL) {
      handled = handleDelete(primaryKey, inputFlags);
    } else if (primaryKey.keyCode == KeyEvent.KEYCODE_ENTER) {
      // Enter commits the composition but returns false, leaving the key itself unhandled here.
      commitComposition(CommitSource.ENTER);
      handled = false;
    } else if ((primaryKey.keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                    || primaryKey.keyCode == KeyEvent.KEYCODE_SPACE)
                && (isComposing() || selectedCandidate != null)) {
      // With only a selected candidate and no composition, commitComposition returns false and the
      // state is reset instead.
      if (!commitComposition(CommitSource.SPACE)) {
        resetInternalStates();
      }
      handled = false;
    } else if (isDecodeKey(primaryKey, inputFlags)) {
      if (autoSpaceEnabled && !isComposing()) {
        autoSpaceHelper.onStartComposing();
      }
      handled = decodeInput(inputEvent);
    } else if (primaryKey.intention != null) {
      // Keys with any other intention end the composition as punctuation; for text key codes the
      // key's data, which must be a String, is then committed.
      commitComposition(CommitSource.PUNCTUATION);
      if (KeyCodes.isTextKeyCode(primaryKey.keyCode)) {
        String outputString = (String) primaryKey.data;
        commitText(outputString);
        handled = true;
      } else {
        handled = false;
      }
    } else {
      handled = false;
    }

    // A key not handled above is passed to the auto-space helper when it is enabled.
    return handled || (autoSpaceEnabled && autoSpaceHelper.handle(inputEvent.keyDatas[0]));
  }

  /**
   * Handles a possible delete key.
   *
   * @return {@code true} if handled
   */
  protected boolean handleDelete(KeyData primaryKey, int inputFlags) {
    // While composing, undoing a token selection takes precedence. Otherwise two deletions remove
    // the closing "}" and the last key, and if either fails the candidate selection is undone
    // instead. Deleting while composing always returns true.
    boolean composing = isComposing();
    if (composing) {
      if (!mHmmEngineWrapper.unselectTokenCandidate()) {
        if (!(mHmmEngineWrapper.deleteLastInput(false)
                && mHmmEngineWrapper.deleteLastInput(false))) {
          mHmmEngineWrapper.unselectCandidate();
        } else {
          // When the engine reports all remaining input converted, the selection is cleared as
          // well.
          if (mHmmEngineWrapper.isAllInputConverted(false)) {
            mHmmEngineWrapper.unselectCandidate();
          }
          if (mUserMetrics != null) {
            mUserMetrics.trackDelete(DeleteType.DELETE_COMPOSING);
          }
        }
      }

      // An input length of 1 means only "{" is left, for example after deleting from "{k}", so the
      // composition is aborted. Otherwise "}" is added back, turning "{k" into "{k}", and the
      // delegate is refreshed.
      if (!mHmmEngineWrapper.isComposing() || mHmmEngineWrapper.getInputLength() == 1) {
        abortComposing();
      } else {
        inputCloseBrace();
        updateImeDelegate();
      }
    }

    if (composing) {
      return true;
    }
    // Outside a composition, existing text candidates are cleared and the key is consumed. With
    // none, the deletion is tracked as a result deletion and the key is left unhandled.
    boolean hasTextCandidates = hasTextCandidates();
    if (hasTextCandidates) {
      resetInternalStates();
      return true;
    } else {
      if (mUserMetrics != null) {
        mUserMetrics.trackDelete(DeleteType.DELETE_RESULT);
      }
      resetInternalStates();
      return false;
    }
  }

  /** Returns true if the given key should not be sent as text input. */
  protected boolean isNonTextKey(KeyData primaryKey) {
    return KeyEvent.isModifierKey(primaryKey.keyCode)
        || primaryKey.keyCode == CustomizedKeycode.LOCK_SHIFT
        || primaryKey.keyCode == CustomizedKeycode.UNLOCK_SHIFT;
  }

  /** Handles a non-text key that is not otherwise special to the {@code IndicIme} layer. */
  protected boolean handleSpecialKey() {
    // Consumes nothing by default; subclasses override this to act on non-text keys.
    return false;
  }

  @Override
  public void selectTextCandidate(Candidate candidate, boolean mayLearn) {
    selectedCandidate = candidate;
    if (selectedCandidate != null) {
      if (mayLearn) {
        // The index is read from Integer data, and index 0 is recorded as picking the first
        // candidate.
        if (mUserMetrics != null && candidate.data instanceof Integer) {
          int candidateIndex = (Integer) candidate.data;
          boolean selectedFromFirstCorrect = candidateIndex == 0;
          mUserMetrics.trackSelectCandidate(candidate, CandidateSource.TEXT, candidateIndex,
              selectedFromFirstCorrect);
        }
        // With mayLearn, the engine selection is applied and the composition committed at once;
        // without it, an HMM candidate is only highlighted.
        if (isComposing() && isHmmCandidate(selectedCandidate)) {
          mHmmEngineWrapper.selectCandidate(selectedCandidate);
        }
        updateComposingDisplay();
        commitComposition(CommitSource.SELECT_CANDIDATE);
      } else if (isComposing()) {
        if (isHmmCandidate(selectedCandidate)) {
          mHmmEngineWrapper.highlightCandidate(selectedCandidate);
        }
        updateComposingDisplay();
      }
    }
    // After a committed pick, the auto-space helper receives the candidate text.
    if (autoSpaceEnabled && mayLearn && !isComposing()) {
      autoSpaceHelper.onCandidateCommitted(candidate.text);
    }
  }

  private boolean isHmmCandidate(Candidate candidate) {
    // HMM candidates are not RAW and carry a non-negative Integer index as data; any other
    // candidate is shown as literal text.
    return candidate.type != Candidate.Type.RAW
        && candidate.data instanceof Integer && (Integer) candidate.data >= 0;
  }

  @Override
  public void onResetInternalStates() {
    super.onResetInternalStates();
    selectedCandidate = null;
    composingText = null;
  }

  /**
   * Decides if this key press count as a decode event by this indic IME.
   *
   * Default implementation is to check key type to be {@code KeyType#DECODE} and ignore
   * input flags. Subclass may override this method.
   */
  protected boolean isDecodeKey(KeyData primaryKey, int inputFlags) {
    return (primaryKey.intention == KeyData.Intention.DECODE);
  }

  /**
   * On the first key the engine gets "{"; later keys first remove the trailing "}". For example,
   * "{k}" plus "a" becomes "{k", then "{ka", then "{ka}". Always returns true, even if the engine
   * rejects the input.
   */
  protected boolean decodeInput(Event inputEvent) {
    if (mUserMetrics != null) {
      mUserMetrics.trackDecodeStart("HmmTyping");
    }

    if (mHmmEngineWrapper.getInputLength() == 0) {
      inputOpenBrace();
    } else {
      mHmmEngineWrapper.deleteLastInput(false);
    }
    boolean inputDoneOk = inputKeys(inputEvent.keyDatas, inputEvent.scores, inputEvent.metaKeyMask);

    // The delegate is updated only when both the keys and the closing brace are accepted.
    if (inputDoneOk && inputCloseBrace()) {
      updateImeDelegate();
    }
    if (mUserMetrics != null) {
      mUserMetrics.trackDecodeFinish("HmmTyping");
    }

    return true;
  }

  public boolean inputKeys(KeyData[] keys, float[] weights, int flags) {
    return mHmmEngineWrapper.input(keys, weights, flags);
  }

  protected boolean inputOpenBrace() {
    return mHmmEngineWrapper.input(OPEN_BRACE_KEYS, ZERO_FLOATS, 0);
  }

  protected boolean inputCloseBrace() {
    return mHmmEngineWrapper.input(CLOSE_BRACE_KEYS, ZERO_FLOATS, 0);
  }

  @Override
  public void selectReadingTextCandidate(Candidate candidate, boolean mayLearn) {
  }


  @Override
  public void onSelectionChanged(Reason change) {
    super.onSelectionChanged(change);
    if (autoSpaceEnabled) {
      autoSpaceHelper.onSelectionChanged(change);
    }
  }

  @Override
  public boolean shouldAppendAutoSpace(char firstCharAfterCursor) {
    return COMPOSABLE_PATTERN.matcher(String.valueOf(firstCharAfterCursor)).matches();
  }

  public static boolean isIndicCodePoint(int c) {
    // Inclusive range U+0900 to U+097F, the Unicode Devanagari block.
    return c >= 0x0900 && c <= 0x097F;
  }

  public abstract boolean hasAutoSpaceSupport();

  protected String getConvertedText() {
    return stripBraces(mHmmEngineWrapper.getConvertedComposingText());
  }

  protected String getSourceText() {
    return stripBraces(mHmmEngineWrapper.getComposingSourceText());
  }

  /**
   * Removes one brace from each end only when both are present: "{ka}" gives "ka", "{}" gives "",
   * and "{ka" is returned unchanged; null stays null.
   */
  private String stripBraces(String text) {
    if (text == null) {
      return null;
    }
    if (text.startsWith("{") && text.endsWith("}")) {
      return text.substring(1, text.length() - 1);
    } else {
      return text;
    }
  }

  protected void updateComposingDisplay() {
    // A selected non-HMM candidate is shown verbatim; otherwise the engine's converted text is
    // shown without braces. The result is kept in composingText, which commitComposition later
    // commits.
    if (selectedCandidate != null && !isHmmCandidate(selectedCandidate)) {
      composingText = selectedCandidate.text.toString();
    } else {
      composingText = getConvertedText();
    }
    updateComposingText(composingText);
  }

  /**
   * Hook with an empty default body; it is called before each commit and on each abort.
   */
  public void onCommitReason(CommitSource commitReason, CommitOutcome finishReason,
      String committedText) {
  }

  public abstract void updateImeDelegate();
}
