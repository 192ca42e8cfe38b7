/*
 * Counts events, keeps the latest values of each type and collects timer durations, in three maps
 * keyed by event type and guarded by the recorder's own monitor. logMetrics updates the count and
 * the last values. startTimer hands out a pooled or new BoundTimerProxy whose Timing reports each
 * elapsed time back into the list for its type. The getters read under the same lock.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.IMetrics;
import com.google.android.apps.inputmethod.libs.framework.core.IMetricsTimer;
import com.google.android.apps.inputmethod.libs.metrics.BoundTimerProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The program's metrics, kept on this device: how often each event was logged, with the values
 * it was logged with last, and the times each kind of timer recorded.
 */
public final class MetricsRecorder implements IMetrics {
  /**
   * Number of logMetrics calls per type; a type that was never logged has no entry.
   */
  private final Map<Integer, Integer> counts = new HashMap<>();
  private final Map<Integer, Object[]> lastValues = new HashMap<>();
  private final Map<Integer, List<Long>> timings = new HashMap<>();

  @Override
  public synchronized void logMetrics(int type, Object... values) {
    // getCount takes the same monitor again, which Java allows; the first event of a type goes
    // from 0 to 1.
    counts.put(type, getCount(type) + 1);
    // Stores the caller's varargs array itself and replaces the previous one.
    lastValues.put(type, values);
  }

  @Override
  public IMetricsTimer startTimer(final int type) {
    BoundTimerProxy timer;
    // The pool is shared by every user of BoundTimerProxy, so it is locked on its own object
    // rather than on the recorder.
    synchronized (BoundTimerProxy.pool) {
      timer = BoundTimerProxy.pool.acquire();
    }
    // An empty pool gives null, and a fresh proxy is made instead.
    if (timer == null) {
      timer = new BoundTimerProxy();
    }
    // For example, type 7 gives the event name "timer_7".
    timer.eventName = "timer_" + type;
    timer.timer = new Timing(new Timing.Recorder() {
      @Override
      public void record(long elapsedMillis) {
        // The callback can run on another thread after startTimer has returned, so it takes the
        // same lock as the getters.
        synchronized (MetricsRecorder.this) {
          if (!timings.containsKey(type)) {
            timings.put(type, new ArrayList<Long>());
          }
          timings.get(type).add(elapsedMillis);
        }
      }
    });
    return timer;
  }

  public synchronized int getCount(int type) {
    Integer count = counts.get(type);
    return count == null ? 0 : count;
  }

  public synchronized Object[] getLastValues(int type) {
    return lastValues.get(type);
  }

  /** The times recorded by the timers of the type, oldest first. */
  public synchronized List<Long> getTimings(int type) {
    List<Long> list = timings.get(type);
    // Returns a copy, so later timings don't change a list a caller already holds; a type with no
    // timings gives a new empty list.
    return list == null ? new ArrayList<Long>() : new ArrayList<>(list);
  }
}
