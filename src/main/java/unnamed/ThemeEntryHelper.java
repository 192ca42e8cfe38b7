/*
 * Keeps a process-wide flag that onEntryFinished sets and nothing clears.
 */
package unnamed;

/**
 * The theme selector opened from entry point 4 (a prompt to try themes): its end is recorded, so
 * the prompt is done with.
 */
public final class ThemeEntryHelper {
  /**
   * volatile, so a set on any thread is seen by the others.
   */
  private static volatile boolean entryFinished;

  private ThemeEntryHelper() {}

  public static void onEntryFinished() {
    entryFinished = true;
  }
}
