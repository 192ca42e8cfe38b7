package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ActionDef;

/**
 * A specific BasicPopupView that updates {@link #handle(float, float, boolean)} to not
 * update its visual state once the touch has moved farther than the current
 * height of the view vertically or its width horizontally.
 */
public class CancelablePopupView extends BasicPopupView {

  // Cached motion location from down event.
  private float touchDownX;
  private float touchDownY;

  public CancelablePopupView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CancelablePopupView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public KeyData init(
      View listeningView, View ownerView, float posX, float posY, ActionDef actionOverride,
      int[] adjustedBounds, boolean keepFocusStyle) {
    // The down position is cached before the base init so later handle calls measure drift from
    // where the touch started.
    touchDownX = posX;
    touchDownY = posY;
    setPressed(true);
    return super.init(
        listeningView, ownerView, posX, posY, actionOverride, adjustedBounds, keepFocusStyle);
  }

  /**
   * @see BasicPopupView#handle(float, float, boolean)
   */
  @Override
  public KeyData handle(float currentX, float currentY, boolean forceRefresh) {
    KeyData keyData = null;
    // Whenever the distance in y is greater than the height of the popup view, or the
    // distance in x is greater than its width, cancel press effect visualization.
    if (Math.abs(currentY - touchDownY) > getHeight() || Math.abs(currentX - touchDownX) > getWidth()) {
      setPressed(false);
    } else {
      setPressed(true);
      keyData = super.handle(currentX, currentY, forceRefresh);
    }
    return keyData;
  }

  @Override
  public boolean acceptMotionEvent() {
    // Always accepts motion events so handle keeps receiving moves after the initial touch.
    return true;
  }

}
