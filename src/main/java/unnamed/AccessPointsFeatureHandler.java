package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.AccessPointsManager;
import com.google.android.apps.inputmethod.libs.framework.core.Event;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;

import java.util.Map;

/**
 * Launches the access points defined with a key code (settings, hide keyboard, ...): the key goes
 * to the service as if typed. They have nothing open to close.
 */
public final class AccessPointsFeatureHandler
    implements AccessPointsManager.IAccessPointFeatureHandler {
  private final AccessPointsManager manager;

  public AccessPointsFeatureHandler(AccessPointsManager manager) {
    this.manager = manager;
  }

  @Override
  public boolean launchFeature(String id, Map<String, Object> params) {
    AccessPointInfo info = manager.accessPointsById.get(id);
    if (info == null || info.keyCode == 0) {
      return false;
    }
    manager.delegate.dispatchEvent(Event.obtainWithKeyData(new KeyData(info.keyCode, null, info.data)));
    return true;
  }

  @Override
  public boolean closeFeature(String id) {
    return false;
  }
}
