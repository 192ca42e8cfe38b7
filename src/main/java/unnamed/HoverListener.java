/*
 * Listener for ended hover animations that reaches into an access-point drag handler's popup and
 * hover animation state.
 */
package unnamed;

import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.keyboard.AccessPointDragHandler;
import com.google.android.apps.inputmethod.libs.framework.keyboard.AccessPointHoverAnimation;

/**
 * Takes a hover indicator out of the drag popup when its animation ends, keeping it for reuse;
 * the popup itself goes once the last hover has ended after the drop.
 */
public final class HoverListener implements AccessPointHoverAnimation.Listener {
  private final AccessPointDragHandler handler;

  public HoverListener(AccessPointDragHandler handler) {
    this.handler = handler;
  }

  @Override
  public void onHoverAnimationEnd(View indicator) {
    // The parent check skips indicators already removed or belonging to another popup, so none is
    // pushed on the reuse stack twice.
    if (indicator != null && handler.dragPopupView != null
        && indicator.getParent() == handler.dragPopupView) {
      handler.dragPopupView.removeView(indicator);
      handler.dragPopupView.recycledHoverViews.push(indicator);
    }
    // Visibility is recomputed only once the drop has hidden the popup and no hover animation is
    // still running.
    if (handler.popupHidden && handler.hoverAnimation.isIdle()) {
      handler.updatePopupVisibility();
    }
  }
}
