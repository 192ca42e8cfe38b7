/*
 * Adds no behaviour of its own; the inherited listener does all the work with the controller.
 */
package unnamed;

/** Gives the closed bar its size back after it slid away, as after a collapse. */
public final class SlideAnimatorListener extends ExpandAnimatorListener {

  public SlideAnimatorListener(AccessPointsAnimationController controller) {
    super(controller);
  }
}
