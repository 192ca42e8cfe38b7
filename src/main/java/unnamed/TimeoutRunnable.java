/*
 * Scheduled timeout task that first resets the helper's completion state and then has the helper's
 * delegate show the engine's candidates again.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.AppCompletionsHelper;

/**
 * Runs when the application's completions stayed empty, or untouched, for the helper's delay: the
 * candidates go back to the engine's.
 */
public final class TimeoutRunnable implements Runnable {
  private final AppCompletionsHelper helper;

  public TimeoutRunnable(AppCompletionsHelper helper) {
    this.helper = helper;
  }

  @Override
  public void run() {
    helper.reset();
    helper.delegate.showCandidatesFromEngine();
  }
}
