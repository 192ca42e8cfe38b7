package com.google.android.apps.inputmethod.libs.framework.ime;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;

import com.google.android.apps.inputmethod.libs.framework.core.Candidate;
import com.google.android.apps.inputmethod.libs.framework.core.Event;
import com.google.android.apps.inputmethod.libs.framework.core.IIme;
import com.google.android.apps.inputmethod.libs.framework.core.IImeDelegate;
import com.google.android.apps.inputmethod.libs.framework.core.SelectionChangeTracker;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ImeDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardGroupDef;

import java.lang.ref.WeakReference;
import java.util.List;

import unnamed.BackgroundHandler;
import unnamed.BackgroundHandlerDelegate;
import unnamed.CandidateRequest;
import unnamed.CandidateSelection;
import unnamed.CommitText;
import unnamed.KeyboardActivation;
import unnamed.KeyboardStateChange;
import unnamed.KeyboardStateRequest;
import unnamed.ReplaceText;
import unnamed.SelectionChangeRequest;
import unnamed.SelectionRange;
import unnamed.TextCandidatesBatch;
import unnamed.TextUpdate;
import unnamed.BitmapUtils;

/**
 * Runs the wrapped IME on a background handler and replays its output on the main looper; every
 * outgoing message carries an increasing ID so replies that predate a reset can be dropped.
 */
public abstract class AbstractAsyncIme extends AbstractIme {
  public static final String TAG = "AbstractAsyncIme";

  public final BackgroundHandlerDelegate mBackgroundHandlerDelegate =
      new BackgroundHandlerDelegate(this);
  public BackgroundHandler mBackgroundHandler;
  public final ForegroundHandler mForegroundHandler =
      new ForegroundHandler();

  /** Indicates the ID of the last message put into the queue. */
  public int mSentMessageId;

  /** Indicates the ID of the last processed message. */
  public int mProcessedMessageId;

  /** Indicates the ID of the presumed last message to process after reset. */
  public int mResetMessageId;

  /**
   * Indicates the ID of the onActivate message. This message is allowed to survive beyond reset.
   *
   * Initialized with -1 to indicate invalid ID.
   */
  public int mOnActivateMessageId = -1;

  /**
   * Indicates the version of current text candidates in UI thread.
   */
  public int mTextCandidateVersionInForeground;

  /**
   * Indicates the version of text candidates which UI thread is waiting for.
   */
  public int mTextCandidateVersionToBeRequestedInForeground;

  /**
   * Indicates the version of current reading candidates in UI thread.
   */
  public int mReadingTextCandidateVersionInForeground;

  @Override
  public void initialize(Context context, ImeDef imeDef, IImeDelegate imeDelegate) {
    super.initialize(context, imeDef, imeDelegate);
    mForegroundHandler.imeRef = new WeakReference<AbstractAsyncIme>(this);
    mBackgroundHandler = new BackgroundHandler(mBackgroundHandlerDelegate, getMetrics());
    mBackgroundHandlerDelegate.start();
  }

  @Override
  public void close() {
    // Quit background actions
    mBackgroundHandler.clearMessages();
    // Code 2 is sent after clearing the queue so it is the only pending background message.
    mBackgroundHandler.sendMessage(2, 0 /* arg1 */, null /* obj */);
    mBackgroundHandlerDelegate.started = false;
    mBackgroundHandlerDelegate.flushPending = false;
    // Same marking as after a reset, so any reply still arriving after the quit message is
    // dropped.
    mResetMessageId = mProcessedMessageId = mSentMessageId;
    mOnActivateMessageId = -1;

    // Release resources for the foreground Ime
    super.close();
  }


  @Override
  public void onActivate(EditorInfo editorInfo) {
    super.onActivate(editorInfo);
    // Always deliver an activation notice to the wrapped IME
    sendMessageToBackground(3, editorInfo);

    // Preserve the activation notification
    mOnActivateMessageId = mSentMessageId;
  }

  @Override
  public void onDeactivate() {
    super.onDeactivate();
    resetBackgroundIme(true /** commitChanges */);

    // Signal the framework that the async work has finished.
    mImeDelegate.finishAsyncCall();
  }

  @Override
  public final void finishComposing() {
    sendMessageToBackground(5, null);
  }

  @Override
  public final void abortComposing() {
    resetBackgroundIme(false /** commitChanges */);

    // Signal the framework that the async work has finished.
    mImeDelegate.finishAsyncCall();
  }

  private void resetBackgroundIme(boolean commitChanges) {
    // Reject messages until reset is done.
    mBackgroundHandler.clearMessages();
    sendMessageToBackground(6, null);
    if (commitChanges) {
      sendMessageToBackground(4, null);
    }
    // Marking everything sent so far as processed makes shouldDiscardMessage drop replies to
    // pre-reset messages, including the reset and commit messages just queued, while the
    // background still receives them.
    mResetMessageId = mProcessedMessageId = mSentMessageId;
    // Candidate versions restart at zero so that selections and requests sent after the reset
    // carry a fresh version.
    mTextCandidateVersionInForeground = 0;
    mTextCandidateVersionToBeRequestedInForeground = 0;
    mReadingTextCandidateVersionInForeground = 0;
  }

  @Override
  public boolean handle(Event ev) {
    // The flush is triggered only when no flush is pending, so repeated events do not queue extra
    // flushes.
    if (!mBackgroundHandlerDelegate.flushPending) {
      mBackgroundHandlerDelegate.flush();
    }

    IAsyncImeHelper asyncImeHelper = getAsyncImeHelper();
    boolean isComposing = asyncImeHelper.isComposing();
    boolean shouldHandle = asyncImeHelper.shouldHandle(ev);

    // If there are events yet to be handled by the background Ime, or if the
    // background Ime is composing, or if the event can be handled by the background
    // Ime then send it there. Otherwise process it in the UI thread.
    if (hasUnprocessedMessages() || isComposing || shouldHandle) {
      // A copy is queued because the caller may reuse or recycle the original event once this
      // returns.
      Event obtainedCopy = Event.obtainCopy(ev);

      sendMessageToBackground(7, obtainedCopy);
      return true;
    }

    return false;
  }

  @Override
  public void selectTextCandidate(final Candidate candidate, boolean isPrediction) {
    // The selection is tagged with the foreground candidate version so the background can match it
    // against its current list.
    final Object obj = CandidateSelection.of(
        candidate, mTextCandidateVersionInForeground, isPrediction);
    sendMessageToBackground(10, obj);
  }

  @Override
  public void selectReadingTextCandidate(final Candidate candidate, final boolean isPrediction) {
    final Object obj = CandidateSelection.of(
        candidate, mReadingTextCandidateVersionInForeground, isPrediction);
    sendMessageToBackground(9, obj);
  }

  @Override
  public void requestCandidates(int start) {
    // The request carries the version the UI last learned from code 102, so the background can
    // tell which candidate list the request refers to.
    final int version = mTextCandidateVersionToBeRequestedInForeground;
    // Pooled request objects are reused when available; a new one is made only when the pool is
    // empty.
    CandidateRequest obj = CandidateRequest.POOL.acquire();
    if (obj == null) {
      obj = new CandidateRequest();
    }
    obj.start = start;
    obj.version = version;
    sendMessageToBackground(8, obj);
  }

  @Override
  public void onSelectionChanged(
      SelectionChangeTracker.Reason reason, int newSelStart, int newSelEnd, int candidatesStart) {
    SelectionChangeRequest obj = SelectionChangeRequest.POOL.acquire();
    if (obj == null) {
      obj = new SelectionChangeRequest();
    }
    obj.reason = reason;
    obj.newSelStart = newSelStart;
    obj.newSelEnd = newSelEnd;
    obj.candidatesStart = candidatesStart;
    sendMessageToBackground(11, obj);
  }

  @Override
  public void onKeyboardStateChanged(long oldKeyState, long newKeyState) {
    KeyboardStateRequest obj = KeyboardStateRequest.POOL.acquire();
    if (obj == null) {
      obj = new KeyboardStateRequest();
    }
    obj.oldKeyState = oldKeyState;
    obj.newKeyState = newKeyState;
    sendMessageToBackground(12, obj);
  }

  @Override
  public void deleteCandidate(Candidate candidate) {
    sendMessageToBackground(13, candidate);
  }

  @Override
  public void onKeyboardActivated(KeyboardGroupDef.KeyboardType keyboardType, boolean hasDistractor) {
    KeyboardActivation obj = KeyboardActivation.POOL.acquire();
    if (obj == null) {
      obj = new KeyboardActivation();
    }
    obj.keyboardType = keyboardType;
    obj.hasDistractor = hasDistractor;
    sendMessageToBackground(14, obj);
  }

  @Override
  public void onCursorCapsModeChanged(int mode) {
    super.onCursorCapsModeChanged(mode);
    sendMessageToBackground(16, mode);
  }

  @Override
  public void waitForIdleSync() {
    BitmapUtils.waitForSync(mBackgroundHandler.syncHelper);
  }

  @Override
  public void onDisplayCompletions(CompletionInfo[] completions) {
    sendMessageToBackground(15, completions);
  }

  public static final class ForegroundHandler extends Handler {
    public WeakReference<AbstractAsyncIme> imeRef;

    ForegroundHandler() {
      super(Looper.getMainLooper());
    }

    @Override
    public final void handleMessage(Message inputMsg) {
      // The handler holds the IME weakly, so a message posted after the IME is gone is ignored
      // rather than keeping it alive.
      AbstractAsyncIme ime = imeRef.get();
      if (ime == null) {
        // The IME no longer exists
        return;
      }

      if (!ime.shouldDiscardMessage(inputMsg.arg1)) {
        // Code 100 carries a batch of messages
        if (inputMsg.what == 100) {
          @SuppressWarnings("unchecked") List<Message> msgs = (List<Message>) inputMsg.obj;
          for (Message msg : msgs) {
            ime.handleSingleMessage(msg);
          }
        } else {
          ime.handleSingleMessage(inputMsg);
        }
      }
      // The message is recycled even when its contents were discarded.
      BackgroundHandler.recycle(inputMsg);
    }
  }

  private void handleSingleMessage(Message msg) {
    switch (msg.what) {
      case 105:
        mImeDelegate.sendEvent(Event.obtainCopy((Event) msg.obj));
        break;
      case 101:
        mImeDelegate.setComposingText((CharSequence) msg.obj, msg.arg2);
        break;
      case 106: {
        CommitText obj = (CommitText) msg.obj;
        mImeDelegate.commitText(obj.text, obj.newCursorPosition, obj.multiApiLevel);
        break;
      }

      case 102:
        // Code 102 updates only the version to request next; the displayed version changes when
        // code 103 delivers candidates.
        mTextCandidateVersionToBeRequestedInForeground = msg.arg2;
        mImeDelegate.textCandidatesUpdated((Boolean) msg.obj);
        break;

      case 103: {
        mTextCandidateVersionInForeground = msg.arg2;
        @SuppressWarnings("unchecked")
        TextCandidatesBatch obj = (TextCandidatesBatch) msg.obj;
        mImeDelegate.appendTextCandidates(obj.candidates, obj.count, obj.hasMore);
        break;
      }

      case 104:
        mReadingTextCandidateVersionInForeground = msg.arg2;
        @SuppressWarnings("unchecked")
        List<Candidate> candidates = (List<Candidate>) msg.obj;
        mImeDelegate.setReadingTextCandidates(candidates);
        break;

      case 107: {
        ReplaceText obj = (ReplaceText) msg.obj;
        mImeDelegate.replaceText(obj.start, obj.end, obj.text, obj.newCursorPosition);
        break;
      }
      case 108: {
        KeyboardStateChange obj = (KeyboardStateChange) msg.obj;
        mImeDelegate.changeKeyboardState(obj.state, obj.mask);
        break;
      }
      case 109:
        // Code 109 is the only place the processed ID advances, so it must arrive after the
        // replies for that message; clearing the activation ID here lets hasUnprocessedMessages
        // fall back to the ID comparison.
        mProcessedMessageId = msg.arg1;
        if (mProcessedMessageId == mOnActivateMessageId) {
          mOnActivateMessageId = -1;
        }
        mImeDelegate.finishAsyncCall();
        break;
      case 110:
        mImeDelegate.finishComposingText();
        break;
      case 111: {
        SelectionRange obj = (SelectionRange) msg.obj;
        mImeDelegate.setComposingRegion(obj.start, obj.end);
        break;
      }
      case 112:
        mImeDelegate.beginBatchEdit();
        break;
      case 113:
        mImeDelegate.endBatchEdit();
        break;
      case 114: {
        TextUpdate obj = (TextUpdate) msg.obj;
        mImeDelegate.updateText(obj.oldSelStart, obj.oldSelEnd, obj.newSelStart, obj.newSelEnd,
            obj.composingStart, obj.composingEnd, obj.updateFlags);
        break;
      }
      case 115: {
        SelectionRange obj = (SelectionRange) msg.obj;
        mImeDelegate.offsetSelection(obj.start, obj.end);
        break;
      }
      case 116:
        mImeDelegate.hideTextViewHandles();
        break;
    }
  }

  protected final boolean hasUnprocessedMessages() {
    // Work is pending while the activation message is unacknowledged or while the last
    // acknowledged ID lags the last sent ID; this routes later events to the background so they
    // stay in order.
    return mOnActivateMessageId != -1 || (mProcessedMessageId != mSentMessageId);
  }

  /**
   * Adds a message to the message queue for the background queue to process.
   * @param what the message code
   * @param obj the message payload
   */
  private void sendMessageToBackground(int what, Object obj) {
    // IDs are incremented before sending, so the first message gets ID 1 and the starting value 0
    // means nothing has been sent yet.
    mSentMessageId++;
    mBackgroundHandler.sendMessage(what, mSentMessageId, obj);
  }

  /**
   * Returns true if the message was sent before the last reset and is not the
   * activation message.
   * @param id the ID of the message
   *
   * @return true if the message can be safely discarded
   */
  public final boolean shouldDiscardMessage(int id) {
    // A reply is dropped when its ID is at or below the reset mark, unless it is the activation
    // reply; for example, with a reset mark of 12 and activation ID 12, a reply tagged 12 is still
    // applied.
    return (id != mOnActivateMessageId) && id <= mResetMessageId;
  }

  BackgroundHandlerDelegate getBackgroundHandlerDelegate() {
    return mBackgroundHandlerDelegate;
  }

  BackgroundHandler getBackgroundHandler() {
    return mBackgroundHandler;
  }

  public final IIme createWrappedIme() { return createIme(); }

  protected abstract IIme createIme();

  protected abstract IAsyncImeHelper getAsyncImeHelper();
}
