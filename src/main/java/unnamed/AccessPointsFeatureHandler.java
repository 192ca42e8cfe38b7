/*
 * Looks access points up in the manager's table, sends the info's key code and data as a key event
 * through the manager's delegate, then marks the point selected; closing sends the matching off
 * key only for keyboard-state points.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.AccessPointsManager;
import com.google.android.apps.inputmethod.libs.framework.core.CustomizedKeycode;
import com.google.android.apps.inputmethod.libs.framework.core.Event;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;

import java.util.Map;

/**
 * Launches the access points defined with a key code (the transliteration mode): the key goes
 * to the service as if typed. A selectable one stays open until closed; closing one that set a
 * keyboard state (-10025) clears that state (-10026).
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
    // Unknown ids and points without a key code are declined with false, before any event is sent.
    if (info == null || info.keyCode == 0) {
      return false;
    }
    manager.delegate.dispatchEvent(Event.obtainWithKeyData(new KeyData(info.keyCode, null, info.data)));
    manager.selectAccessPoint(id);
    return true;
  }

  @Override
  public boolean closeFeature(String id) {
    AccessPointInfo info = manager.accessPointsById.get(id);
    if (info == null || info.keyCode != CustomizedKeycode.KEYBOARD_STATE_ON) {
      return false;
    }
    // The off event carries the info's data, just as the launch event did.
    manager.delegate.dispatchEvent(Event.obtainWithKeyData(
        new KeyData(CustomizedKeycode.KEYBOARD_STATE_OFF, null, info.data)));
    return true;
  }
}
