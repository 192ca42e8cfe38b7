/*
 * Mutable fields filled before making a target; x and y are boxed so null marks a coordinate not
 * yet set, distinct from zero.
 */
package unnamed;

/** Collects an {@link AccessPointTarget}; the caller checks every field is set. */
public final class AccessPointTargetBuilder {
  public AccessPointInfo accessPointDef;
  public Integer x;
  public Integer y;

  /** The byte only tells this constructor apart; it carries nothing. */
  public AccessPointTargetBuilder(byte unused) {}

  public AccessPointTargetBuilder setX(int x) {
    this.x = x;
    return this;
  }

  public AccessPointTargetBuilder setY(int y) {
    this.y = y;
    return this;
  }
}
