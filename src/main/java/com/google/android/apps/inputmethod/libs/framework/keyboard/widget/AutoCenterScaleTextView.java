package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import unnamed.AttributeReader;

/**
 * A {@link TextView} subclass that "ellipsizes" and scales the text to fit, while auto-centering
 * the text in the view
 */
public class AutoCenterScaleTextView extends TextView {
  /** Holds constants for possible scale types */
  public static final class ScaleType {
    public static final int NONE = 1;
    public static final int HORIZONTAL = 2;
    public static final int UNIFORM = 3;
    private static final int[] VALUES = {NONE, HORIZONTAL, UNIFORM};

    public static int[] values() {
      // Returns a copy so callers cannot change the shared table.
      return VALUES.clone();
    }

    protected ScaleType() {}
  }

  private Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
  int scaleType = ScaleType.NONE;
  /** Minimum text scale */
  private float minimumScale;
  /** Minimum bounds the text could be fit in */
  private Rect textBounds;
  /** The text as provided by the user */
  private String text;
  /** The text to draw, possibly ellipsized */
  private String displayText;
  /** The current horizontal text scale */
  private float scaleX;
  /** The current vertical text scale */
  private float scaleY;
  /** The X location where the text should be drawn */
  private float textOffsetX;
  /** The Y location where the text should be drawn */
  private float textOffsetY;
  /** Whether the text needs to be laid out */
  private boolean needsLayout;
  /** Whether or not the setText() API is suppressed */
  private boolean suppressSetText;
  /** Whether the text bounds need to be recomputed */
  private boolean textDirty;

  public AutoCenterScaleTextView(Context context) {
    this(context, null /* attrs */);
  }

  public AutoCenterScaleTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    textBounds = new Rect();
    minimumScale = 0.0f;
    setCompoundDrawables(null, null, null, null);
    // Read directly, so a negative attribute value is not clamped as it is in setMinimumScale.
    minimumScale = AttributeReader.getFloat(context, attrs,  null, "minimum_scale", 0.0f);
  }

  protected final void setMinimumScale(float minimumScale) {
    this.minimumScale = Math.max(minimumScale, 0f);
  }

  @Override
  public void setText(CharSequence text, BufferType type) {
    // Set only while accessibility info is built, so the framework cannot replace the stored text
    // during it.
    if (suppressSetText) {
      return;
    }

    // Null is stored as an empty string, so later measuring and drawing never see null.
    this.text = text == null ? "" : text.toString();
    this.displayText = this.text;

    textDirty = true;
    needsLayout = true;
    requestLayout();
    invalidate();
  }

  @Override
  public CharSequence getText() {
    return text;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int newWidth = MeasureSpec.getSize(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int newHeight = MeasureSpec.getSize(heightMeasureSpec);

    double width = getTextBounds().width() + getPaddingLeft() + getPaddingRight();
    // Round the height up to make sure the text fits.
    double height = Math.ceil(
        getPaddingTop() + getPaddingBottom() - fontMetrics.top + fontMetrics.bottom);

    // getMaxWidth and getMaxHeight exist only from Jelly Bean; a negative value means no limit.
    int maxWidth =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && getMaxWidth() >= 0
            ? getMaxWidth()
            : Integer.MAX_VALUE;
    int maxHeight =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && getMaxHeight() >= 0
            ? getMaxHeight()
            : Integer.MAX_VALUE;

    double minWidth =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
            ? getMinimumWidth()
            : getSuggestedMinimumWidth();
    double minHeight =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
            ? getMinimumHeight()
            : getSuggestedMinimumHeight();

    width = Math.min(Math.max(width, minWidth), maxWidth);
    height = Math.min(Math.max(height, minHeight), maxHeight);

    setMeasuredDimension(
        resolveMeasureSize(widthMode, newWidth, (int) width),
        resolveMeasureSize(heightMode, newHeight, (int) height));
  }

  private Rect getTextBounds() {
    if (textDirty) {
      TextPaint textPaint = getPaint();
      textPaint.getFontMetrics(fontMetrics);
      String text = this.text;
      Paint.FontMetrics fontMetrics = this.fontMetrics;
      Rect textBounds = this.textBounds;
      /*
       * For a single code point, use its tight glyph bounds unless appending a zero-width space
       * makes the measured width grow by half or more; in that case use the wider measured width.
       * Longer text uses its measured width.
       */
      float space = textPaint.measureText(text);
      int count = Character.codePointCount(text, 0, text.length());
      // For one code point, if a zero-width space grows the width from 10 to 15 pixels or more,
      // the padded width is used; at 14 the tight glyph bounds are used.
      float paddedWidth = textPaint.measureText(text + "\u200B"); // ZERO-WIDTH SPACE: \u200B

      if (count == 1 && paddedWidth < space * 1.5) {
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
      } else if (count == 1) {
        textBounds.set(
            0, (int) Math.ceil(fontMetrics.top), (int) Math.ceil(paddedWidth),
            (int) Math.ceil(fontMetrics.bottom));
      } else {
        textBounds.set(0,
            (int) Math.ceil(fontMetrics.top),
            (int) Math.ceil(space),
            (int) Math.ceil(fontMetrics.bottom));
      }
      textDirty = false;
    }
    return textBounds;
  }

  private static int resolveMeasureSize(int measureSpecMode, int measureSpecSize, int contentSize) {
    int mode = measureSpecMode;
    int specSize = measureSpecSize;
    switch (mode) {
      // With an unknown mode the content size is used, as with UNSPECIFIED.
      case MeasureSpec.UNSPECIFIED:
        return contentSize;
      case MeasureSpec.AT_MOST:
        return Math.min(contentSize, specSize);
      case MeasureSpec.EXACTLY:
        return specSize;
    }

    return contentSize;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    if (needsLayout || changed) {
      layoutText(right - left, bottom - top);
      needsLayout = false;
    }
  }

  private void layoutText(int width, int height) {
    int paddingLeft = getPaddingLeft();
    int paddingRight = getPaddingRight();
    int paddingTop = getPaddingTop();
    int paddingBottom = getPaddingBottom();
    int availableWidth = width - paddingLeft - paddingRight;
    int availableHeight = height - paddingTop - paddingBottom;
    int gravity = getGravity();

    int textWidth = getTextBounds().width();
    int left = paddingLeft - getTextBounds().left; // Pin left aligned text at left
    // Center by adjusting for the padding and re-centering relative to bounds
    int center = paddingLeft + (availableWidth - textWidth) / 2 - getTextBounds().left;
    // Text exactly as wide as the available space falls through to the scaling branch.
    if (textWidth < availableWidth) { // Text bounds fit within view.
      // If text is left aligned, pin the text to the left, otherwise center it
      textOffsetX =
          ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) ? left : center;
      scaleX = 1;
      scaleY = 1;
    } else { // Find an appropriate scale that fits
      switch (scaleType) {
        case ScaleType.NONE:
          scaleX = 1f;
          scaleY = 1f;
          textOffsetX =
              ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) ? left : center;
          break;
        case ScaleType.HORIZONTAL:
          // The scale never drops below minimumScale, so text may still overflow; ellipsizeText
          // then handles what remains.
          scaleX = Math.max(availableWidth / (float) textWidth, minimumScale);
          scaleY = 1f;
          textOffsetX = left;
          break;
        case ScaleType.UNIFORM:
          scaleX = Math.max(availableWidth / (float) textWidth, minimumScale);
          scaleY = scaleX;
          textOffsetX = left;
          break;
      }
    }

    // Center the baseline vertically
    textOffsetY =
        (int) (((availableHeight - (fontMetrics.bottom - fontMetrics.top)) / 2f) - fontMetrics.top)
            + paddingTop;
    ellipsizeText(availableWidth, textWidth, scaleX);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (needsLayout) {
      layoutText(getWidth(), getHeight());
      needsLayout = false;
    }

    TextPaint textPaint = getPaint();
    textPaint.setColor(getCurrentTextColor());

    canvas.save();
    canvas.translate(getScrollX(), getScrollY());
    // Scales around the baseline's y so vertical scaling keeps the text vertically centered.
    canvas.scale(scaleX, scaleY, 0.0f, textOffsetY);
    canvas.translate(textOffsetX, textOffsetY);
    canvas.drawText(displayText, 0.0f, 0.0f, textPaint);
    canvas.restore();
  }

  @Override
  public float getTextScaleX() {
    return scaleX;
  }

  /**
   * Ellipsizes the display text if an ellipsize mode is set and the scaled text is wider than the
   * available width.
   *
   * @param maxWidth the available width
   * @param width the unscaled text width
   * @param scaleX the horizontal text scale
   * @return whether the text was ellipsized
   */
  boolean ellipsizeText(float maxWidth, float width, float scaleX) {
    boolean ellipsized = false;
    if (getEllipsize() == null || width * scaleX <= maxWidth) {
      displayText = text;
    } else {
      // The width is divided by the scale because the text is drawn scaled; for example 100 pixels
      // at scale 0.5 allows 200 unscaled pixels.
      displayText = TextUtils.ellipsize(text, getPaint(), maxWidth / scaleX, getEllipsize())
          .toString();
      ellipsized = true;
    }
    return ellipsized;
  }

  // Suppress setText() while the accessibility node info is being initialized.
  @Override
  public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
    suppressSetText = true;
    super.onInitializeAccessibilityNodeInfo(info);
    suppressSetText = false;
  }
}
