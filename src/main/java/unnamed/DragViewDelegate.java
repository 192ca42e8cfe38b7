/*
 * While a drag runs, all of a keyboard view's touches pass through preHandleTouchEvent. Moves of
 * the tracked pointer drive the handler's drag, and release, cancel or detaching from the window
 * end it. The other view callbacks do nothing.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.core.Action;
import com.google.android.apps.inputmethod.libs.framework.keyboard.AccessPointDragHandler;
import com.google.android.apps.inputmethod.libs.framework.keyboard.ISoftKeyboardViewDelegate;

/**
 * Takes the touches of the keyboard view an access point is dragged from: the finger that
 * started the drag moves it, and lifting (or a cancel) drops it.
 */
public final class DragViewDelegate implements ISoftKeyboardViewDelegate {
  private final AccessPointDragHandler handler;

  public DragViewDelegate(AccessPointDragHandler handler) {
    this.handler = handler;
  }

  @Override
  public boolean preHandleTouchEvent(MotionEvent event) {
    // The handler's pointer index is used only while it names a pointer in this event; otherwise
    // pointer 0 is used, so index 2 on a two-finger event reads pointer 0.
    int index = handler.touchPointerIndex >= 0
        && handler.touchPointerIndex < event.getPointerCount() ? handler.touchPointerIndex : 0;
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_MOVE:
        handler.moveDrag(event.getX(index), event.getY(index));
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        handler.endDrag();
        break;
      case MotionEvent.ACTION_POINTER_UP:
        // Lifting some other finger does not end the drag.
        if (event.getActionIndex() == index) {
          handler.endDrag();
        }
        break;
      default:
        break;
    }
    // Every event is reported as handled, whatever its action.
    return true;
  }

  @Override
  public void handleTouchEvent(MotionEvent event) {}

  @Override
  public void handleAccessibilityAction(View view, Action action) {}

  @Override
  public void onAttachedToWindow() {}

  /** A keyboard view that goes away ends the drag. */
  @Override
  public void onDetachedFromWindow() {
    handler.endDrag();
  }

  @Override
  public void onLayout(boolean changed, int left, int top, int right, int bottom) {}
}
