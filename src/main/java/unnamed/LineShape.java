/*
 * Draws from x 0 to the shape's width at half its height, with the caller's paint; a 40 by 10
 * shape gets its line at y 5.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;

/** A horizontal line across the middle of its bounds, e.g. the guide line of handwriting. */
public class LineShape extends Shape {
  @Override
  public void draw(Canvas canvas, Paint paint) {
    canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, paint);
  }
}
