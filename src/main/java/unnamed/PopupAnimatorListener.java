/*
 * When the icon's flight animation ends, hides the flying image and dismisses the controller's
 * popup at once.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** Takes the flight popup away when the icon has arrived. */
public final class PopupAnimatorListener extends AnimatorListenerAdapter {
  private final AccessPointPopupController controller;

  public PopupAnimatorListener(AccessPointPopupController controller) {
    this.controller = controller;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    controller.popupImage.setVisibility(View.GONE);
    // A null animator with immediately set to true detaches the popup right away, with no exit
    // animation.
    controller.popupViewManager.dismissPopupView(controller.popupView, null, true);
  }
}
