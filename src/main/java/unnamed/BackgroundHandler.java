/*
 * Owns the message queue of the async IME's background thread. The constructor starts a dedicated
 * HandlerThread and binds this handler to its looper. sendMessage queues work with its ID in arg1,
 * and handleMessage hands every message to the delegate. isIdle lets the delegate decide when to
 * post its collected replies, and recycle frees the payloads of reply messages.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.android.apps.inputmethod.libs.framework.core.Event;
import com.google.android.apps.inputmethod.libs.framework.core.IMetrics;
import com.google.android.apps.inputmethod.libs.framework.ime.IAsyncImeHelper;

import java.util.List;

/**
 * The queue of an async IME's background thread: messages from the main thread (codes 1-16, the
 * message ID in arg1) run the wrapped IME through {@link BackgroundHandlerDelegate}.
 */
public final class BackgroundHandler extends Handler {
  private final BackgroundHandlerDelegate delegate;
  /** What waitForIdleSync waits on: this queue. */
  public final Handler syncHelper = this;
  /** The last event queued, while it may still be waiting. */
  private Event lastEvent;

  /** Starts the background thread; {@code metrics} is the IME's (not used here). */
  public BackgroundHandler(BackgroundHandlerDelegate delegate, IMetrics metrics) {
    // The looper must reach super(), so the thread is started in a static helper before the
    // handler exists.
    super(startThread());
    this.delegate = delegate;
  }

  private static android.os.Looper startThread() {
    // getLooper blocks until the new thread has prepared its looper, so the handler never binds to
    // a null looper.
    HandlerThread thread = new HandlerThread("AsyncIme");
    thread.start();
    return thread.getLooper();
  }

  /**
   * Queues a message; an event drops the event queued before it if that one is still waiting and
   * the wrapped IME says the new one supersedes it.
   */
  public void sendMessage(int what, int id, Object obj) {
    // Only code 7 carries events, so only code 7 can replace an earlier queued message.
    if (what == 7) {
      Object helper = delegate.wrappedIme;
      // hasMessages(7, lastEvent) confirms the earlier event is still queued. Once it has been
      // taken from the queue it can no longer be dropped.
      if (lastEvent != null && helper instanceof IAsyncImeHelper && hasMessages(7, lastEvent)
          && ((IAsyncImeHelper) helper).shouldDiscardPreviousInput(lastEvent, (Event) obj)) {
        removeMessages(7, lastEvent);
      }
      lastEvent = (Event) obj;
    }
    // arg1 carries the message ID, which the delegate puts on its replies.
    sendMessage(obtainMessage(what, id, 0, obj));
  }

  public void clearMessages() {
    removeCallbacksAndMessages(null);
  }

  /** Whether no message waits behind the one being processed. */
  boolean isIdle() {
    // Every code from 1 to 16 is checked, so only queued IME work counts against being idle.
    for (int what = 1; what <= 16; what++) {
      if (hasMessages(what)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public void handleMessage(Message msg) {
    delegate.process(msg);
  }

  /**
   * Recycles what a reply message (code 100: a batch) holds once the main thread applied or
   * dropped it; the message itself is the looper's to recycle.
   */
  @SuppressWarnings("unchecked")
  public static void recycle(Message msg) {
    // A batch is unpacked: each reply's payload is recycled first, then the reply Message itself
    // goes back to the pool.
    if (msg.what == 100) {
      for (Message reply : (List<Message>) msg.obj) {
        recycle(reply);
        reply.recycle();
      }
    } else if (msg.what == 105) {
      ((Event) msg.obj).recycle();
    }
  }
}
