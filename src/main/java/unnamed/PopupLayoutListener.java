/*
 * Waits on an icon view's layout changes until the icon has a nonzero size. It then unregisters
 * itself and animates the popup from the controller's last position to the icon's center.
 */
package unnamed;

import android.view.View;

/** Starts the icon's flight once the key it flies to has been laid out. */
public final class PopupLayoutListener implements View.OnLayoutChangeListener {
  private final AccessPointPopupController controller;
  private final View iconView;

  public PopupLayoutListener(AccessPointPopupController controller, View iconView) {
    this.controller = controller;
    this.iconView = iconView;
  }

  @Override
  public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft,
      int oldTop, int oldRight, int oldBottom) {
    // A zero width or height means the icon isn't laid out yet, so the listener stays registered
    // for the next layout.
    if (iconView.getWidth() > 0 && iconView.getHeight() > 0) {
      // Removed first, so later layouts don't start the flight again.
      iconView.removeOnLayoutChangeListener(this);
      ViewBounds.getBounds(iconView, null, controller.tempBounds);
      // Reads the center of the bounds just written into the controller's shared Rect, as the
      // flight's end point.
      controller.animatePopupTo(controller.lastPosition, new float[] {
          controller.tempBounds.centerX(), controller.tempBounds.centerY()});
    }
  }
}
