/*
 * Applies one scale to every child in onMeasure; a new scale set through applyKeyboardScale
 * requests layout so that the next measure applies it.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Lays its children out at its own width and draws them at a scale, from the top left corner;
 * its height is theirs at that scale. Touches reach the children through their scale.
 */
public class ScalableViewGroup extends FrameLayout {
  private float keyboardScale = 1.0f;

  public ScalableViewGroup(Context context) {
    super(context);
  }

  public ScalableViewGroup(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  protected void applyKeyboardScale(float scale) {
    // An equal scale requests no layout, which avoids a needless pass.
    if (keyboardScale != scale) {
      keyboardScale = scale;
      requestLayout();
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      // A pivot of 0,0 makes the child shrink or grow toward the top left, so it stays inside the
      // scaled height set below.
      child.setPivotX(0);
      child.setPivotY(0);
      child.setScaleX(keyboardScale);
      child.setScaleY(keyboardScale);
    }
    // Width stays as measured; height is scaled and rounded, e.g. 200 px at 0.8 gives 160.
    setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * keyboardScale));
  }
}
