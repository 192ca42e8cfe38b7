package com.google.android.apps.inputmethod.libs.theme.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import unnamed.BitmapState;
import unnamed.BitmapUtils;

/**
 * ScaleBitmapDrawable draws a bitmap with customizable behaviors like scaleMode, scale and
 * gravity.
 *
 */
public final class ScaleBitmapDrawable extends Drawable {

  private BitmapState state;
  private boolean mutated = false;
  private boolean dirty = true;
  private Matrix matrix = new Matrix();

  public ScaleBitmapDrawable(BitmapState state) {
    this.state = state;
  }

  private ScaleBitmapDrawable(Resources resources, Bitmap bitmap) {
    this(new BitmapState());
    this.state.bitmap = bitmap;
    // A missing or zero density falls back to 160 dpi, so getScaledWidth never receives zero.
    this.state.density = (resources.getDisplayMetrics() != null
        && resources.getDisplayMetrics().densityDpi != 0)
            ? resources.getDisplayMetrics().densityDpi
            : 160;
  }

  @Override
  protected boolean onLevelChange(int level) {
    super.onLevelChange(level);
    // The level affects the drawn scale.
    dirty = true;
    invalidateSelf();
    return true;
  }

  @Override
  protected void onBoundsChange(Rect bounds) {
    super.onBoundsChange(bounds);
    dirty = true;
  }

  @Override
  public void draw(Canvas canvas) {
    Bitmap bitmap = state.bitmap;
    if (bitmap == null) {
      return;
    }
    // The matrix and shader are rebuilt only after a level, bounds or parameter change, not on
    // every frame.
    if (dirty) {
      setBitmapPaintParams(matrix, bitmap, bitmap.getWidth(), bitmap.getHeight(), state.scale,
          getLevel(), state.gravity, state.scaleType, state.targetWidth, state.targetHeight,
          getBounds(), state.tileMode, state.paint);
      dirty = false;
    }
    // With a tile mode set, the shader fills the whole bounds; otherwise only the single placed
    // bitmap is drawn.
    if (state.paint.getShader() != null) {
      canvas.drawRect(getBounds(), state.paint);
    } else {
      canvas.drawBitmap(bitmap, matrix, state.paint);
    }
  }

  @Override
  public int getAlpha() {
    return state.paint.getAlpha();
  }

  @Override
  public void setAlpha(int alpha) {
    // Invalidates only when the alpha really changes, which avoids redundant redraws.
    if (getAlpha() != alpha) {
      state.paint.setAlpha(alpha);
      invalidateSelf();
    }
  }

  @Override
  public ColorFilter getColorFilter() {
    return state.paint.getColorFilter();
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
    state.paint.setColorFilter(cf);
    invalidateSelf();
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  @Override
  public int getIntrinsicWidth() {
    // Returns -1 when there is no bitmap, meaning no intrinsic size. Otherwise the bitmap size at
    // the state density is multiplied by the scale and truncated.
    return state.bitmap == null ? -1 : (int) (state.bitmap.getScaledWidth(state.density) *
        state.scale);
  }

  @Override
  public int getIntrinsicHeight() {
    return state.bitmap == null ? -1 : (int) (state.bitmap.getScaledHeight(state.density) *
        state.scale);
  }

  @Override
  public Drawable mutate() {
    // The state is copied only once and only when the base class returns this drawable, so later
    // edits to this drawable no longer touch drawables that share the original state.
    if (!mutated && super.mutate() == this) {
      state = new BitmapState(state);
      mutated = true;
    }
    return this;
  }

  @Override
  public ConstantState getConstantState() {
    // The shared state is returned as is; unless mutate() was called, drawables created from it
    // share paint and parameters.
    return state;
  }

  /** The scale mode */
  public @interface ScaleMode {}

  public @interface BlurMode {}

  /** Create ScaleBitmapDrawable from bitmap instance. */
  public static ScaleBitmapDrawable create(Resources resources, Bitmap bitmap, float scale,
      int gravity, @ScaleMode int scaleMode, Shader.TileMode tileMode, int targetWidth,
      int targetHeight) {
    ScaleBitmapDrawable drawable = new ScaleBitmapDrawable(resources, bitmap);
    // Each parameter that differs from the default in a new state marks the drawable dirty, so the
    // first draw computes the placement.
    if (drawable.state.gravity != gravity) {
      drawable.state.gravity = gravity;
      drawable.dirty = true;
      drawable.invalidateSelf();
    }
    if (drawable.state.scale != scale) {
      drawable.state.scale = scale;
      drawable.dirty = true;
      drawable.invalidateSelf();
    }
    if (drawable.state.scaleType != scaleMode) {
      drawable.state.scaleType = scaleMode;
      drawable.dirty = true;
      drawable.invalidateSelf();
    }
    if (drawable.state.tileMode != tileMode) {
      drawable.state.tileMode = tileMode;
      drawable.dirty = true;
      drawable.invalidateSelf();
    }
    if (drawable.state.targetWidth != targetWidth) {
      drawable.state.targetWidth = targetWidth;
      drawable.dirty = true;
      drawable.invalidateSelf();
    }
    if (drawable.state.targetHeight != targetHeight) {
      drawable.state.targetHeight = targetHeight;
      drawable.dirty = true;
      drawable.invalidateSelf();
    }
    return drawable;
  }

  /**
   * Create a ScaleBitmapDrawable with bitmap and drawable parameters.
   * If bitmap size is smaller than 100 * 100, use the original density.
   * Otherwise, shrink it to half to reduce its memory footprint.
   *
   * @param context Context instance.
   * @param bitmap Bitmap instance. Must not be null.
   * @param gravity drawable gravity.
   * @param scaleMode drawable scale mode.
   * @param tileMode drawable tile mode.
   * @param scale scale applied to the bitmap; halved along with the bitmap if the bitmap
   *        is not smaller than 100 * 100.
   * @param targetWidth width to fit in a fitting scale mode; the bounds width is used if
   *        not positive.
   * @param targetHeight height to fit in a fitting scale mode; the bounds height is used if
   *        not positive.
   */
  public static ScaleBitmapDrawable createFromContext(Context context, Bitmap bitmap,
      int gravity, @ScaleMode int scaleMode, Shader.TileMode tileMode,
      float scale, int targetWidth, int targetHeight) {

    ScaleBitmapDrawable result;
    // Only bitmaps under 100 pixels on both sides keep full resolution. Larger ones are halved
    // here and drawn with scale 2.0, so the intrinsic size stays about the same while memory drops
    // to roughly a quarter.
    if (bitmap.getWidth() < 100 && bitmap.getHeight() < 100) {
      result = create(context.getResources(),
          BitmapUtils.scaleForContext(context, bitmap, scale),
          1.0f, gravity, scaleMode, tileMode, targetWidth, targetHeight);
    } else {
      Bitmap shrinkBitmap = BitmapUtils.resizeRegion(bitmap,
          new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), 0.5f);
      result = create(context.getResources(),
          BitmapUtils.scaleForContext(context, shrinkBitmap, scale * 0.5f),
          2.0f, gravity, scaleMode, tileMode, targetWidth, targetHeight);
    }
    return result;
  }

  private static void setBitmapPaintParams(Matrix matrix, Bitmap bitmap, int bitmapWidth,
      int bitmapHeight, float scale, int level, int gravity, @ScaleMode int stretchMode,
      int targetWidth, int targetHeight, Rect bounds, Shader.TileMode paintTileMode,
      Paint paint) {
    float subScale;
    int subWidth = (int) (bitmapWidth * scale);
    int subHeight = (int) (bitmapHeight * scale);

    final int actualWidth = targetWidth > 0 ? targetWidth : bounds.width();
    final int actualHeight = targetHeight > 0 ? targetHeight : bounds.height();

    // Scale mode 0 keeps the bitmap at its own size; otherwise bit 1 fits the width and bit 2 the
    // height, and the larger factor wins when both are set, so the bitmap covers the target rather
    // than fitting inside it.
    if (stretchMode == 0) {
      subScale = 1f; // Bitmap size won't match subject size.
    } else {
      subScale = 0f;
      // Fit to the width.
      if ((stretchMode & 1) != 0) {
        // A bitmap whose scaled width is zero makes this division infinite, and the result is then
        // used as the scale.
        subScale = Math.max(subScale, (float) actualWidth / subWidth);
      }
      // Fit to the height.
      if ((stretchMode & 2) != 0) {
        subScale = Math.max(subScale, (float) actualHeight / subHeight);
      }
    }
    subScale *= scale;
    // Level 10000 draws at full scale and 5000 at half, and a negative level is clamped to zero.
    // Example: a 100px bitmap with scale 2 and level 5000 gets subScale 1, so 100px is drawn.
    subScale = subScale * Math.max(0f, level / 10000f);

    Rect subjectRect = new Rect();
    Gravity.apply(gravity, (int) (bitmapWidth * subScale),
        (int) (bitmapHeight * subScale), bounds, subjectRect);

    Matrix tempMatrix = new Matrix();
    tempMatrix.postScale(subScale, subScale);
    tempMatrix.postTranslate(subjectRect.left, subjectRect.top);
    matrix.set(tempMatrix);

    if (paintTileMode != null) {
      Shader shader = new BitmapShader(bitmap, paintTileMode, paintTileMode);
      // The shader reuses the placement matrix, so tiles line up with the scaled and
      // gravity-placed bitmap instead of starting at the canvas origin.
      shader.setLocalMatrix(matrix);
      paint.setShader(shader);
    } else {
      paint.setShader(null);
    }
  }
}
