/*
 * Holds a popup view with one image plus three animators that must all be set up before
 * animatePopupTo runs; each call retargets the animators to the image, sets the move path from two
 * screen centres, and restarts the set.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import com.google.android.apps.inputmethod.libs.framework.core.IPopupViewManager;

/**
 * Flies the icon of the access point a drop displaced from the bar to its new place in the
 * panel, in a full-screen popup; the popup goes when the flight ends.
 */
public final class AccessPointPopupController {
  public final Context context;
  public IPopupViewManager popupViewManager;
  public final int popupLayoutId = R.layout.access_point_popup;
  public View popupView;
  public ImageView popupImage;
  /** Where the icon flies from, on the screen. */
  public final float[] lastPosition = new float[2];
  public final Rect tempBounds = new Rect();
  public AnimatorSet animatorSet;
  public ObjectAnimator showAnimator;
  public ObjectAnimator moveAnimator;

  public AccessPointPopupController(Context context) {
    this.context = context;
  }

  /** Flies the icon between the two screen points (centres). */
  public void animatePopupTo(float[] from, float[] to) {
    int[] origin = new int[2];
    popupView.getLocationOnScreen(origin);
    float halfWidth = popupImage.getWidth() / 2f;
    float halfHeight = popupImage.getHeight() / 2f;
    // Screen points become translations inside the popup, less half the image so its centre lands
    // on the point: with the popup at (0, 100) and a 40×40 image, from (300, 500) starts at
    // translation (280, 380).
    moveAnimator.setValues(
        PropertyValuesHolder.ofFloat(View.TRANSLATION_X,
            from[0] - origin[0] - halfWidth, to[0] - origin[0] - halfWidth),
        PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,
            from[1] - origin[1] - halfHeight, to[1] - origin[1] - halfHeight));
    moveAnimator.setTarget(popupImage);
    showAnimator.setTarget(popupImage);
    popupImage.setVisibility(View.VISIBLE);
    // Cancelling a running flight first makes a new call start over from its own from point.
    if (animatorSet.isStarted()) {
      animatorSet.cancel();
    }
    animatorSet.start();
  }
}
