/*
 * Touch handler for the resize corners. It records the raw x on down, and on each move it scales
 * the popup root evenly from the horizontal drag alone. setDirection must pick the corner before
 * touches arrive, since both directions start at 0. The new factor goes to the delegate's
 * updateKeyboardScale and is then applied to the root's scale and position.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.core.KeyboardEditingViewHelper;

/**
 * Dragging a corner of the keyboard frame resizes the keyboard, keeping its shape: the opposite
 * corner stays where it is.
 */
public final class CornerTouchListener implements View.OnTouchListener {
  private final KeyboardEditingViewHelper helper;
  /** 1 for a corner on the left (top) edge, 0 for one on the right (bottom) edge. */
  private int horizontalDirection;
  /**
   * 1 moves the root up by the height it gains so its bottom edge stays put; 0 lets it grow
   * downward.
   */
  private int verticalDirection;
  private float lastX;

  public CornerTouchListener(KeyboardEditingViewHelper helper) {
    this.helper = helper;
  }

  public void setDirection(int horizontalDirection, int verticalDirection) {
    this.horizontalDirection = horizontalDirection;
    this.verticalDirection = verticalDirection;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    View root = helper.popupRoot;
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
      lastX = event.getRawX();
    } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && root.getWidth() > 0) {
      float dx = event.getRawX() - lastX;
      // These are the sizes on screen: the layout size times the current scale.
      float width = root.getWidth() * root.getScaleX();
      float height = root.getHeight() * root.getScaleY();
      float newWidth = width + (horizontalDirection == 1 ? -dx : dx);
      // A move that rounds to the same pixel width is ignored and leaves lastX as it was, so small
      // drags add up. The width never goes below half the popup width.
      if (Math.round(newWidth) != Math.round(width) && newWidth >= helper.popupWidth / 2f) {
        // For example, a width of 400 dragged 40 pixels outward gives 440 and a factor of 1.1.
        // With a height of 200, growY is 20, and for a left corner moveX is -40.
        float factor = newWidth / width;
        int moveX = horizontalDirection == 1 ? Math.round(width - newWidth) : 0;
        int growY = Math.round(height * factor - height);
        helper.delegate.updateKeyboardScale(moveX, verticalDirection == 1 ? 0 : growY, factor);
        root.setScaleX(root.getScaleX() * factor);
        root.setScaleY(root.getScaleY() * factor);
        root.setX(root.getX() + moveX);
        if (verticalDirection == 1) {
          root.setY(root.getY() - growY);
        }
        lastX = event.getRawX();
      }
    }
    // Returning true consumes every event, so this view keeps getting the rest of the gesture.
    return true;
  }
}
