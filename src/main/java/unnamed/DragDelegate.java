/*
 * Forwards both drag questions, whether an access point is open and where to move one in the
 * order, unchanged to the helper's delegate.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.keyboard.AccessPointDragHandler;

import com.google.android.apps.inputmethod.libs.framework.core.AccessPointsViewHelper;

/** Answers the drag handler from the access points view helper's delegate. */
public final class DragDelegate implements AccessPointDragHandler.Delegate {
  private final AccessPointsViewHelper helper;

  public DragDelegate(AccessPointsViewHelper helper) {
    this.helper = helper;
  }

  @Override
  public boolean isAccessPointOpened(String accessPointId) {
    // The delegate is read on every call, so one the helper swaps in later is the one asked.
    return helper.delegate.isAccessPointOpened(accessPointId);
  }

  @Override
  public void updateAccessPointOrder(String id, int index) {
    helper.delegate.updateAccessPointOrder(id, index);
  }
}
