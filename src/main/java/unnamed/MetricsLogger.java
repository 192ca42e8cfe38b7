/*
 * A process-wide singleton that writes each theme metrics event, with its details, to the log as
 * one formatted line.
 */
package unnamed;

import java.util.Arrays;

/** Records what the theme screens do, with its details, in the app's log. */
public final class MetricsLogger {
  private static final MetricsLogger instance = new MetricsLogger();

  public static MetricsLogger getInstance() {
    return instance;
  }

  public void logMetrics(ThemeMetricsType type, Object... details) {
    // Arrays.toString prints the varargs as "[a, b]", and as "[]" when no details are given.
    Logger.log("theme metrics: %s %s", type, Arrays.toString(details));
  }
}
