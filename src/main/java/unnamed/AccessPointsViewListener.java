/*
 * Adapts view callbacks to the manager: reads which ids are open, rewrites and persists the id
 * order, forwards key events to the delegate, and refreshes the manager's soft key after any show
 * or close.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.AccessPointsManager;
import com.google.android.apps.inputmethod.libs.framework.core.AccessPointsViewHelper;
import com.google.android.apps.inputmethod.libs.framework.core.Event;

/** What the access points views tell the manager: the order the user gave, keys, shown states. */
public final class AccessPointsViewListener implements AccessPointsViewHelper.Delegate {
  private final AccessPointsManager manager;

  public AccessPointsViewListener(AccessPointsManager manager) {
    this.manager = manager;
  }

  @Override
  public boolean isAccessPointOpened(String key) {
    return manager.shownAccessPointIds.contains(key);
  }

  /** Moves the access point to the position, which is remembered. */
  @Override
  public void updateAccessPointOrder(String key, int position) {
    // Unknown keys change nothing and persist nothing. After removal, a position that is too large
    // appends: moving a in [a, b, c] to 5 inserts at min(5, 2) = 2, giving [b, c, a].
    if (manager.accessPointIds.remove(key)) {
      manager.accessPointIds.add(Math.min(position, manager.accessPointIds.size()), key);
      manager.persistAccessPointIds();
    }
  }

  @Override
  public void dispatchSoftKeyEvent(Event event) {
    manager.delegate.dispatchEvent(event);
  }

  @Override
  public void onAccessPointsShown() {
    manager.updateSoftKey();
  }

  @Override
  public void onAccessPointsClosed() {
    manager.updateSoftKey();
  }

  @Override
  public void onMoreAccessPointsShown() {
    manager.updateSoftKey();
  }

  @Override
  public void onMoreAccessPointsClosed() {
    manager.updateSoftKey();
  }

  /** A hint shown and not yet followed counts as one more failure, from now. */
  @Override
  public void onAccessPointsHintShown() {
    // With no stored count, the default 0 makes this record 1.
    manager.recordFailure(
        manager.settings.getInt(AccessPointsManager.KEY_FAILURE_COUNT, 0) + 1);
  }
}
