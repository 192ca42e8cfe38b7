/*
 * Places popup views in the root FrameLayout of the input view, or of the anchor's window when no
 * input view is set. It tracks the shown popups in the touchable region provider's list, which
 * decides what counts as showing. showPopupView adds a popup to the list. dismissPopupView removes
 * it and detaches the view, either at once or after an exit animation. isPopupViewShowing reads
 * the list. Changing the input view first dismisses every popup.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.apps.inputmethod.libs.framework.core.IPopupViewManager;

import java.util.ArrayList;

/**
 * Shows popup views as children of the root view of the input view (of the anchor's window
 * while no input view is set), placed relative to their anchor.
 */
public final class PopupViewManager implements IPopupViewManager {
  /** Set by the service; popups report nothing to it. */
  public InputSessionMetrics metricsListener;
  /**
   * Its touchableViews list holds exactly the popups currently shown, in the order they were first
   * shown.
   */
  public final TouchableRegionProvider touchableRegionProvider = new TouchableRegionProvider();
  private final Context context;
  private View inputView;

  public PopupViewManager(Context context) {
    this.context = context;
  }

  public void setInputView(View inputView) {
    // Setting the same view again keeps the popups; a different view, or null, dismisses all of
    // them before the switch.
    if (this.inputView != inputView) {
      reset();
      this.inputView = inputView;
    }
  }

  /** Hides every popup at once. */
  public void reset() {
    // Iterates over a copy, because dismissPopupView removes each popup from the list being
    // walked.
    for (View popup : new ArrayList<View>(touchableRegionProvider.touchableViews)) {
      dismissPopupView(popup, null, true);
    }
  }

  @Override
  public View inflatePopupView(int layoutId) {
    // Inflated against a frame so the popup keeps the layout params its layout gives.
    return LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false);
  }

  @Override
  public void showPopupView(View popup, View anchor, int gravity, int x, int y,
      Animator animator) {
    // The root of the view's hierarchy is where the popup is hosted.
    View root = (inputView != null ? inputView : anchor).getRootView();
    // Margins can position the popup only in a FrameLayout. With any other root, the popup is
    // neither shown nor tracked.
    if (!(root instanceof FrameLayout)) {
      return;
    }
    FrameLayout host = (FrameLayout) root;
    Rect anchorBounds = new Rect();
    // Anchor bounds in host coordinates, the same space the margins below use.
    ViewBounds.getBounds(anchor, host, anchorBounds);
    ViewGroup.LayoutParams params = popup.getLayoutParams();
    // Keeps the popup's own width and height from its params, or wrap content when it has none.
    // Gravity is fixed to top-left, so the margins alone place the popup.
    FrameLayout.LayoutParams hostParams = new FrameLayout.LayoutParams(
        params != null ? params.width : ViewGroup.LayoutParams.WRAP_CONTENT,
        params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT,
        Gravity.LEFT | Gravity.TOP);
    // Measured with the host's size as a cap, so the placement below can use the popup's real size
    // before layout.
    popup.measure(View.MeasureSpec.makeMeasureSpec(host.getWidth(), View.MeasureSpec.AT_MOST),
        View.MeasureSpec.makeMeasureSpec(host.getHeight(), View.MeasureSpec.AT_MOST));
    // For example, anchor left 100, x 20, width 60 and a horizontally centered gravity give 120 -
    // 30 = 90.
    hostParams.leftMargin = place(anchorBounds.left + x, popup.getMeasuredWidth(), gravity);
    // Shifting by AXIS_Y_SHIFT moves the vertical gravity bits to where place reads them. TOP puts
    // the popup's top at anchor top plus y; BOTTOM puts its bottom there.
    hostParams.topMargin = place(anchorBounds.top + y, popup.getMeasuredHeight(),
        gravity >> Gravity.AXIS_Y_SHIFT);
    // A popup held by another parent is moved here; a popup already in the host only gets the new
    // params.
    if (popup.getParent() != host) {
      if (popup.getParent() instanceof ViewGroup) {
        ((ViewGroup) popup.getParent()).removeView(popup);
      }
      host.addView(popup, hostParams);
    } else {
      popup.setLayoutParams(hostParams);
    }
    // Made visible in case the view was hidden before being shown again.
    popup.setVisibility(View.VISIBLE);
    // Checked so that showing a popup again repositions it without adding a duplicate entry.
    if (!touchableRegionProvider.touchableViews.contains(popup)) {
      touchableRegionProvider.touchableViews.add(popup);
    }
    if (animator != null) {
      // The animator starts after the popup is in place and tracked; the manager does not set its
      // target.
      animator.start();
    }
  }

  /** The start of a popup of the size whose axis bits put the given point where they say. */
  private static int place(int point, int size, int axisBits) {
    // Pull-before (left or top) puts the popup's start at the point, pull-after (right or bottom)
    // puts its end there, and neither centers it. Point 120 and size 60 give 120, 60 or 90.
    if ((axisBits & Gravity.AXIS_PULL_BEFORE) != 0) {
      return point;
    }
    return (axisBits & Gravity.AXIS_PULL_AFTER) != 0 ? point - size : point - size / 2;
  }

  @Override
  public void dismissPopupView(final View popup, Animator animator, boolean immediately) {
    // A popup that isn't tracked, because it was already dismissed or never shown, is left alone,
    // so a second dismiss does nothing.
    if (!touchableRegionProvider.touchableViews.remove(popup)) {
      return;
    }
    // When immediately is true the animator is ignored and not started.
    if (animator != null && !immediately) {
      animator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          // Removed so that a reused animator doesn't run this detach again on later runs.
          animation.removeListener(this);
          // A popup shown again during the exit animation is back in the list, so it stays
          // attached.
          if (!touchableRegionProvider.touchableViews.contains(popup)) {
            detach(popup);
          }
        }
      });
      animator.start();
    } else {
      detach(popup);
    }
  }

  private static void detach(View popup) {
    if (popup.getParent() instanceof ViewGroup) {
      ((ViewGroup) popup.getParent()).removeView(popup);
    }
  }

  @Override
  public boolean isPopupViewShowing(View popup) {
    // A null popup is never showing.
    return popup != null && touchableRegionProvider.touchableViews.contains(popup);
  }
}
