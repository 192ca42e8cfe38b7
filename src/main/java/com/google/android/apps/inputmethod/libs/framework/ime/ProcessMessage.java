/*
 * Carries one request or notification between the IME and its processors: a type tag, the sender,
 * and whichever payload fields that type uses. Each static obtain method goes through
 * obtainMessage, which checks type and source, reuses a pooled instance or constructs one, and
 * sets type and source; the obtain method then fills only the fields of its own type. recycle
 * resets every instance field and hands the object back to the shared static pool. That reset is
 * what lets each obtain method leave other fields untouched, and it means a message must not be
 * read after it has been recycled.
 */
package com.google.android.apps.inputmethod.libs.framework.ime;

import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;

import com.google.android.apps.inputmethod.libs.experiments.UrgentSignalsProcessor;
import com.google.android.apps.inputmethod.libs.framework.core.Candidate;
import com.google.android.apps.inputmethod.libs.framework.core.Event;
import com.google.android.apps.inputmethod.libs.framework.core.Recyclable;
import com.google.android.apps.inputmethod.libs.framework.core.SelectionChangeTracker;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardGroupDef;

import java.util.List;

import unnamed.ObjectPool;

/**
 * Message passed to processMessage of the IME processors.
 */
public final class ProcessMessage implements Recyclable {

  /**
   * Denotes the type of text origin.
   */
  public enum TextOrigin {
    /**
     * recycle restores NONE, so a reused message that was not filled by obtainCommitText reports
     * NONE here.
     */
    NONE,
    ORIGINAL,
    CONVERTED
  }

  /**
   * Defines the message type.
   */
  public enum MessageType {
    /**
     * ProcessorBasedIme turns configured integer keys into these constants with values()[key] and
     * stores process orders by ordinal(). Inserting or reordering constants therefore changes
     * which configured order applies to which message type.
     */
    IME_ACTIVATE,
    KEYBOARD_ACTIVATED,
    HANDLE_EVENT,
    SET_COMPOSING,
    UPDATE_TEXT_CANDIDATES,
    SET_READING_TEXT_CANDIDATES,
    REQUEST_CANDIDATES,
    APPEND_TEXT_CANDIDATES,
    SELECT_READING_TEXT_CANDIDATE,
    COMMIT_TEXT,
    SEND_EVENT,
    SELECT_TEXT_CANDIDATE,
    FINISH_COMPOSING,
    CHANGE_KEYBOARD_STATE,
    KEYBOARD_STATE_CHANGED,
    SELECTION_CHANGED,
    FINISH_COMPOSING_TEXT,
    ABORT_COMPOSING,
    SET_COMPOSING_REGION,
    DELETE_CANDIDATE,
    DISPLAY_COMPLETIONS,
    REPLACE_TEXT,
    IME_CLOSE,
    IME_DEACTIVATE,
    COMMIT_COMPLETION_TEXT,
    CURSOR_CAPS_MODE_CHANGED,
    OFFSET_SELECTION,
  }

  /**
   * Type of the message.
   */
  public MessageType type;

  /**
   * Source of the message.
   */
  public Object source;

  /**
   * Editor information of the activated editor.
   */
  public EditorInfo editorInfo;

  /**
   * Parameters for keyboard activation.
   */
  public KeyboardGroupDef.KeyboardType keyboardType;
  /**
   * Set together with keyboardType, only by obtainKeyboardActivated.
   */
  public boolean isKeyboardOpen;

  /**
   * Parameters for selection changing detection.
   */
  public SelectionChangeTracker.Reason selectionReason;
  /**
   * All three are filled by obtainSelectionChanged; recycle resets selectionStart to -1 and the
   * other two to 0.
   */
  public int selectionStart;
  public int selectionEnd;
  public int newSelectionEnd;

  /**
   * Parameters for generic events.
   */
  public Event event;

  /**
   * Parameter for candidate selection.
   */
  public Candidate candidate;
  /**
   * Shared by SELECT_TEXT_CANDIDATE and SELECT_READING_TEXT_CANDIDATE, whose obtain methods copy
   * their isComplete argument here.
   */
  public boolean isCommitted;

  /**
   * Extra param to indicate the requested candidate count; used in REQUEST_CANDIDATES msg.
   */
  public int requestedCount;

  /**
   * Parameters for keyboard state.
   */
  public long previousKeyboardState;
  public long currentKeyboardState;

  /**
   * Parameters for TextView (EditText) display completion.
   */
  public CompletionInfo[] completions;

  /**
   * Parameter for text operations.
   */
  public CharSequence text;
  /**
   * Shared by SET_COMPOSING and COMMIT_TEXT; the remaining two fields are filled only by
   * obtainCommitText.
   */
  public int newCursorPosition;
  public TextOrigin textOrigin;
  public boolean isMoveCursor;

  /**
   * Parameter for text candidates.
   */
  public boolean isFinal;

  /**
   * Parameter for text candidates.
   */
  public List<Candidate> candidates;
  /**
   * Filled only by obtainAppendTextCandidates, alongside candidates and isFinal.
   */
  public Candidate lastCandidate;

  /**
   * Spare integer for passing extra parameters.
   */
  public int extraInt1;
  /**
   * Neither is filled by any obtain method and recycle resets both to 0, so a sender that needs
   * them sets them after obtaining the message.
   */
  public int extraInt2;

  /**
   * Parameters for keyboard state changing requests.
   */
  public long newKeyboardState;
  /**
   * Filled by obtainChangeKeyboardState, the state from its oldState argument and this flag from
   * its isForAll argument.
   */
  public boolean isKeyboardLocked;

  /**
   * Parameters for offset selection.
   */
  public int offsetStart;
  /**
   * ScrubMoveProcessor passes the same signed count for both ends; a move of three code points
   * left arrives as -3 and -3.
   */
  public int offsetEnd;

  /**
   * Static, so every message shares it; obtainMessage takes from it and recycle returns to it.
   */
  static private ObjectPool<ProcessMessage> pool;

  static {
    pool = new ObjectPool<ProcessMessage>(8);
  }

  /**
   * Private, so new instances come only from obtainMessage when the pool yields none.
   */
  private ProcessMessage() {
  }

  /**
   * editorInfo is checked before obtainMessage runs, so the check happens ahead of taking an
   * instance from the pool.
   */
  public static ProcessMessage obtainImeActivate(EditorInfo editorInfo, Object source) {
    UrgentSignalsProcessor.checkNotNull(editorInfo);
    ProcessMessage message = obtainMessage(MessageType.IME_ACTIVATE, source);
    message.editorInfo = editorInfo;
    return message;
  }

  public static ProcessMessage obtainImeClose(Object source) {
    return obtainMessage(MessageType.IME_CLOSE, source);
  }

  public static ProcessMessage obtainImeDeactivate(Object source) {
    return obtainMessage(MessageType.IME_DEACTIVATE, source);
  }

  public static ProcessMessage obtainKeyboardActivated(
      KeyboardGroupDef.KeyboardType keyboardType, boolean isKeyboardOpen, Object source) {
    UrgentSignalsProcessor.checkNotNull(keyboardType);

    ProcessMessage message = obtainMessage(MessageType.KEYBOARD_ACTIVATED, source);
    message.keyboardType = keyboardType;
    message.isKeyboardOpen = isKeyboardOpen;
    return message;
  }

  public static ProcessMessage obtainSelectionChanged(
      SelectionChangeTracker.Reason reason, int selectionStart, int selectionEnd,
      int newSelectionEnd, Object source) {
    UrgentSignalsProcessor.checkNotNull(reason);

    ProcessMessage message = obtainMessage(MessageType.SELECTION_CHANGED, source);
    message.selectionReason = reason;
    message.selectionStart = selectionStart;
    message.selectionEnd = selectionEnd;
    message.newSelectionEnd = newSelectionEnd;
    return message;
  }

  public static ProcessMessage obtainHandleEvent(Event event, Object source) {
    UrgentSignalsProcessor.checkNotNull(event);

    ProcessMessage message = obtainMessage(MessageType.HANDLE_EVENT, source);
    message.event = event;
    return message;
  }

  public static ProcessMessage obtainAbortComposing(Object source) {
    return obtainMessage(MessageType.ABORT_COMPOSING, source);
  }

  public static ProcessMessage obtainFinishComposing(Object source) {
    return obtainMessage(MessageType.FINISH_COMPOSING, source);
  }

  /**
   * candidate is not checked here, unlike obtainDeleteCandidate, so a null candidate is stored as
   * given.
   */
  public static ProcessMessage obtainSelectTextCandidate(
      Candidate candidate, boolean isComplete, Object source) {
    ProcessMessage message = obtainMessage(MessageType.SELECT_TEXT_CANDIDATE, source);
    message.candidate = candidate;
    message.isCommitted = isComplete;
    return message;
  }

  public static ProcessMessage obtainSelectReadingTextCandidate(
      Candidate candidate, boolean isComplete, Object source) {
    ProcessMessage message = obtainMessage(MessageType.SELECT_READING_TEXT_CANDIDATE, source);
    message.candidate = candidate;
    message.isCommitted = isComplete;
    return message;
  }

  /**
   * The count is stored as given, with no range check.
   */
  public static ProcessMessage obtainRequestCandidates(int requestedCount, Object source) {
    ProcessMessage message = obtainMessage(MessageType.REQUEST_CANDIDATES, source);
    message.requestedCount = requestedCount;
    return message;
  }

  public static ProcessMessage obtainKeyboardStateChanged(
      long previousState, long currentState, Object source) {
    ProcessMessage message = obtainMessage(MessageType.KEYBOARD_STATE_CHANGED, source);
    message.previousKeyboardState = previousState;
    message.currentKeyboardState = currentState;
    return message;
  }

  public static ProcessMessage obtainDeleteCandidate(Candidate candidate, Object source) {
    UrgentSignalsProcessor.checkNotNull(candidate);

    ProcessMessage message = obtainMessage(MessageType.DELETE_CANDIDATE, source);
    message.candidate = candidate;
    return message;
  }

  public static ProcessMessage obtainDisplayCompletions(CompletionInfo[] completions,
      Object source) {
    ProcessMessage message = obtainMessage(MessageType.DISPLAY_COMPLETIONS, source);
    message.completions = completions;
    return message;
  }

  public static ProcessMessage obtainSetComposing(CharSequence text, int newCursorPosition,
      Object source) {
    ProcessMessage message = obtainMessage(MessageType.SET_COMPOSING, source);
    message.text = text;
    message.newCursorPosition = newCursorPosition;
    return message;
  }

  public static ProcessMessage obtainSendEvent(Event event, Object source) {
    UrgentSignalsProcessor.checkNotNull(event);

    ProcessMessage message = obtainMessage(MessageType.SEND_EVENT, source);
    message.event = event;
    return message;
  }

  /**
   * text, origin, cursor flag and position all travel in one COMMIT_TEXT message; fields of other
   * types keep their reset values.
   */
  public static ProcessMessage obtainCommitText(CharSequence text, TextOrigin textOrigin,
      boolean isMoveCursor, int newCursorPosition, Object source) {
    ProcessMessage message = obtainMessage(MessageType.COMMIT_TEXT, source);
    message.text = text;
    message.textOrigin = textOrigin;
    message.isMoveCursor = isMoveCursor;
    message.newCursorPosition = newCursorPosition;
    return message;
  }

  public static ProcessMessage obtainUpdateTextCandidates(boolean isFinal, Object source) {
    ProcessMessage message = obtainMessage(MessageType.UPDATE_TEXT_CANDIDATES, source);
    message.isFinal = isFinal;
    return message;
  }

  /**
   * The list is stored by reference, so later changes to it by the caller are visible to
   * processors reading this message.
   */
  public static ProcessMessage obtainAppendTextCandidates(List<Candidate> candidates,
      Candidate lastCandidate, boolean isFinal, Object source) {
    ProcessMessage message = obtainMessage(MessageType.APPEND_TEXT_CANDIDATES, source);
    message.candidates = candidates;
    message.lastCandidate = lastCandidate;
    message.isFinal = isFinal;
    return message;
  }

  public static ProcessMessage obtainSetReadingTextCandidates(List<Candidate> candidates,
      Object source) {
    ProcessMessage message = obtainMessage(MessageType.SET_READING_TEXT_CANDIDATES, source);
    message.candidates = candidates;
    return message;
  }

  /**
   * The oldState argument becomes newKeyboardState and isForAll becomes isKeyboardLocked.
   */
  public static ProcessMessage obtainChangeKeyboardState(long oldState, boolean isForAll,
      Object source) {
    ProcessMessage message = obtainMessage(MessageType.CHANGE_KEYBOARD_STATE, source);
    message.newKeyboardState = oldState;
    message.isKeyboardLocked = isForAll;
    return message;
  }

  public static ProcessMessage obtainFinishComposingText(Object source) {
    return obtainMessage(MessageType.FINISH_COMPOSING_TEXT, source);
  }

  public static ProcessMessage obtainCommitCompletionText(CharSequence text, Object source) {
    ProcessMessage message = obtainMessage(MessageType.COMMIT_COMPLETION_TEXT, source);
    message.text = text;
    return message;
  }

  public static ProcessMessage obtainCursorCapsModeChanged(Object source) {
    return obtainMessage(MessageType.CURSOR_CAPS_MODE_CHANGED, source);
  }

  public static ProcessMessage obtainOffsetSelection(int offsetStart, int offsetEnd, Object source) {
    ProcessMessage message = obtainMessage(MessageType.OFFSET_SELECTION, source);
    message.offsetStart = offsetStart;
    message.offsetEnd = offsetEnd;
    return message;
  }

  /**
   * The only place type and source are assigned; every obtain method funnels through here.
   */
  private static ProcessMessage obtainMessage(MessageType type, Object source) {
    UrgentSignalsProcessor.checkNotNull(type);
    UrgentSignalsProcessor.checkNotNull(source);
    ProcessMessage message = pool.acquire();
    // When the pool has nothing to give back, a fresh instance is built, so obtaining never fails
    // for lack of pooled objects.
    if (message == null) {
      message = new ProcessMessage();
    }

    message.type = type;
    message.source = source;
    return message;
  }

  /**
   * Final, so the reset-then-release sequence cannot be overridden.
   */
  @Override
  public final void recycle() {
    type = null;
    source = null;
    editorInfo = null;
    keyboardType = null;
    isKeyboardOpen = false;
    selectionReason = null;
    // selectionStart resets to -1 while the other selection ends reset to 0.
    selectionStart = -1;
    selectionEnd = 0;
    newSelectionEnd = 0;
    event = null;
    candidate = null;
    isCommitted = false;
    requestedCount = 0;
    previousKeyboardState = 0;
    currentKeyboardState = 0;
    completions = null;
    text = null;
    newCursorPosition = 0;
    textOrigin = TextOrigin.NONE;
    isMoveCursor = false;
    isFinal = false;
    candidates = null;
    lastCandidate = null;
    extraInt1 = 0;
    extraInt2 = 0;
    newKeyboardState = 0;
    isKeyboardLocked = false;
    offsetStart = 0;
    offsetEnd = 0;

    // Released only after every field is cleared, so the next obtainMessage gets a blank object
    // and no stale payload from the previous type.
    pool.release(this);
  }
}
