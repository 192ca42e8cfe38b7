/*
 * Stopwatch that fixes its start time at construction. elapsedMillis reads the time passed since
 * then, and the caller hands that value to the Recorder.
 */
package unnamed;

import android.os.SystemClock;

/** A running time measurement: when it started, and where the time it took is recorded. */
public final class Timing {
  public final Recorder recorder;
  /**
   * elapsedRealtime keeps counting during deep sleep, so time spent asleep is included.
   */
  private final long startMillis = SystemClock.elapsedRealtime();

  /** Receives the time a measurement took. */
  public interface Recorder {
    void record(long elapsedMillis);
  }

  public Timing(Recorder recorder) {
    this.recorder = recorder;
  }

  public long elapsedMillis() {
    return SystemClock.elapsedRealtime() - startMillis;
  }
}
