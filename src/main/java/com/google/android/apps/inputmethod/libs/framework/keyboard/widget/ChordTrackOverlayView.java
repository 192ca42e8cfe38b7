/*
 * Draws a single line over the keyboard from a fixed start point to where one tracked pointer is
 * now. The caller sets pointerId, startX and startY, then feeds motion events to track(), which
 * redraws the line.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** Drawn over the keyboard during a chord: a line from the held key to the pointer. */
public class ChordTrackOverlayView extends View {
  /**
   * These are public and set by the caller, and track() reads pointerId on each event.
   */
  public int pointerId;
  public int startX;
  public int startY;
  private float currentX;
  private float currentY;
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public ChordTrackOverlayView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // A translucent blue line, with alpha 0x99 of 0xff.
    paint.setColor(Color.argb(0x99, 0x33, 0x99, 0xff));
    // A stroke of 4 dp: on a screen of density 2 it is 8 px wide.
    paint.setStrokeWidth(getResources().getDisplayMetrics().density * 4);
  }

  /** Follows the chord's pointer in the event, if it is there. */
  public void track(MotionEvent event) {
    int index = event.findPointerIndex(pointerId);
    if (index >= 0) {
      currentX = event.getX(index);
      currentY = event.getY(index);
      // Requests a redraw only when the pointer was found, so events for other pointers leave the
      // line as it is.
      invalidate();
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.drawLine(startX, startY, currentX, currentY, paint);
  }
}
