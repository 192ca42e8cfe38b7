/*
 * All four getters return the one MetricsRecorder made when the class loads, so every caller
 * shares it and none of them makes a new one.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.IMetrics;

/** Hands out the program's {@link IMetrics}, a {@link MetricsRecorder}. */
public final class MetricsFactory {
  private static final IMetrics metrics = new MetricsRecorder();

  private MetricsFactory() {}

  public static IMetrics getInstance() {
    return metrics;
  }

  public static IMetrics getMetrics() {
    return metrics;
  }

  public static IMetrics get() {
    return metrics;
  }

  public static IMetrics create() {
    return metrics;
  }
}
