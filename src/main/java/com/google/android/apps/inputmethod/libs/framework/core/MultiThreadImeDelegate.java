/*
 * Decorates an IImeDelegate so that calls made off the thread that constructed it are forwarded to
 * that thread through a Handler. On the owner thread each void method calls the wrapped delegate
 * directly; on any other thread it posts a Runnable, so the caller returns before the work runs
 * and posted calls run in posting order. The two text queries hand their work to a Command so that
 * a result can come back, and getUserMetrics passes through on whichever thread calls it.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import android.os.Handler;

import java.util.List;

/**
 * When a {@link IImeDelegate} call is multi-threaded it is necessary to serialize the call onto
 * the thread that created this object. This decorator class provides that functionality for
 * {@link IImeDelegate} implementations.
 * 
 * 
 */
public class MultiThreadImeDelegate implements IImeDelegate {
  final IImeDelegate delegate; 
  /**
   * Captured once in the constructor; each forwarding method compares the current thread's id
   * against it.
   */
  private final long ownerThreadId; 
  final Handler handler;

  /**
   * This is created with a default {@link IImeDelegate} which the MultiThreadImeDelegate will delegate
   * to for all calls.
   * 
   * @param delegate the delegate, designated by ctr.
   */
  public MultiThreadImeDelegate(IImeDelegate delegate) {
    this.delegate = delegate;
    ownerThreadId = Thread.currentThread().getId();
    // The no-argument Handler binds to the constructing thread's Looper, so the constructor must
    // run on a thread that has one, and posted Runnables then execute on that thread.
    handler = new Handler();
  }

  /**
   * Returns true if this was the thread the constructor was called on.
   */
  private boolean isOnOwnerThread() {
    return (Thread.currentThread().getId() == ownerThreadId);
  }

  @Override
  public void setComposingText(final CharSequence text) {
    // On the owner thread the call runs at once, so it can overtake Runnables that other threads
    // posted earlier but that have not run yet.
    if (isOnOwnerThread()) {
      delegate.setComposingText(text);
    } else {
      // The parameters are declared final so that this anonymous Runnable can capture them.
      handler.post(new Runnable() {
        @Override
        public void run() {
          delegate.setComposingText(text);
        }
      });
    }
  }

  @Override
  public void textCandidatesUpdated(final boolean append) {
    if (isOnOwnerThread()) {
      delegate.textCandidatesUpdated(append);
    } else {
      handler.post(new Runnable() {
        @Override
        public void run() {
          delegate.textCandidatesUpdated(append);
        }
      });
    }
  }

  @Override
  public void appendTextCandidates(final List textCandidates, final Candidate activeTextCandidate,
      final boolean newCandidates) {
    if (isOnOwnerThread()) {
      delegate.appendTextCandidates(textCandidates, activeTextCandidate, newCandidates);
    } else {
      handler.post(new Runnable() {
        @Override
        public void run() {
          delegate.appendTextCandidates(textCandidates, activeTextCandidate, newCandidates);
        }
      });
    }
  }

  @Override
  public void setReadingTextCandidates(final List readTextCandidates) {
    if (isOnOwnerThread()) {
      delegate.setReadingTextCandidates(readTextCandidates);
    } else {
      handler.post(new Runnable() {
        @Override
        public void run() {
          delegate.setReadingTextCandidates(readTextCandidates);
        }
      });
    }
  }

  @Override
  public void commitText(final CharSequence text) {
    if (isOnOwnerThread()) {
      delegate.commitText(text);
    } else {
      handler.post(new Runnable() {
        @Override
        public void run() {
          delegate.commitText(text);
        }
      });
    }
  }

  @Override
  public CharSequence getTextBeforeCursor(final int length, final int flags) {
    CharSequence result;
    if (isOnOwnerThread()) {
      result = delegate.getTextBeforeCursor(length, flags);
    } else {
      // Unlike the void methods, this query can't simply be posted, because the caller needs the
      // text; the value returned by Command.execute() is cast back to CharSequence.
      result = (CharSequence) new Command() {
        @Override
        public Object onExecute() {
          return delegate.getTextBeforeCursor(length, flags);
        }
      }.execute();
    }
    return result;
  }

  @Override
  public CharSequence getTextAfterCursor(final int length, final int flags) {
    CharSequence result;
    if (isOnOwnerThread()) {
      result = delegate.getTextAfterCursor(length, flags);
    } else {
      result = (CharSequence) new Command() {
        @Override
        public Object onExecute() {
          return delegate.getTextAfterCursor(length, flags);
        }
      }.execute();
    }
    return result;
  }

  @Override
  public IUserMetrics getUserMetrics() {
    // Not forwarded to the owner thread; the delegate is queried on whatever thread calls this.
    return delegate.getUserMetrics();
  }

  @Override
  public void changeKeyboardState(final int mask,final boolean turnOn) {
    if (isOnOwnerThread()) {
      delegate.changeKeyboardState(mask, turnOn);
    } else {
      handler.post(new Runnable() {
        @Override
        public void run() {
          delegate.changeKeyboardState(mask, turnOn);
        }
      });
    }
  }

  @Override
  public void replaceText(final int beforeCursor, final int afterCursor,
      final CharSequence replacement) {
    // Off the owner thread this only posts the work and returns nothing, so the caller can't tell
    // when the replacement has been applied.
    if (isOnOwnerThread()) {
      delegate.replaceText(beforeCursor, afterCursor, replacement);
    } else {
      handler.post(new Runnable() {
        @Override
        public void run() {
          delegate.replaceText(beforeCursor, afterCursor, replacement);
        }
      });
    }
  }
  
}
