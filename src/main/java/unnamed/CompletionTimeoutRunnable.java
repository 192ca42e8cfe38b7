/*
 * When run, it passes null to the processor's setCompletions; it keeps no state beyond the
 * processor, so the same instance can be posted again for each new timeout.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.ime.AppCompletionsProcessor;

/** Drops the application's completions when no new list came in time. */
public final class CompletionTimeoutRunnable implements Runnable {
  private final AppCompletionsProcessor processor;

  public CompletionTimeoutRunnable(AppCompletionsProcessor processor) {
    this.processor = processor;
  }

  @Override
  public void run() {
    processor.setCompletions(null);
  }
}
