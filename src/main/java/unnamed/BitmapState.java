/*
 * Carries the drawing settings that a scalable bitmap drawable shares. newDrawable makes a
 * drawable bound to this same state, while the copy constructor gives a separate state.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;

import com.google.android.apps.inputmethod.libs.theme.core.ScaleBitmapDrawable;

/** What a {@link ScaleBitmapDrawable} draws and how; drawables made from it share it. */
public final class BitmapState extends Drawable.ConstantState {
  public Bitmap bitmap;
  public int density = DisplayMetrics.DENSITY_DEFAULT;
  public int gravity = Gravity.FILL;
  public float scale = 1.0f;
  public int scaleType;
  public Shader.TileMode tileMode;
  public int targetWidth;
  public int targetHeight;
  public Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

  public BitmapState() {}

  public BitmapState(BitmapState state) {
    bitmap = state.bitmap;
    density = state.density;
    gravity = state.gravity;
    scale = state.scale;
    scaleType = state.scaleType;
    tileMode = state.tileMode;
    targetWidth = state.targetWidth;
    targetHeight = state.targetHeight;
    // The Paint is copied, not shared, so changing the copy's filter or alpha leaves the source
    // unchanged. The bitmap reference itself is shared.
    paint = new Paint(state.paint);
  }

  @Override
  public Drawable newDrawable() {
    return new ScaleBitmapDrawable(this);
  }

  @Override
  public int getChangingConfigurations() {
    // Returns 0, so no configuration change is reported as affecting this state.
    return 0;
  }
}
