/*
 * Moves a dragged access point icon. The constructor reads the hover layout id and onFinishInflate
 * finds the container and icon. moveTo turns finger movement into an offset from the drag's start,
 * which updatePosition applies as translation and records in x and y.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayDeque;

import unnamed.BitmapUtils;

/**
 * The full-screen popup an access point's icon is dragged in: the icon's container follows the
 * finger from where the drag started; hover indicators ({@code hover_layout}) sit behind it.
 */
public class AccessPointDragPopupView extends FrameLayout {
  public View container;
  public ImageView iconView;
  /** Where the finger was at the first move; negative before it. */
  public float touchX = -1f;
  public float touchY = -1f;
  public boolean positioned;
  /** Where the icon was when the drag started, and where it is now. */
  public int left;
  public int top;
  public int x;
  public int y;
  public final Rect bounds = new Rect();
  public final int hoverLayoutId;
  public final ArrayDeque<View> recycledHoverViews = new ArrayDeque<>();

  public AccessPointDragPopupView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // BitmapUtils is passed 0 as the value to use when hover_layout is not given.
    hoverLayoutId = BitmapUtils.getResourceId(context, attrs, null, "hover_layout", 0);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    container = findViewById(R.id.access_point_drag_container);
    iconView = (ImageView) findViewById(R.id.icon);
  }

  /** Moves the icon as far from where the drag started as the finger moved from its first move. */
  public void moveTo(float touchX, float touchY) {
    // With the icon at 100,20, a first move at 50,30 and the finger now at 80,10, the icon goes to
    // 130,0.
    updatePosition(left + Math.round(touchX - this.touchX), top + Math.round(touchY - this.touchY));
  }

  public void updatePosition(int x, int y) {
    this.x = x;
    this.y = y;
    // Translation shifts the container from its laid-out place without a new layout pass.
    container.setTranslationX(x);
    container.setTranslationY(y);
  }
}
