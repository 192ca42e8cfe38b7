/*
 * Base for decode processors: it stores the delegates and context it is given, sends each incoming
 * message to an overridable hook chosen by the message type ordinal, and provides do* helpers that
 * wrap an output in a ProcessMessage and send it to the processor delegate. The hooks do nothing
 * and return false by default, so a subclass overrides only the ones it needs and produces output
 * through the helpers. Finish-composing and abort-composing messages are always reported as
 * consumed. For the other messages, a hook's return value decides whether the message counts as
 * consumed.
 */
package com.google.android.apps.inputmethod.libs.framework.ime;

import android.content.Context;
import android.view.inputmethod.EditorInfo;

import com.google.android.apps.inputmethod.libs.experiments.UrgentSignalsProcessor;
import com.google.android.apps.inputmethod.libs.framework.core.Candidate;
import com.google.android.apps.inputmethod.libs.framework.core.Event;
import com.google.android.apps.inputmethod.libs.framework.core.IImeContextDelegate;
import com.google.android.apps.inputmethod.libs.framework.core.IImeUserMetricsDelegate;
import com.google.android.apps.inputmethod.libs.framework.core.IMetrics;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.core.SelectionChangeTracker;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ImeDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardGroupDef;

import java.util.List;

import unnamed.ExperimentConfig;

public class BaseDecodeProcessor implements IImeContextAwareProcessor,
      IImeDecodeProcessor, IImeProcessor, IImeUserMetricsAwareProcessor {

  /**
   * Set through setImeContextDelegate, which first passes the argument to checkNotNull.
   */
  public IImeContextDelegate mImeContextDelegate;
  public IImeProcessorDelegate mImeProcessorDelegate;
  public ImeDef mImeDef;
  /**
   * Stays null unless setImeUserMetricsDelegate is called; trackSelectCandidate checks for this.
   */
  public IMetrics mMetrics;

  public Context mContext;
  public ExperimentConfig mPreferences;

  @Override
  public void setImeContextDelegate(IImeContextDelegate contextDelegate) {
    UrgentSignalsProcessor.checkNotNull(contextDelegate);
    mImeContextDelegate = contextDelegate;
  }

  @Override
  public void setImeUserMetricsDelegate(IImeUserMetricsDelegate userMetricsDelegate) {
    // The argument is dereferenced, so it must not be null.
    mMetrics = userMetricsDelegate.getMetrics();
  }

  @Override
  public void initialize(Context context, IImeProcessorDelegate processorDelegate,
      ImeDef imeDef) {
    // Every do* helper uses mImeProcessorDelegate, so initialize must run before any of them.
    mContext = context;
    mImeProcessorDelegate = processorDelegate;
    mImeDef = imeDef;
    mPreferences = ExperimentConfig.getInstance(context);
  }

  @Override
  public boolean shouldHandle(Event event) {
    return false;
  }

  @Override
  public final boolean doProcess(final ProcessMessage processMessage) {
    boolean consumed = false;
    switch (processMessage.type.ordinal()) {
      case 0:
        onImeActivate(processMessage.editorInfo);
        break;

      case 22:
        onImeClosed();
        break;

      case 23:
        onImeDeactivate();
        break;

      case 1:
        onKeyboardActivated(processMessage.keyboardType, processMessage.isKeyboardOpen);
        break;

      case 14:
        onKeyboardStateChanged(processMessage.previousKeyboardState,
            processMessage.currentKeyboardState);
        break;

      case 15:
        onSelectionChanged(processMessage.selectionReason, processMessage.selectionStart,
            processMessage.selectionEnd, processMessage.newSelectionEnd);
        break;

      case 6:
        consumed = onRequestCandidates(processMessage.requestedCount);
        break;

      case 8:
        consumed = onSelectReadingTextCandidate(processMessage.candidate,
            processMessage.isCommitted);
        break;

      case 11:
        consumed = onSelectTextCandidate(processMessage.candidate, processMessage.isCommitted);
        break;

      case 24:
        onCommitCompletionText(processMessage.text);
        break;

      case 19:
        consumed = onDeleteCandidate(processMessage.candidate);
        break;

      // These two are consumed whatever the hook does.
      case 12:
        onFinishComposing();
        consumed = true;
        break;

      case 17:
        onAbortComposing();
        consumed = true;
        break;

      case 2:
        consumed = onHandleEvent(processMessage.event);
        break;

      case 4:
        consumed = onUpdateTextCandidates(processMessage.isFinal);
        break;

      default:
        break;
    }
    return consumed;
  }

  @Override
  public boolean isComposing() {
    return false;
  }

  public final void doCommitText(CharSequence text, ProcessMessage.TextOrigin origin,
      boolean isMoveCursor, int newCursorPosition) {
    // Builds the commit message with this processor as its source and sends it straight on.
    mImeProcessorDelegate.processMessage(ProcessMessage.obtainCommitText(
        text, origin, isMoveCursor, newCursorPosition, this));
  }

  public final void doSetComposing(CharSequence text, int newCursorPosition) {
    mImeProcessorDelegate.processMessage(ProcessMessage.obtainSetComposing(
        text, newCursorPosition, this));
  }

  public final void doAppendTextCandidates(List<Candidate> candidates, Candidate lastCandidate,
      boolean finalCandidates) {
    mImeProcessorDelegate.processMessage(ProcessMessage.obtainAppendTextCandidates(
        candidates, lastCandidate, finalCandidates, this));
  }

  public final void doSetReadingTextCandidates(List<Candidate> candidates) {
    mImeProcessorDelegate.processMessage(ProcessMessage.obtainSetReadingTextCandidates(
        candidates, this));
  }

  public final void doUpdateTextCandidates(boolean containsFinal) {
    mImeProcessorDelegate.processMessage(ProcessMessage.obtainUpdateTextCandidates(
        containsFinal, this));
  }

  protected final void doChangeKeyboardState(long newKeyboardState, boolean isLocked) {
    mImeProcessorDelegate.processMessage(ProcessMessage.obtainChangeKeyboardState(newKeyboardState,
        isLocked, this));
  }

  protected final void doSendKeyData(KeyData keyData, int metaKeyMask) {
    // Wraps one key data in a new event and sets the meta mask on it before sending.
    final Event event = Event.obtainWithKeyData(keyData);
    event.metaKeyMask = metaKeyMask;
    doSendEvent(event);
  }

  protected final void doSendEvent(Event event) {
    mImeProcessorDelegate.processMessage(ProcessMessage.obtainSendEvent(event, this));
  }

  protected final void doFinishComposingText() {
    mImeProcessorDelegate.processMessage(ProcessMessage.obtainFinishComposingText(this));
  }

  /**
   * The hooks from here on are empty defaults; the ones that return a value return false, so the
   * matching message stays unconsumed.
   */
  public void onImeActivate(EditorInfo editorInfo) {
  }

  public void onImeDeactivate() {
  }

  public void onImeClosed() {
  }

  protected void onKeyboardActivated(KeyboardGroupDef.KeyboardType keyboardType,
      boolean activated) {
  }

  protected void onFinishComposing() {
  }

  public void onAbortComposing() {
  }

  public boolean onRequestCandidates(int limit) {
    return false;
  }

  public void onCommitCompletionText(CharSequence text) {
  }

  protected boolean onSelectTextCandidate(Candidate candidate, boolean generateEvents) {
    return false;
  }

  protected boolean onSelectReadingTextCandidate(Candidate candidate, boolean generateEvents) {
    return false;
  }

  protected boolean onDeleteCandidate(Candidate candidate) {
    return false;
  }

  public boolean onUpdateTextCandidates(boolean containsFinal) {
    return false;
  }

  protected boolean onHandleEvent(Event event) {
    return false;
  }

  protected void onSelectionChanged(SelectionChangeTracker.Reason reason, int selectionStart,
      int selectionEnd, int nbOfCompositing) {

    // Unless the change came from the IME, any non-zero sum of start, end and the third value ends
    // composing. With 0, 0, 0 nothing happens; with 3, 3, 0 the finish message is sent and then
    // the abort hook runs.
    if (reason != SelectionChangeTracker.Reason.IME
        && selectionEnd + nbOfCompositing + selectionStart > 0) {
      doFinishComposingText();
      onAbortComposing();
    }
  }

  protected void onKeyboardStateChanged(long previousKeyboardState, long newKeyboardState) {
  }

  protected void trackSelectCandidate(Candidate candidate, String correctText) {
    // Logs metric 133 with the candidate only when a metrics object has been set.
    if (mMetrics != null) {
      mMetrics.logMetrics(133, candidate);
    }
  }
}
