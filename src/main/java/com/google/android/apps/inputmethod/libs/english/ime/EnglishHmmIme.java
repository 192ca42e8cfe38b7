/*
 * Types English through an HMM engine wrapper and routes each key event in handle by a fixed order
 * of checks. Letter keys are appended to composingBuffer and fed to the engine, and
 * updateCandidates then redraws the composing text and candidate lists. Commits go through
 * commitComposing, which records metrics and raises the user-dictionary count when every token has
 * language id 0. That committed text is remembered so that a delete right after it can lower the
 * count again. initialize must run before onActivate, and both before handle, since the helpers
 * and dictionary accessor are built there.
 */
package com.google.android.apps.inputmethod.libs.english.ime;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.google.android.apps.inputmethod.libs.framework.core.AutoSpaceHelper;
import com.google.android.apps.inputmethod.libs.framework.core.IImeDelegate;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.ime.DoubleSpaceHelper;
import com.google.android.apps.inputmethod.libs.hmm.AbstractConvertedComposingTextRenderer;
import com.google.android.apps.inputmethod.libs.hmm.AbstractHmmEngineFactory;
import com.google.android.apps.inputmethod.libs.hmm.AbstractHmmIme;
import com.google.android.apps.inputmethod.libs.hmm.ComposingText;
import com.google.android.apps.inputmethod.libs.hmm.ConvertedComposingText;
import com.google.android.apps.inputmethod.libs.hmm.HmmEngineInterface;
import com.google.android.apps.inputmethod.libs.hmm.HmmEngineWrapper;
import com.google.android.apps.inputmethod.libs.hmm.IHmmEngineWrapper;
import com.google.android.apps.inputmethod.libs.hmm.MutableDictionaryAccessorInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import com.google.android.apps.inputmethod.libs.framework.core.Candidate;
import unnamed.CandidateIterator;
import com.google.android.apps.inputmethod.libs.framework.core.IUserMetrics.CandidateSource;
import com.google.android.apps.inputmethod.libs.framework.core.IUserMetrics.CommitSource;
import unnamed.ComposingTextRenderer;
import unnamed.ComposingTextSource;
import com.google.android.apps.inputmethod.libs.framework.core.IUserMetrics.DeleteType;
import unnamed.DoubleSpaceCondition;
import unnamed.EditorInfoUtils;
import unnamed.EnglishHmmEngineFactoryProvider;
import com.google.android.apps.inputmethod.libs.framework.core.IUserMetrics.CommitOutcome;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ImeDef;
import com.google.android.apps.inputmethod.libs.framework.core.Event;
import unnamed.KeyCodes;
import com.google.android.apps.inputmethod.libs.framework.core.SelectionChangeTracker.Reason;
import com.google.android.apps.inputmethod.libs.framework.core.IUserMetrics.TapType;
import com.google.android.apps.inputmethod.libs.framework.core.CustomizedKeycode;
import com.google.android.apps.inputmethod.libs.framework.R;

/**
 * English {@link IIme} implementation with the {@link HmmEngineInterface}.
 */
public class EnglishHmmIme
    extends AbstractHmmIme
    implements AutoSpaceHelper.Delegate {

  /**
   * Trailing characters after which an auto-space should be added.
   */
  private static final Pattern TRAILING_PUNCTUATION_PATTERN = Pattern
      .compile("[a-zA-Z.,;:!?)\\]}]");

  /**
   * Because matches() needs the whole payload to match, only a single ASCII letter passes; a
   * multi-character payload such as "ab" does not.
   */
  private static final Pattern LETTERS_PATTERN = Pattern.compile("[a-zA-Z]");

  /**
   * Holds the raw typed characters of the current composition, one per engine input; onDelete
   * trims its last char, onResetInternalStates empties it, and subclasses append to it.
   */
  protected final StringBuilder composingBuffer = new StringBuilder();
  /**
   * Reused renderer that commitComposing passes to the engine to get the converted text, tokens,
   * language ids and full-match flag.
   */
  private final AbstractConvertedComposingTextRenderer composingTextRenderer =
      new ComposingTextRenderer();

  /**
   * Renders the displayed composing text.
   */
  private ComposingTextSource composingTextSource;

  // Helpers
  private AutoSpaceHelper autoSpaceHelper;
  /**
   * Consulted only while doubleSpaceActive, ahead of all other key handling.
   */
  private DoubleSpaceHelper doubleSpaceHelper;

  /**
   * The selected candidate for {@link #onSpace}.
   */
  private Candidate selectedCandidate;
  /**
   * Gates whether letter keys are decoded at all; autoSpaceActive also needs a text-input field
   * and the preference, so it is only true when this is.
   */
  private boolean autoSpaceEnabled;
  private boolean autoSpaceActive;
  /**
   * Defaults to true when the preference was never set.
   */
  private boolean doubleSpaceActive;

  /**
   * The handler of the mutable dictionary.
   */
  private MutableDictionaryAccessorInterface userDictionaryAccessor;

  /**
   * The last committed converted composing text, used by {@link #onDelete} to
   * decrease its counter.
   */
  private ConvertedComposingText lastCommittedText;

  protected boolean isAutoSpacePrefOn() {
    // Defaults to true when the preference was never set.
    return mPreferences.getBoolean(R.xml.english_key_auto_space, true);
  }

  /**
   * @return whether the IME is in T9 input mode
   */
  protected boolean isT9Input() {
    // In the base class this is false; when true, updateCandidates also fills the reading-text
    // (token) candidates.
    return false;
  }

  @Override
  public void initialize(Context context, ImeDef ds, IImeDelegate delegate) {
    super.initialize(context, ds, delegate);
    autoSpaceHelper = new AutoSpaceHelper(delegate, this);
    doubleSpaceHelper = new DoubleSpaceHelper(delegate, new DoubleSpaceCondition(), ". ");

    // Created once and reused to count commits, undo a count on delete and remove deleted
    // candidates.
    userDictionaryAccessor =
        getHmmEngineFactory().createMutableDictionaryAccessor(
            AbstractHmmEngineFactory.MutableDictionaryType.USER_DICTIONARY);
    // Built on the same composingBuffer that key input appends to.
    composingTextSource = new ComposingTextSource(mContext, composingBuffer);
  }

  @Override
  public void onActivate(EditorInfo editorInfo) {
    super.onActivate(editorInfo);
    // Auto-space needs a writing field with the prediction preference on.
    autoSpaceEnabled = isAutoSpaceAllowed(editorInfo);
    autoSpaceActive = autoSpaceEnabled && EditorInfoUtils.isTextInput(editorInfo)
                      && isAutoSpacePrefOn();
    // Each helper is reset only when it is in use for this field.
    if (autoSpaceActive) {
      autoSpaceHelper.reset();
    }

    doubleSpaceActive = EditorInfoUtils.isTextInput(editorInfo) &&
        mPreferences.getBoolean(R.xml.english_key_double_space, true);
    if (doubleSpaceActive) {
      doubleSpaceHelper.reset();
    }
    // A new field starts with no commit that a delete could undo.
    lastCommittedText = null;
  }

  /**
   * @param pEditorInfo the current {@link android.view.inputmethod.EditorInfo}
   * @return {@code true} if auto-space is allowed/applicable
   */
  protected boolean isAutoSpaceAllowed(EditorInfo pEditorInfo) {
    return EditorInfoUtils.isWritingField(pEditorInfo) &&
        mPreferences.getBoolean(R.xml.english_key_prediction);
  }

  @Override
  public void finishComposing() {
    commitComposing(CommitSource.FINISH_INPUT);
  }

  /**
   * Commits the composing text.
   */
  protected final boolean commitComposing(CommitSource commitReason) {
    // Returns false and does nothing when there is no composition; onSpace uses this result to
    // decide whether to reset.
    if (!isComposing()) {
      return false;
    }
    // Cleared first so that a commit which is not counted below leaves no older text for onDelete
    // to decrement.
    lastCommittedText = null;
    // Picks any highlighted candidate so that the rendered text below reflects it.
    mHmmEngineWrapper.selectHighlightedCandidate();
    mHmmEngineWrapper.getComposingText(composingTextRenderer);
    ConvertedComposingText readingText = composingTextRenderer.getConvertedComposingText();
    CharSequence candidateValue =
        CandidateIterator.createDisplaySequence(readingText.text, composingBuffer);
    // Metrics are recorded only once a tracker has started, and nothing is recorded for a
    // zero-length commit.
    if (mUserMetrics != null && mUserMetrics.isTrackerStarted()) {
      int numberOfCandidateSelections = mHmmEngineWrapper.getNumberOfCandidateSelections();
      int sourceLength = mHmmEngineWrapper.getComposingSourceText().length();
      int committedLength = candidateValue.length();
      TapType[] tokenTypes = mHmmEngineWrapper.getComposingTokenTypes();
      int[] tokenLanguages = mHmmEngineWrapper.getComposingTokenLanguages();
      // This check sits inside the metrics block, so a null reason is only rejected while tracking
      // is on.
      if (commitReason == null) {
        throw new IllegalArgumentException("CommitReason should not be null");
      }
      if (mUserMetrics != null && committedLength > 0) {
        mUserMetrics.trackCommitText(commitReason,
            numberOfCandidateSelections,
            sourceLength,
            committedLength,
            tokenTypes,
            tokenLanguages);
        mUserMetrics.trackFinishReason(CommitOutcome.COMMITTED);
      }
    }

    // Increases the counter if every token of the committed text has language id 0.
    if (isAllUnknownLanguage(readingText)
        && userDictionaryAccessor.addCount(readingText.tokens, readingText.languageIds,
            readingText.text, 1, readingText.isFullMatch)) {
      // Kept only when addCount returns true, so onDelete never lowers a count that was not
      // raised.
      lastCommittedText = readingText;
    }
    commitTextAndResetInternalStates(candidateValue.toString());
    return true;
  }

  /**
   * Returns true for an empty id array; for example, ids {0,0} give true and {0,3} give false.
   */
  private static boolean isAllUnknownLanguage(ConvertedComposingText text) {
    for (int languageId : text.languageIds) {
      if (languageId != 0) {
        return false;
      }
    }
    return true;
  }

  @Override
  public void abortComposing() {
    // A cancel is logged only if a composition existed, but state is reset either way.
    if (mUserMetrics != null && isComposing()) {
      mUserMetrics.trackFinishReason(CommitOutcome.CANCELLED);
    }
    resetInternalStates();
  }

  @Override
  public boolean handle(Event inputEvent) {
    // Only the first key data decides the routing; the branches below are tried in order and the
    // first match wins.
    KeyData keyData = inputEvent.keyDatas[0];
    int metaState = inputEvent.metaKeyMask;
    boolean handled;
    // We check DoubleSpacePeriod has first precedence
    if (keyData.keyCode == KeyEvent.KEYCODE_SPACE
        && doubleSpaceActive
        && doubleSpaceHelper.handleSpace()) {
      handled = true;
    } else if (isControlKey(keyData)) {
      // Modifier and shift-lock keys go to onEnter, which is false in this class, so they fall
      // through to auto-space handling.
      handled = onEnter();
    } else if (keyData.keyCode == KeyEvent.KEYCODE_DEL) {
      handled = onDelete();
    } else if (keyData.keyCode == KeyEvent.KEYCODE_ENTER) {
      // Commits any composition but leaves enter unconsumed so that the app still receives it.
      commitComposing(CommitSource.ENTER);
      handled = false;
    } else if ((keyData.keyCode == KeyEvent.KEYCODE_SPACE
                || keyData.keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                && selectedCandidate != null) {
      // Space and D-pad center go to onSpace only while a candidate is selected; otherwise a space
      // that has an intention reaches the branch below, which commits with a punctuation source.
      handled = onSpace();
    } else if (autoSpaceEnabled && keyData.intention == KeyData.Intention.DECODE && isLatinLetterKey(keyData)) {
      // A new letter means the last commit can no longer be undone by delete.
      lastCommittedText = null;
      // The helper is told a composition starts only on its first letter.
      if (autoSpaceActive && !isComposing()) {
        autoSpaceHelper.onStartComposing();
      }
      handled = decodeKeyEvent(inputEvent);
    } else if (keyData.intention != null) {
      // commit composing text with the current text
      commitComposing(CommitSource.PUNCTUATION);
      // A key that is not punctuation still commits the composition but stays unconsumed.
      if (KeyCodes.isPunctuation(keyData.keyCode)) {
        // Commits the punctuation in the key data.
        commitText((String) keyData.data);
        handled = true;
      } else {
        handled = false;
      }
    } else {
      handled = false;
    }
    // Keys not consumed are offered to the auto-space helper when it is active; otherwise false
    // lets the app handle them.
    return handled ? true : (autoSpaceActive && autoSpaceHelper.handle(inputEvent.keyDatas[0]));
  }

  /**
   * Handles a delete key and returns whether it was consumed.
   */
  protected boolean onDelete() {
    boolean handled;
    if (isComposing()) {
      // A delete first undoes the last token selection, and only removes an input when there is
      // none to undo.
      if (!mHmmEngineWrapper.unselectTokenCandidate()) {
        boolean hasNonWhitespaceInputs = mHmmEngineWrapper.deleteLastInput(false);
        if (hasNonWhitespaceInputs) {
          // Any candidate selection is cleared when all remaining input is converted.
          if (mHmmEngineWrapper.isAllInputConverted(true)) {
            mHmmEngineWrapper.unselectCandidate();
          }
          // Drops the last buffered char to match the removed input; setLength throws on a
          // negative length, so the buffer must be non-empty here.
          composingBuffer.setLength(composingBuffer.length() - 1);
          if (mUserMetrics != null) {
            mUserMetrics.trackDelete(DeleteType.DELETE_COMPOSING);
          }
        } else {
          mHmmEngineWrapper.unselectCandidate();
        }
      }
      // If the engine has nothing left to compose, the composition is aborted, which also logs a
      // cancel.
      if (mHmmEngineWrapper.isComposing()) {
        updateCandidates();
      } else {
        abortComposing();
      }
      handled = true;
    } else {
      handled = false;
    }

    // Without a composition, delete either clears leftover candidates or goes to the app, undoing
    // the dictionary count of a commit made just before.
    if (!handled) {
      if (hasTextCandidates()) {
        // Candidates are still displayed without composing text: the delete
        // keystroke is consumed and the candidates are cleared.
        handled = true;
        resetInternalStates();
      } else {
        // The delete is passed back to the application.
        if (mUserMetrics != null) {
          mUserMetrics.trackDelete(DeleteType.DELETE_RESULT);
        }
        resetInternalStates();

        // Decreases the counter of the last committed text.
        if (lastCommittedText != null) {
          if (userDictionaryAccessor != null) {
            userDictionaryAccessor.decreaseCount(lastCommittedText.tokens,
                lastCommittedText.languageIds, lastCommittedText.text, 1);
          }
          lastCommittedText = null;
        }
      }
    }

    return handled;
  }

  /**
   * Returns a value which indicates whether it sends out a space to its parent.
   */
  protected boolean onSpace() {
    // When nothing was composing, state is still reset so that a selected candidate from a
    // non-composing list is dropped.
    if (!commitComposing(CommitSource.SPACE)) {
      resetInternalStates();
    }
    // Allows space to be sent to the app also.
    return false;
  }

  /**
   * @return {@code true} if the given key is considered as a control key
   */
  protected boolean isControlKey(KeyData keyData) {
    // Modifier keys plus the two custom shift-lock codes count as control keys.
    return KeyEvent.isModifierKey(keyData.keyCode)
        || keyData.keyCode == CustomizedKeycode.LOCK_SHIFT
        || keyData.keyCode == CustomizedKeycode.UNLOCK_SHIFT;
  }

  /**
   * Returns whether a control key is consumed.
   */
  protected boolean onEnter() {
    return false;
  }

  /**
   * Selects {@code pCandidate}. The selected candidate is committed
   * immediately if {@code commit} is {@code true}.
   *
   * @param commit whether to commit {@code pCandidate} immediately
   */
  @Override
  public void selectTextCandidate(Candidate pCandidate, boolean commit) {
    // Stored first so that handle routes a later space to onSpace even when this call does not
    // commit.
    selectedCandidate = pCandidate;
    if (commit) {
      // Metrics are logged only when the candidate data is an Integer index; index 0 counts as the
      // first candidate.
      if (mUserMetrics != null && pCandidate.data instanceof Integer) {
        int candidateIndex = (Integer) pCandidate.data;
        boolean committedFirstCandidate = candidateIndex == 0;
        mUserMetrics.trackSelectCandidate(pCandidate, CandidateSource.TEXT,
            candidateIndex, committedFirstCandidate);
      }
      // While composing, the candidate goes through the engine so that the commit uses its
      // conversion and is counted; otherwise its text is committed directly.
      if (isComposing()) {
        mHmmEngineWrapper.selectCandidate(selectedCandidate);
        commitComposing(CommitSource.SELECT_CANDIDATE);
      } else if (selectedCandidate != null) {
        commitTextAndResetInternalStates(selectedCandidate.text.toString());
      }
    } else {
      if (isComposing()) {
        // Without commit the candidate is only highlighted, and commitComposing later selects it
        // through selectHighlightedCandidate.
        mHmmEngineWrapper.highlightCandidate(selectedCandidate);
      }
    }

    // Checked after committing, so a commit that ended the composition tells the helper the
    // committed text.
    if (autoSpaceActive && commit && !isComposing()) {
      autoSpaceHelper.onCandidateCommitted(pCandidate.text);
    }
  }

  @Override
  protected void onResetInternalStates() {
    super.onResetInternalStates();
    selectedCandidate = null;
    // Emptied here so that the next composition starts with no leftover typed chars.
    composingBuffer.setLength(0);
  }

  /**
   * @return whether the given key data is alphabetic
   */
  protected boolean isLatinLetterKey(KeyData keyData) {
    return (keyData.data instanceof String
            && LETTERS_PATTERN.matcher((String) keyData.data).matches());
  }

  /**
   * Decodes the InputEvent and returns a value which indicates whether it's
   * successful.
   */
  protected boolean decodeKeyEvent(Event inputEvent) {
    // Same category label for the decode start and finish metrics.
    final String decodeCategory = "HmmTyping";
    if (mUserMetrics != null) {
      mUserMetrics.trackDecodeStart(decodeCategory);
    }
    // Candidates refresh only when the engine accepts the input, yet the key is reported consumed
    // either way.
    if (inputKeyToEngine(inputEvent)) {
      updateCandidates();
    }
    if (mUserMetrics != null) {
      mUserMetrics.trackDecodeFinish(decodeCategory);
    }
    return true;
  }

  /**
   * Appends the input character to {@code composingBuffer} and feeds the key
   * to the engine, returning the engine's result.
   */
  protected boolean inputKeyToEngine(Event inputEvent) {
    // The append happens before the engine call and whatever its result; the cast relies on the
    // payload being a String, which isLatinLetterKey checks before this runs.
    composingBuffer.append((String) inputEvent.keyDatas[0].data);
    return mHmmEngineWrapper.input(inputEvent.keyDatas,
        inputEvent.scores, inputEvent.metaKeyMask);
  }

  /**
   * Updates candidates with the current {@code mHmmEngineWrapper}.
   */
  protected void updateCandidates() {
    // The composing text is refreshed first, then the T9 token candidates, then the text candidate
    // list.
    updateComposingText(getComposingDisplayText());

    if (isT9Input()) {
      // Shows upper-cased token candidates when the first unselected input is
      // upper case.
      boolean generateCasingCandidateForT9 = false;
      // Counts the leading inputs already fixed by token selection; the buffer char at that index
      // is the first open one. For example, buffer "hEl" with 1 selection checks 'E', which is
      // upper case, so capitalized candidates are shown.
      int numTokenCandidateSelections = mHmmEngineWrapper.getNumberOfTokenCandidateSelections();
      if (numTokenCandidateSelections < composingBuffer.length()) {
        char firstUnselectedInput = composingBuffer.charAt(numTokenCandidateSelections);
        if (Character.isUpperCase(firstUnselectedInput)) {
          generateCasingCandidateForT9 = true;
          List<Candidate> candidateList = mHmmEngineWrapper.getTokenCandidates();
          List<Candidate> capitalizedTokenCandidates = new ArrayList<Candidate>();
          for (int i = 0; i < candidateList.size(); ++i) {
            Candidate candidate = candidateList.get(i);
            // Keeps text, type and data, and upper-cases only the reading text using the default
            // locale.
            capitalizedTokenCandidates.add(new Candidate(
                candidate.text,
                candidate.readingText.toString().toUpperCase(),
                candidate.type,
                candidate.data));
          }
          updateReadingTextCandidates(capitalizedTokenCandidates);
        }
      }

      if (!generateCasingCandidateForT9) {
        updateReadingTextCandidates(mHmmEngineWrapper.getTokenCandidates());
      }
    }

    // The engine's candidate iterator is wrapped together with composingBuffer.
    updateTextCandidates(new CandidateIterator(mHmmEngineWrapper.createCandidateIterator(),
        composingBuffer));
  }

  /**
   * Returns the composing text rendered by {@code composingTextSource}.
   */
  protected CharSequence getComposingDisplayText() {
    // Renders through composingTextSource, unlike commitComposing, which uses
    // composingTextRenderer.
    ComposingText text = mHmmEngineWrapper.getComposingText(composingTextSource);
    return text.text;
  }

  @Override
  public void onSelectionChanged(Reason selectionChange) {
    super.onSelectionChanged(selectionChange);

    if (autoSpaceActive) {
      autoSpaceHelper.onSelectionChanged(selectionChange);
    }
    // Only a selection change of reason OTHER forgets the last commit; other reasons keep the
    // dictionary undo available.
    if (selectionChange == Reason.OTHER) {
      lastCommittedText = null;
    }
  }

  @Override
  public boolean shouldAppendAutoSpace(char pChar) {
    // Tests one char: letters and '.', ',', ';', ':', '!', '?', ')', ']' or '}' give true, while a
    // digit or space gives false.
    return TRAILING_PUNCTUATION_PATTERN.matcher(String.valueOf(pChar)).matches();
  }

  @Override
  protected IHmmEngineWrapper createHmmEngineWrapper() {
    // The engine comes from createEngine, which subclasses override, and is given the
    // user-dictionary file name from getHmmEngineFactory's factory.
    HmmEngineInterface hmmEngine = createEngine();
    IHmmEngineWrapper engine = new HmmEngineWrapper(hmmEngine);
    // Adds the user dictionary.
    AbstractHmmEngineFactory ehef = getHmmEngineFactory();
    engine.addUserDictionaryDataId(
        ehef.getMutableDictionaryFileName(
            AbstractHmmEngineFactory.MutableDictionaryType.USER_DICTIONARY));
    return engine;
  }

  @Override
  protected AbstractHmmEngineFactory getHmmEngineFactory() {
    return EnglishHmmEngineFactoryProvider.getInstance(mContext);
  }

  /**
   * Creates a {@code HmmEngineInterface} that will be used for composing.
   */
  protected HmmEngineInterface createEngine() {
    return EnglishHmmEngineFactoryProvider.getInstance(mContext).getEngine();
  }

  @Override
  public void deleteCandidate(Candidate candidate) {
    // Nothing happens when there is no accessor or no original word; the engine drops the
    // candidate and the list refreshes only if the dictionary removal returns true.
    String word = mHmmEngineWrapper.getCandidateOriginalText(candidate);
    if (userDictionaryAccessor == null || word == null) {
      return;
    }
    if (userDictionaryAccessor.remove(word)) {
      mHmmEngineWrapper.deleteCandidate(candidate);
      updateCandidates();
    }
  }

}
