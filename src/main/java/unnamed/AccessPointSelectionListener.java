/*
 * Routes launches of service-handled access points to the input method service, whose
 * handleAccessPointAction result tells the manager whether the id was handled; closing is never
 * supported.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.AccessPointsManager;
import com.google.android.apps.inputmethod.libs.framework.core.GoogleInputMethodService;

import java.util.Map;

/** Launches the access points the service handles itself (settings, hiding the keyboard). */
public final class AccessPointSelectionListener
    implements AccessPointsManager.IAccessPointFeatureHandler {
  private final GoogleInputMethodService service;

  public AccessPointSelectionListener(GoogleInputMethodService service) {
    this.service = service;
  }

  @Override
  public boolean launchFeature(String id, Map<String, Object> params) {
    return service.handleAccessPointAction(id);
  }

  @Override
  public boolean closeFeature(String id) {
    // Always false, because these actions have no open state for this handler to end.
    return false;
  }
}
