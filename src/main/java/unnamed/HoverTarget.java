/*
 * Three getters for one slot, its key view and its x and y; HoverTargetImpl holds them as fixed
 * values.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyView;

/** The bar slot a dragged access point is over: its key view and centre. */
public interface HoverTarget {
  SoftKeyView getView();

  int getX();

  int getY();
}
