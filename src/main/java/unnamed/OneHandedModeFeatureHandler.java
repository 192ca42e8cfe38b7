/*
 * Handles launch and close requests for the one-handed access point. Each request first checks
 * that the id is the manager's access point id, and only then switches the manager's mode.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.AccessPointsManager;
import com.google.android.apps.inputmethod.libs.framework.core.OneHandedModeManager;

import java.util.Map;

/**
 * The one-handed mode's access point: launching it goes to the last one-handed side, closing it
 * back to the normal keyboard.
 */
public final class OneHandedModeFeatureHandler
    implements AccessPointsManager.IAccessPointFeatureHandler {
  private final OneHandedModeManager manager;

  public OneHandedModeFeatureHandler(OneHandedModeManager manager) {
    this.manager = manager;
  }

  @Override
  public boolean launchFeature(String id, Map<String, Object> params) {
    // An id from another feature returns false, so the request counts as not handled here.
    if (!manager.accessPointId.equals(id)) {
      return false;
    }
    // Restores the last one-handed mode the manager remembered, not a fixed side.
    manager.setMode(manager.lastOneHandedMode);
    return true;
  }

  @Override
  public boolean closeFeature(String id) {
    if (!manager.accessPointId.equals(id)) {
      return false;
    }
    // Closing always returns to the manager's normal mode, whichever one-handed mode was active.
    manager.setMode(manager.normalMode);
    return true;
  }
}
