/*
 * Immutable holder: the view and coordinates are set once in the constructor and returned
 * unchanged.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyView;

/** A {@link HoverTarget} of given values. */
public final class HoverTargetImpl implements HoverTarget {
  private final SoftKeyView view;
  private final int x;
  private final int y;

  /**
   * No checks are made: a null view or any coordinates are stored as given.
   */
  public HoverTargetImpl(SoftKeyView view, int x, int y) {
    this.view = view;
    this.x = x;
    this.y = y;
  }

  @Override
  public SoftKeyView getView() {
    return view;
  }

  @Override
  public int getX() {
    return x;
  }

  @Override
  public int getY() {
    return y;
  }
}
