/*
 * Immutable holder: the getters return unchanged the info and centre passed to the constructor,
 * and no setter exists, so a target never changes after creation.
 */
package unnamed;

/** An {@link AccessPointTarget} of given values. */
public final class AccessPointTargetImpl implements AccessPointTarget {
  private final AccessPointInfo accessPointInfo;
  private final int x;
  private final int y;

  public AccessPointTargetImpl(AccessPointInfo accessPointInfo, int x, int y) {
    this.accessPointInfo = accessPointInfo;
    this.x = x;
    this.y = y;
  }

  @Override
  public AccessPointInfo getAccessPointInfo() {
    return accessPointInfo;
  }

  @Override
  public int getX() {
    return x;
  }

  @Override
  public int getY() {
    return y;
  }
}
