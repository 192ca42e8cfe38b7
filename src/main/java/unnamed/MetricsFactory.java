package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.IMetrics;
import com.google.android.apps.inputmethod.libs.framework.core.IMetricsTimer;

/**
 * Hands out the program's {@link IMetrics}. Until a metrics implementation is set up, it is one
 * that records nothing, so callers can log at any time.
 */
public final class MetricsFactory {
  private static final IMetricsTimer NO_TIMER = new IMetricsTimer() {
    @Override
    public void stop() {}

    @Override
    public void cancel() {}
  };

  private static final IMetrics metrics = new IMetrics() {
    @Override
    public void logMetrics(int type, Object... values) {}

    @Override
    public IMetricsTimer startTimer(int type) {
      return NO_TIMER;
    }
  };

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
