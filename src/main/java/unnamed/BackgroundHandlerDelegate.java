/*
 * Bridges the wrapped IME's synchronous interface to the main thread. process is called for each
 * background message: it initializes the wrapped IME once, remembers the message ID and dispatches
 * on the code. It then adds a 109 completion reply and decides whether to post the collected
 * replies as one code 100 batch to the foreground handler. The IImeDelegate callbacks that change
 * the editor each become a reply tagged with the current message ID, while text reads go straight
 * to the service's delegate. Candidate requests and selections carry version numbers, and those
 * quoting an outdated list are ignored.
 */
package unnamed;

import android.os.Message;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;

import com.google.android.apps.inputmethod.libs.framework.core.Candidate;
import com.google.android.apps.inputmethod.libs.framework.core.Event;
import com.google.android.apps.inputmethod.libs.framework.core.IIme;
import com.google.android.apps.inputmethod.libs.framework.core.IImeDelegate;
import com.google.android.apps.inputmethod.libs.framework.core.IMetrics;
import com.google.android.apps.inputmethod.libs.framework.core.IUserMetrics;
import com.google.android.apps.inputmethod.libs.framework.ime.AbstractAsyncIme;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs an async IME's wrapped IME on the background thread and is that IME's delegate there: its
 * output is batched as reply messages (codes 101-116, then 109 with the ID of the message done)
 * and posted to the main thread when the queue is idle, on a flush request or after activation.
 */
public final class BackgroundHandlerDelegate implements IImeDelegate {
  private final AbstractAsyncIme ime;
  public IIme wrappedIme;
  public boolean started;
  /** A flush request is queued and not yet done. */
  public volatile boolean flushPending;

  /**
   * Replies collected since the last batch was posted, in the order the wrapped IME produced them.
   */
  private final List<Message> replies = new ArrayList<Message>();
  private boolean initialized;
  /**
   * The ID of the main-thread message being processed. Every reply, and the batch itself, carries
   * this ID in arg1.
   */
  private int messageId;
  /**
   * Incremented each time the wrapped IME announces new text candidates. Candidate requests and
   * text selections must quote the current value to take effect.
   */
  private int textVersion;
  /**
   * Incremented with each new reading-candidate list. Reading selections must quote the current
   * value.
   */
  private int readingVersion;

  public BackgroundHandlerDelegate(AbstractAsyncIme ime) {
    this.ime = ime;
  }

  /**
   * Creates the wrapped IME here; it is initialized on the background thread before its first
   * message.
   */
  public void start() {
    // Until start runs, flush does nothing.
    started = true;
    wrappedIme = ime.createWrappedIme();
  }

  /** Asks the background thread to post the replies it holds. */
  public void flush() {
    if (!started) {
      return;
    }
    // The flag is raised before code 1 is queued and cleared when that message is processed, so
    // other threads can see that a flush is in flight.
    flushPending = true;
    ime.mBackgroundHandler.sendMessage(1, 0, null);
  }

  void process(Message msg) {
    // The flag makes initialization happen exactly once, whichever message arrives first, a close
    // included.
    if (!initialized) {
      initialized = true;
      wrappedIme.initialize(ime.mContext, ime.mImeDef, this);
    }
    Object obj = msg.obj;
    // A flush carries no ID of its own, so the ID of the last real message stays in place for the
    // batch.
    if (msg.what != 1) {
      messageId = msg.arg1;
    }
    switch (msg.what) {
      case 2:
        wrappedIme.close();
        // quitSafely lets messages already due run, then stops the thread. Returning here skips
        // the completion reply and the batch post.
        ime.mBackgroundHandler.getLooper().quitSafely();
        return;
      case 3:
        wrappedIme.onActivate((EditorInfo) obj);
        break;
      case 4:
        wrappedIme.onDeactivate();
        break;
      case 5:
        wrappedIme.finishComposing();
        break;
      case 6:
        // Replies held from before the reset are stale.
        replies.clear();
        // The versions restart at 0. For example, a queued request quoting version 3 from before
        // the reset no longer matches.
        textVersion = readingVersion = 0;
        wrappedIme.abortComposing();
        break;
      case 7:
        // An event the wrapped IME leaves goes back to the keyboard and the editor.
        if (wrappedIme.handle((Event) obj)) {
          ((Event) obj).recycle();
        } else {
          sendEvent((Event) obj);
        }
        break;
      case 8: {
        CandidateRequest request = (CandidateRequest) obj;
        // A request made against an older candidate list is dropped: with textVersion 4, a request
        // quoting 3 does nothing. Either way, the request goes back to its pool.
        if (request.version == textVersion) {
          wrappedIme.requestCandidates(request.start);
        }
        CandidateRequest.POOL.release(request);
        break;
      }
      case 9:
      case 10: {
        CandidateSelection selection = (CandidateSelection) obj;
        // Each kind of selection is checked against its own version counter.
        if (msg.what == 9 && selection.version == readingVersion) {
          wrappedIme.selectReadingTextCandidate(selection.candidate, selection.isPrediction);
        } else if (msg.what == 10 && selection.version == textVersion) {
          wrappedIme.selectTextCandidate(selection.candidate, selection.isPrediction);
        }
        break;
      }
      case 11: {
        SelectionChangeRequest request = (SelectionChangeRequest) obj;
        wrappedIme.onSelectionChanged(request.reason, request.newSelStart, request.newSelEnd,
            request.candidatesStart);
        SelectionChangeRequest.POOL.release(request);
        break;
      }
      case 12: {
        KeyboardStateRequest request = (KeyboardStateRequest) obj;
        wrappedIme.onKeyboardStateChanged(request.oldKeyState, request.newKeyState);
        KeyboardStateRequest.POOL.release(request);
        break;
      }
      case 13:
        wrappedIme.deleteCandidate((Candidate) obj);
        break;
      case 14: {
        KeyboardActivation activation = (KeyboardActivation) obj;
        wrappedIme.onKeyboardActivated(activation.keyboardType, activation.hasDistractor);
        KeyboardActivation.POOL.release(activation);
        break;
      }
      case 15:
        wrappedIme.onDisplayCompletions((CompletionInfo[]) obj);
        break;
      case 16:
        wrappedIme.onCursorCapsModeChanged((Integer) obj);
        break;
      default:
        break;
    }
    // Every processed message except a flush adds a 109 reply, marking messageId as done.
    if (msg.what == 1) {
      flushPending = false;
    } else {
      reply(109, 0, null);
    }
    // Replies are posted after a flush, after an activation (code 3), or when nothing more is
    // queued. Otherwise they wait, so consecutive messages share one batch.
    if (msg.what == 1 || msg.what == 3 || ime.mBackgroundHandler.isIdle()) {
      if (!replies.isEmpty()) {
        // The batch gets a copy of the list, because replies is cleared and reused right
        // afterwards.
        Message batch = ime.mForegroundHandler.obtainMessage(100, messageId, 0,
            new ArrayList<Message>(replies));
        replies.clear();
        batch.sendToTarget();
      }
    }
  }

  private void reply(int what, int arg2, Object obj) {
    // The message has a null target: these messages are payloads carried inside a batch, never
    // sent on their own.
    replies.add(Message.obtain(null, what, messageId, arg2, obj));
  }

  @Override
  public void sendEvent(Event event) {
    reply(105, 0, event);
  }

  @Override
  public void setComposingText(CharSequence text, int newCursorPosition) {
    reply(101, newCursorPosition, text);
  }

  @Override
  public void commitText(CharSequence text, boolean isCorrection, int newCursorPosition) {
    reply(106, 0, new CommitText(text, isCorrection, newCursorPosition));
  }

  @Override
  public void textCandidatesUpdated(boolean expectingNew) {
    // textVersion is incremented before use, so the announcement carries the new version in arg2.
    // appendTextCandidates then tags its batches with that same value.
    reply(102, ++textVersion, expectingNew);
  }

  @Override
  public void appendTextCandidates(List<Candidate> candidates, Candidate compositionCandidate,
      boolean force) {
    reply(103, textVersion, new TextCandidatesBatch(candidates, compositionCandidate, force));
  }

  @Override
  public void setReadingTextCandidates(List<Candidate> candidates) {
    // The new reading list gets a fresh version, which selections of reading candidates must
    // quote.
    reply(104, ++readingVersion, candidates);
  }

  @Override
  public void replaceText(int beforeLength, int afterLength, CharSequence text,
      boolean forInlineCorrection) {
    reply(107, 0, new ReplaceText(beforeLength, afterLength, text, forInlineCorrection));
  }

  @Override
  public void changeKeyboardState(long state, boolean enabled) {
    reply(108, 0, new KeyboardStateChange(state, enabled));
  }

  @Override
  public void finishComposingText() {
    reply(110, 0, null);
  }

  @Override
  public void setComposingRegion(int beforeLength, int afterLength) {
    reply(111, 0, new SelectionRange(beforeLength, afterLength));
  }

  @Override
  public void beginBatchEdit() {
    reply(112, 0, null);
  }

  @Override
  public void endBatchEdit() {
    reply(113, 0, null);
  }

  @Override
  public void updateText(int beforeLength, int afterLength, CharSequence text,
      CharSequence correctedText, CharSequence textAfterCursor, CharSequence composingText,
      CharSequence composingTextAfter) {
    reply(114, 0, new TextUpdate(beforeLength, afterLength, text, correctedText, textAfterCursor,
        composingText, composingTextAfter));
  }

  @Override
  public void offsetSelection(int startOffset, int endOffset) {
    reply(115, 0, new SelectionRange(startOffset, endOffset));
  }

  @Override
  public void hideTextViewHandles() {
    reply(116, 0, null);
  }

  /** The wrapped IME runs on this thread: nothing is pending for it to report. */
  @Override
  public void finishAsyncCall() {
  }

  /** Read straight from the editor: the service's delegate answers from any thread. */
  @Override
  public CharSequence getTextBeforeCursor(int n, int flags) {
    return ime.mImeDelegate.getTextBeforeCursor(n, flags);
  }

  @Override
  public CharSequence getTextAfterCursor(int n, int flags) {
    return ime.mImeDelegate.getTextAfterCursor(n, flags);
  }

  @Override
  public IMetrics getMetrics() {
    return ime.getMetrics();
  }

  @Override
  public IUserMetrics getUserMetrics() {
    return ime.mImeDelegate.getUserMetrics();
  }
}
