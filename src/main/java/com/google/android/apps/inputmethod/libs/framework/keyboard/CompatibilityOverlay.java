/*
 * Draws a set of drawables over other content and keeps itself visible only while it holds at
 * least one. Add, update and remove calls invalidate just the screen areas involved. onDraw
 * records each drawable's current bounds, so a later update or removal can also repaint the spot
 * where it was last drawn.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class CompatibilityOverlay extends View {
  /**
   * Insertion order is kept, so drawables are drawn in the order they were added and later ones
   * land on top; each value holds the bounds from the last onDraw and stays empty until then.
   */
  private Map<Drawable, Rect> drawableRects = new LinkedHashMap<Drawable, Rect>();
  private boolean visible = false;

  public CompatibilityOverlay(Context context) {
    super(context);
  }

  public CompatibilityOverlay(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CompatibilityOverlay(Context context, AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public CompatibilityOverlay(Context context, AttributeSet attrs,
      int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  /**
   * Adding a drawable that is already present replaces its recorded bounds with an empty rect, so
   * only its current bounds are repainted.
   */
  public final void addDrawable(Drawable drawable) {
    this.drawableRects.put(drawable, new Rect());
    if (!this.visible) {
      this.visible = true;
      setVisibility(VISIBLE);
    }
    invalidate(drawable.getBounds());
  }

  public final void removeDrawable(Drawable drawable) {
    Rect drawnBounds = this.drawableRects.remove(drawable);
    if (drawnBounds != null) {
      invalidate(drawnBounds);
      if ((this.visible) && (this.drawableRects.isEmpty())) {
        this.visible = false;
        setVisibility(GONE);
      }
    }
  }

  public final void updateDrawable(Drawable drawable) {
    Rect drawnBounds = this.drawableRects.get(drawable);
    if (drawnBounds != null) {
      invalidate(drawnBounds);
      invalidate(drawable.getBounds());
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    Iterator<Map.Entry<Drawable, Rect>> iterator = this.drawableRects.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<Drawable, Rect> entry = iterator.next();
      Drawable drawable = entry.getKey();
      Rect drawnBounds = entry.getValue();
      drawnBounds.set(drawable.getBounds());
      if ((canvas.getClipBounds().isEmpty())
          || (canvas.getClipBounds().intersect(drawnBounds))) {
        drawable.draw(canvas);
      }
    }
  }
}
