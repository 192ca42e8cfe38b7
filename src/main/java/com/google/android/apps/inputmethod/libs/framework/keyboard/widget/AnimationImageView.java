package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * An {@link ImageView} that plays its drawable's sequence of frames while the view is visible, if
 * the drawable is an {@link AnimationDrawable}.
 */
public class AnimationImageView extends ImageView {
  public AnimationImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * If the view's drawable is an {@link AnimationDrawable}, start its sequence of animations for the
   * duration that the view is visible.
   *
   * <p>When starting the animation, the drawable is made visible and restarted. See
   * {@link AnimationDrawable#setVisible(boolean, boolean)} for detail.
   */
  @Override
  protected void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
    // Any state other than VISIBLE, including INVISIBLE, stops the animation.
    boolean visible = visibility == VISIBLE;
    Drawable drawable = getDrawable();
    if (drawable instanceof AnimationDrawable) {
      AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
      if (visible) {
        // The second argument restarts the drawable from its first frame each time it becomes
        // visible.
        animationDrawable.setVisible(true, true);
        animationDrawable.start();
      } else {
        animationDrawable.stop();
      }
    }
  }
}
