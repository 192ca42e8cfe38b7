package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyboardView;

import unnamed.ViewBounds;
import unnamed.ViewUtils;

/**
 * Popup view that forwards hover events, transformed into the keyboard view's coordinates, to the
 * keyboard view.
 */
public class AccessibilityFullScreenPopupView extends View {
  private SoftKeyboardView keyboardView;
  private Matrix transformMatrix;

  public AccessibilityFullScreenPopupView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.transformMatrix = new Matrix();
  }

  public AccessibilityFullScreenPopupView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.transformMatrix = new Matrix();
  }

  /**
   * Assigns host keyboard view, which should receive transformed motion events received from the
   * client.
   */
  public final void setKeyboardView(SoftKeyboardView keyboardView) {
    this.keyboardView = keyboardView;
    updateTransform();
  }

  /**
   * Sets current relative transform between popup view and host keyboard view.
   */
  public final void updateTransform() {
    // A transform is only computed when both views are attached; otherwise the matrix keeps its
    // previous value, which starts as identity.
    if (keyboardView != null && ViewUtils.impl.isAttachedToWindow(this)) {
      if (ViewUtils.impl.isAttachedToWindow(keyboardView)) {
        // Only compute the transform when both views are attached to a window.
        ViewBounds.computeTransform(transformMatrix, this, keyboardView);
      }
    }
  }

  @Override
  protected boolean dispatchHoverEvent(MotionEvent ev) {
    if (ev.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
      // On hover enter nothing is forwarded; the keyboard's own hover handling is switched off
      // while this popup receives hover events.
      keyboardView.hoverEnabled = false;
    } else {
      // A copy is transformed so the original event passed to this view keeps its own coordinates;
      // the copy is recycled after use.
      MotionEvent transformedEvent = MotionEvent.obtain(ev);
      transformedEvent.transform(transformMatrix);

      if (ev.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
        // Re-enables keyboard hover before the exit event is delivered, so the keyboard processes
        // the exit with hover handling back on.
        keyboardView.hoverEnabled = true;
      }
      keyboardView.handleHoverEvent(transformedEvent);
      transformedEvent.recycle();
    }
    // Always reports the event as handled. keyboardView must be set before hover events arrive, or
    // this throws.
    return true;
  }
}
