/*
 * Plain mutable state for drift detection on one key. The pointer-tracking code sets the public
 * fields directly; threshold and maxDuration are fixed at construction.
 */
package unnamed;

/**
 * Tracks the horizontal drift of a pointer on a key: a move past the threshold one way, then the
 * other way within the time limit, restarts the key's long-press and repeat timers.
 */
public final class FeedbackState {
  public final float threshold;
  public final long maxDuration;
  public boolean tracking;
  public boolean started;
  public float startX;
  public long startTime;
  /** 0 no direction yet, 1 left, 2 right. */
  public int state;
  public boolean driftDetected;
  /** Whether a timer of the key (long press, repeat) will give feedback when it fires. */
  public boolean feedbackPending;

  public FeedbackState(float threshold, int maxDuration) {
    this.threshold = threshold;
    this.maxDuration = maxDuration;
  }

  /**
   * Arms tracking for a new touch and returns every other field to its start value, so no
   * direction, drift or pending feedback carries over.
   */
  public void reset() {
    tracking = true;
    started = false;
    startX = 0;
    startTime = 0;
    state = 0;
    driftDetected = false;
    feedbackPending = false;
  }
}
