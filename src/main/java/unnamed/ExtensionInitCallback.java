/*
 * Runs the keyboard service's start-up once feature initialization calls it back. It loads the IME
 * list into the bundle manager and sets the prime keyboard type there. It deletes transient files
 * only when user storage is unlocked, and creates the extension manager only if the flag given at
 * construction asks for it. All its work reads and writes fields of the service passed in.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.GoogleInputMethodService;
import com.google.android.apps.inputmethod.libs.framework.core.InputBundleManager;
import com.google.android.apps.inputmethod.libs.framework.core.TransientFileCleaner;
import com.google.android.apps.inputmethod.libs.framework.module.ExtensionManager;

/**
 * The keyboard service's start once its features are initialized: loads the app's IME list into
 * the input bundle manager and, where the soft keyboard's features are on, starts the extensions.
 */
public final class ExtensionInitCallback implements Runnable {
  private final GoogleInputMethodService service;
  private final boolean softKeyboardFeatureEnabled;

  public ExtensionInitCallback(GoogleInputMethodService service,
      boolean softKeyboardFeatureEnabled) {
    this.service = service;
    this.softKeyboardFeatureEnabled = softKeyboardFeatureEnabled;
  }

  @Override
  public void run() {
    // The callback may arrive after the service is destroyed; then nothing is set up.
    if (service.isDestroyed) {
      return;
    }
    InputBundleManager manager = service.inputBundleManager;
    manager.parseBundlesFromXml(R.xml.ime_list, null, null, false);
    // The lookups by id and language are built for the prime keyboard type in use.
    manager.setPrimeKeyboardType(service.getCurrentPrimeKeyboardType());
    // FeatureFlags checks whether the user is unlocked, and while storage is locked the files are
    // left in place.
    if (FeatureFlags.instance.isEnabled(service)) {
      // Transient files tracked by earlier runs go once the user's storage can be written.
      new TransientFileCleaner(service).deleteTransientFiles();
    }
    // Without the soft keyboard features, service.extensionManager is left as it was.
    if (softKeyboardFeatureEnabled) {
      service.extensionManager = new ExtensionManager(
          service, service.experimentManager, service.accessPointsManager, service);
    }
  }
}
