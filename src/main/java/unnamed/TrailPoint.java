/*
 * Mutable point of a touch trail. Its position and time are overwritten through set while its
 * radius stays, so one instance can be reused for many samples.
 */
package unnamed;

/** A point of a touch trail: where and when the pointer was, and the trail's radius there. */
public class TrailPoint {
  public float x;
  public float y;
  public float radius;
  public long time;

  public TrailPoint(float x, float y, float radius, long time) {
    this.radius = radius;
    set(x, y, time);
  }

  /** Moves a pooled point; it keeps its radius. */
  public void set(float x, float y, long time) {
    this.x = x;
    this.y = y;
    this.time = time;
  }
}
