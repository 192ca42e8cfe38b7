/*
 * A FrameLayout that reads an "icon_view" resource id from its XML attributes when constructed
 * and, once inflated, looks up its hint text and hint container children and gives the close
 * button a click listener built with this view. The public closeHandler field holds a CloseHandler
 * that callers assign.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.BitmapUtils;
import unnamed.HintCloseClickListener;

/**
 * Hint container component which hosts all access point hint info.
 */
public class AccessPointsHintView extends FrameLayout {
  public TextView hintText;
  public ViewGroup hintContainer;
  public CloseHandler closeHandler;
  public final int iconViewResource;

  public AccessPointsHintView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Read in the constructor, before any children exist; 0 when the attribute is absent, and
    // final, so it is fixed for the view's lifetime.
    iconViewResource = BitmapUtils.getResourceId(context, attrs, null, "icon_view", 0);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // The lookups wait for onFinishInflate because child views exist only after inflation.
    this.hintText = (TextView) findViewById(R.id.access_points_hint_text);
    this.hintContainer = (ViewGroup) findViewById(R.id.access_points_hint_container);

    // The layout must contain the close button id, since the result of findViewById is used
    // without a null check.
    findViewById(R.id.gesture_hint_close_button).setOnClickListener(new HintCloseClickListener(this));
  }

  /**
   * Handler for closing the hint view.
   */
  public interface CloseHandler {
    public void closeAccessPointsHint();
  }
}
