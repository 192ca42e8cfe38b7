package com.google.android.apps.inputmethod.libs.framework.core;

import android.os.Handler;
import android.view.inputmethod.CompletionInfo;

import java.util.Iterator;

import com.google.android.apps.inputmethod.libs.framework.ime.AppCompletionsProcessor.CompletionIterator;
import unnamed.TimeoutRunnable;

/**
 * Manages the application provided completions. Delegate the interaction with
 * {@code CandidateView} to {@link Delegate}.
 *
 */
public final class AppCompletionsHelper {

  public interface Delegate {
    /**
     * Called when app provided completions is ready to show.
     *
     * @param completions a {@link CompletionCandidateIterator} iterates on
     *        the application provided completions.
     */
    void showAppCompletionList(Iterator<Candidate> completions);

    /**
     * Called when the completion list should back to engine candidates.
     */
    void showCandidatesFromEngine();

    /**
     * Called after an app completion is committed.
     */
    void onCommitCompletion();
  }

  private CompletionInfo[] completions;

  /**
   * Created without a Looper, so the Handler binds to the thread that builds this helper, and the
   * timeout runs there.
   */
  private Handler handler = new Handler();

  private boolean timeoutPosted;

  /**
   * Posted after a delay when the completions are empty.
   */
  private Runnable timeoutRunnable = new TimeoutRunnable(this);

  /** True when completions are not empty. */
  public boolean hasCompletions;

  /** Stores the pending completion candidate selected by user touch action. */
  public Candidate pendingCandidate;

  /** Delegate to candidate view. */
  public final Delegate delegate;

  private IImeDelegate imeDelegate;

  public AppCompletionsHelper(Delegate delegate, IImeDelegate aImeDelegate) {
    this.delegate = delegate;
    this.imeDelegate = aImeDelegate;
  }

  /**
   * Resets the internal state and clear the pending receiving completions
   * timeout callback.
   */
  public void reset() {
    hasCompletions = false;
    pendingCandidate = null;
    // Drops any pending empty-completions timeout so that it cannot fire after a reset.
    handler.removeCallbacks(timeoutRunnable);
    timeoutPosted = false;
  }

  /** Resets the state, or shows the current completions again. */
  public void refreshCompletions(boolean cleanup) {
    if (cleanup) {
      reset();
    } else if (hasCompletions) {
      delegate.showAppCompletionList(
          new CompletionIterator(completions));
    }
  }

  /**
   * Store the completions snapshot. If the completions are empty, the
   * completion invalidation is delayed for a period of time.
   */
  public void setCompletions(CompletionInfo[] completions) {
    this.completions = completions;
    pendingCandidate = null;
    // A null array and an empty one are treated the same.
    hasCompletions = completions != null && completions.length > 0;
    // Non-empty completions are shown at once and cancel any pending timeout.
    if (hasCompletions) {
      handler.removeCallbacks(timeoutRunnable);
      timeoutPosted = false;
      delegate.showAppCompletionList(
          new CompletionIterator(completions));
    } else if (!timeoutPosted) {
      handler.postDelayed(timeoutRunnable, 1000);
      timeoutPosted = true;
    }
  }

  /** Resets the delayed post for receiving the app completions. */
  public void resetDelayedShow() {
    // The delay is restarted only while a timeout is pending for empty completions; with
    // completions present, none is posted.
    if (!hasCompletions && timeoutPosted) {
      handler.removeCallbacks(timeoutRunnable);
      handler.postDelayed(timeoutRunnable, 1000);
    }
  }

  /**
   * Preforms the real commit action. The given candidate is replaced the
   * current input to application.
   */
  private void commitCandidate(Candidate candidate) {
    // Integer.MAX_VALUE is passed for both arguments of replaceText.
    imeDelegate.replaceText(Integer.MAX_VALUE, Integer.MAX_VALUE, candidate.text, false);
    delegate.onCommitCompletion();
  }

  /**
   * Selects the given candidate, which will postponed the commit action for
   * next input event or immediately commits it, depend on {@code commit}
   * is true or false.
   * @return if the candidate is an app completion candidate, returns true,
   *         or false, otherwise.
   */
  public boolean selectCandidate(Candidate candidate, boolean commit) {
    // Only APP_COMPLETION candidates are handled; a null or other candidate returns false, and
    // pendingCandidate is left as it was.
    if (candidate != null && candidate.type == Candidate.Type.APP_COMPLETION) {
      if (commit) {
        commitCandidate(candidate);
        pendingCandidate = null;
      } else {
        pendingCandidate = candidate;
      }
      return true;
    }
    return false;
  }

  /**
   * Performs pending commiting completion.
   * @return true if pending commit return true, or false otherwise.
   */
  public boolean commitPendingCandidate() {
    if (pendingCandidate != null) {
      commitCandidate(pendingCandidate);
      pendingCandidate = null;
      return true;
    }
    return false;
  }
}
