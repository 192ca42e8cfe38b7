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

/**
 * Draws registered drawables over its own area and stays GONE whenever none are registered, so an
 * empty overlay costs no layout or draw pass.
 */
public class CompatibilityOverlay extends View {
  /**
   * Insertion order is kept so drawables added later paint on top of earlier ones; each Rect holds
   * the bounds seen at the last draw.
   */
  private Map<Drawable, Rect> drawableRects = new LinkedHashMap<Drawable, Rect>();
  private boolean visible = false;

  public CompatibilityOverlay(Context paramContext) {
    super(paramContext);
  }

  public CompatibilityOverlay(Context paramContext, AttributeSet paramAttributeSet) {
    super(paramContext, paramAttributeSet);
  }

  public CompatibilityOverlay(Context paramContext, AttributeSet paramAttributeSet,
      int paramInt) {
    super(paramContext, paramAttributeSet, paramInt);
  }

  public CompatibilityOverlay(Context paramContext, AttributeSet paramAttributeSet,
      int paramInt1, int paramInt2) {
    super(paramContext, paramAttributeSet, paramInt1, paramInt2);
  }

  /**
   * Adding a drawable already present replaces its stored Rect with an empty one, so the old area
   * is no longer invalidated on update.
   */
  public final void addDrawable(Drawable paramDrawable) {
    this.drawableRects.put(paramDrawable, new Rect());
    if (!this.visible) {
      this.visible = true;
      setVisibility(VISIBLE);
    }
    invalidate(paramDrawable.getBounds());
  }

  public final void removeDrawable(Drawable paramDrawable) {
    Rect localRect = this.drawableRects.remove(paramDrawable);
    if (localRect != null) {
      // The stored Rect is the area last painted, which must be cleared even if the drawable's
      // bounds have moved since.
      invalidate(localRect);
      if ((this.visible) && (this.drawableRects.isEmpty())) {
        this.visible = false;
        setVisibility(GONE);
      }
    }
  }

  /**
   * Invalidates both the last drawn area and the current bounds so a moved drawable leaves no
   * trail; unknown drawables are ignored.
   */
  public final void updateDrawable(Drawable paramDrawable) {
    Rect localRect = this.drawableRects.get(paramDrawable);
    if (localRect != null) {
      invalidate(localRect);
      invalidate(paramDrawable.getBounds());
    }
  }

  @Override
  protected void onDraw(Canvas paramCanvas) {
    super.onDraw(paramCanvas);
    Iterator<Map.Entry<Drawable, Rect>> iterator = this.drawableRects.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<Drawable, Rect> entry = iterator.next();
      Drawable part1 = entry.getKey();
      Rect part2 = entry.getValue();
      // Records the bounds used for this draw, the area later updates and removals must repaint.
      part2.set(part1.getBounds());
      // An empty clip is treated as "draw everything". Rect.intersect also changes the returned
      // clip copy, not the stored Rect.
      if ((paramCanvas.getClipBounds().isEmpty())
          || (paramCanvas.getClipBounds().intersect(part2))) {
        part1.draw(paramCanvas);
      }
    }
  }
}
