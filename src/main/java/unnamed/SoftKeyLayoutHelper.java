/*
 * Copies each key view's bounds into four parallel arrays at construction and on each layout call,
 * so callers read positions from the arrays instead of the views.
 */
package unnamed;

import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyView;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyboardView;

/**
 * Where the keys of a keyboard view are, in its coordinates, indexed as its key views are; laid
 * out again each time the keyboard view is.
 */
public final class SoftKeyLayoutHelper {
  public final SparseArray<SoftKeyView> keyViews;
  public float[] lefts;
  public float[] tops;
  public int[] widths;
  public int[] heights;

  public SoftKeyLayoutHelper(SoftKeyboardView keyboardView, SparseArray<SoftKeyView> keyViews) {
    this.keyViews = keyViews;
    layout(keyboardView);
  }

  public void layout(SoftKeyboardView keyboardView) {
    int count = keyViews.size();
    // New arrays each time, so if the key count changed since the last layout the arrays take the
    // new size.
    lefts = new float[count];
    tops = new float[count];
    widths = new int[count];
    heights = new int[count];
    Rect bounds = new Rect();
    for (int i = 0; i < count; i++) {
      // Index i follows keyViews' storage order through valueAt, not the sparse key; one Rect is
      // reused for every key.
      ViewBounds.getBounds(keyViews.valueAt(i), keyboardView, bounds);
      // Positions are kept as floats, and sizes as ints straight from the Rect.
      lefts[i] = bounds.left;
      tops[i] = bounds.top;
      widths[i] = bounds.width();
      heights[i] = bounds.height();
    }
  }
}
