/*
 * Static geometry helpers for Android views. getBounds walks up the parent chain, adding each
 * view's position minus its scroll plus its translation cut to an int, and switches to screen
 * locations when the target is not an ancestor or is the screen. The other helpers multiply scales
 * up the chain or build a translation between two views' screen positions.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

/** Bounds of views in the coordinates of another view, or of the screen. */
public final class ViewBounds {
  private ViewBounds() {}

  /**
   * Puts the bounds of {@code view} in the coordinates of {@code relativeTo} (an ancestor, or any
   * view in the same window), or of the screen when it is null, into {@code bounds}.
   */
  public static void getBounds(View view, View relativeTo, Rect bounds) {
    int left = 0;
    int top = 0;
    View current = view;
    // The walk stops at relativeTo or at the root, where getParent no longer returns a View.
    while (current != relativeTo && current != null) {
      // Each step adds left minus scrollX plus translationX cut to an int: left 10, scroll 4 and
      // translation 2.7 together add 8.
      left += current.getLeft() - current.getScrollX() + (int) current.getTranslationX();
      top += current.getTop() - current.getScrollY() + (int) current.getTranslationY();
      ViewParent parent = current.getParent();
      current = parent instanceof View ? (View) parent : null;
    }
    // After the walk, current equals relativeTo only if relativeTo is an ancestor; in every other
    // case the sums from the walk are replaced.
    if (relativeTo == null || current != relativeTo) {
      // Not an ancestor (or the screen is asked for): go through screen positions.
      int[] location = new int[2];
      view.getLocationOnScreen(location);
      left = location[0];
      top = location[1];
      if (relativeTo != null) {
        relativeTo.getLocationOnScreen(location);
        left -= location[0];
        top -= location[1];
      }
    }
    // Width and height are the unscaled layout sizes, so scaling never changes the size of the
    // rectangle.
    bounds.set(left, top, left + view.getWidth(), top + view.getHeight());
  }

  /** The bounds of the view on the screen. */
  public static void getBounds(View view, Rect bounds) {
    getBounds(view, null, bounds);
  }

  public static void getLocationOnScreen(View view, int[] location) {
    view.getLocationOnScreen(location);
  }

  /** The view's horizontal scale as drawn: its own times its ancestors'. */
  public static float scaleX(View view) {
    float scale = view.getScaleX();
    // For example, a view at scale 0.5 inside a parent at scale 2 gives 1.0.
    for (ViewParent v = view.getParent(); v instanceof View; v = v.getParent()) {
      scale *= ((View) v).getScaleX();
    }
    return scale;
  }

  public static float scaleY(View view) {
    float scale = view.getScaleY();
    for (ViewParent v = view.getParent(); v instanceof View; v = v.getParent()) {
      scale *= ((View) v).getScaleY();
    }
    return scale;
  }

  /** Maps the point (x, y) in {@code point} from the coordinates of {@code from} to {@code to}. */
  public static void mapPointToView(float[] point, View from, View to) {
    Matrix matrix = new Matrix();
    computeTransform(matrix, from, to);
    // Maps the x, y pairs in point in place.
    matrix.mapPoints(point);
  }

  /** Sets the matrix that maps coordinates of {@code from} to coordinates of {@code to}. */
  public static void computeTransform(Matrix matrix, View from, View to) {
    int[] fromLocation = new int[2];
    int[] toLocation = new int[2];
    from.getLocationOnScreen(fromLocation);
    to.getLocationOnScreen(toLocation);
    // Only a translation is built; the scale and rotation of either view are not taken into
    // account.
    matrix.setTranslate(fromLocation[0] - toLocation[0], fromLocation[1] - toLocation[1]);
  }
}
