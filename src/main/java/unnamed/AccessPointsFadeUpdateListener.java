/*
 * Adds nothing to its parent: each fade frame sets the bar's alpha to the animated fraction.
 */
package unnamed;

/** Fades the bar in as the fade animation runs. */
public final class AccessPointsFadeUpdateListener extends AccessPointsPairUpdateListener {

  public AccessPointsFadeUpdateListener(AccessPointsAnimationController controller) {
    super(controller);
  }
}
