/*
 * Places a popup of candidates next to the text cursor. updateCandidateRect stores the cursor's
 * rectangle; while the popup is showing, it recomputes location through refreshPosition and moves
 * the popup there. refreshPosition needs anchorRect to be set first. resetPosition clears the
 * rectangle for a new editor.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.google.android.apps.inputmethod.libs.framework.core.KeyboardViewHolder;

/**
 * Shows the candidates of a hardware keyboard in a popup by the cursor: below it, or above it
 * where the popup would leave the screen.
 */
public final class CandidatePopupHelper {
  private final Context context;
  public final PopupWindow popupWindow;
  /** The view the popup is shown over. */
  public final View anchorView;
  /** The cursor's rectangle on screen, or null before the editor reports it. */
  public Rect anchorRect;
  /** The cursor's rectangle the popup was last placed at. */
  public final Rect lastAnchorRect = new Rect();
  /** Where the popup goes on screen. */
  public final int[] location = new int[2];

  public CandidatePopupHelper(Context context, KeyboardViewHolder candidatesHolder,
      View anchorView) {
    this.context = context;
    this.anchorView = anchorView;
    popupWindow = new PopupWindow(candidatesHolder, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // Clipping is off so the popup may be placed at any screen coordinate; refreshPosition keeps
    // it on screen instead.
    popupWindow.setClippingEnabled(false);
  }

  /** Takes the cursor's new rectangle and moves a shown popup there. */
  public void updateCandidateRect(Rect rect) {
    // Copied so that later changes to the caller's Rect don't move the popup.
    anchorRect = new Rect(rect);
    if (popupWindow.isShowing()) {
      refreshPosition();
      // A width and height of -1 keep the popup's current size.
      popupWindow.update(location[0], location[1], -1, -1);
    }
  }

  /** Computes {@link #location} from the cursor's rectangle and the popup's size. */
  public void refreshPosition() {
    View content = popupWindow.getContentView();
    // Unspecified measure specs give the content's natural size.
    content.measure(0, 0);
    int width = content.getMeasuredWidth();
    int height = content.getMeasuredHeight();
    // Shifting left keeps the right edge on screen: on a 1080-wide screen, a 300-wide popup with
    // the cursor at 900 gets x = 780.
    int x = Math.min(anchorRect.left, DeviceUtils.getScreenWidth(context) - width);
    int y = anchorRect.bottom;
    if (y + height > DeviceUtils.getScreenHeight(context)) {
      y = anchorRect.top - height;
    }
    location[0] = Math.max(0, x);
    location[1] = Math.max(0, y);
    lastAnchorRect.set(anchorRect);
  }

  /** Forgets the cursor's place, for a new editor. */
  public void resetPosition() {
    anchorRect = null;
    lastAnchorRect.setEmpty();
  }
}
