/*
 * Adds nothing of its own; it inherits the end handling that leaves the bar fully shown.
 */
package unnamed;

/** Leaves the bar fully shown when its fade in ends or is cancelled. */
public final class AccessPointsHideAnimatorListener extends AccessPointsAnimatorSetListener {

  public AccessPointsHideAnimatorListener(AccessPointsAnimationController controller) {
    super(controller);
  }
}
