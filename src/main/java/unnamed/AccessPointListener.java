/*
 * Maps access point ids to extension classes through the ExtensionManager's table, opening the
 * matching extension on launch and closing its view only when that extension is the current one.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.AccessPointsManager;
import com.google.android.apps.inputmethod.libs.framework.module.ExtensionManager;
import com.google.android.apps.inputmethod.libs.framework.module.IModule;

import java.util.Map;

/** Opens the extension of an extension's access point, and closes it again. */
public final class AccessPointListener implements AccessPointsManager.IAccessPointFeatureHandler {
  private final ExtensionManager manager;

  public AccessPointListener(ExtensionManager manager) {
    this.manager = manager;
  }

  @Override
  public boolean launchFeature(String id, Map<String, Object> params) {
    // An id with no extension class yields false, so ids this handler doesn't know are reported as
    // not launched.
    Class<? extends IModule> extensionClass = manager.extensionClassesById.get(id);
    return extensionClass != null && manager.openExtension(extensionClass.getName(), params,
        ExtensionManager.ActivationSource.INTERNAL);
  }

  @Override
  public boolean closeFeature(String id) {
    Class<? extends IModule> extensionClass = manager.extensionClassesById.get(id);
    // isInstance is false for a null current extension, so with none open this returns false
    // without touching it.
    if (extensionClass == null || !extensionClass.isInstance(manager.currentExtension)) {
      return false;
    }
    manager.currentExtension.closeExtensionView();
    return true;
  }
}
