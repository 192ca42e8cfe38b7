/*
 * Draws a single stroked line shape that fills the view, with its width, color and an optional
 * dash pattern read from layout attributes in the two-argument constructor. The line's bounds
 * follow the view's size through onSizeChanged, and onDraw paints the shape onto the canvas.
 */
package com.google.android.apps.inputmethod.libs.handwriting.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.View;

import unnamed.AttributeReader;
import unnamed.LineShape;

/**
 * A simple view to draw line with {@link ShapeDrawable}.
 */
public class MiView extends View {

  /**
   * Holds the paint and shape set up once in the constructor; it is drawn on every onDraw.
   */
  private final ShapeDrawable shape = new ShapeDrawable();

  public MiView(Context context, AttributeSet attrs) {
    super(context, attrs);

    float lineWidthX = AttributeReader.readFloat(context, attrs, null, "line_width", 1);
    int color = AttributeReader.readColor(context, attrs, null, "line_color", Color.BLACK);
    // A default of -1 for both dash values means that, unless both are given, the line stays
    // solid.
    float dashWidth = AttributeReader.readFloat(context, attrs, null, "dash_width", -1);
    float dashGap = AttributeReader.readFloat(context, attrs, null, "dash_gap", -1);

    Paint paint = shape.getPaint();
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(lineWidthX);
    paint.setColor(color);

    // Both values must be positive: for example, a width of 4 with a gap of 0 leaves the line
    // solid, and 4 with 2 gives a 4-on, 2-off dash that starts at phase 0.
    if (dashWidth > 0 && dashGap > 0) {
      paint.setPathEffect(
          new DashPathEffect(new float[]{dashWidth, dashGap}, 0));
    }
    shape.setShape(new LineShape());
  }

  public MiView(Context context) {
    this(context, null);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // The drawable only renders inside its bounds, so they are reset to the full view on each size
    // change; before the first change the bounds are empty.
    shape.setBounds(0, 0, w, h);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    shape.draw(canvas);
  }
}
