/*
 * Lazily made singleton. initialize and getInstance both lock ServiceInitializer.class, so only
 * one instance is ever created.
 */
package unnamed;

import android.text.TextUtils;

import com.google.android.apps.inputmethod.libs.framework.core.GoogleInputMethodService;

/** What the keyboard service sets up for the whole process when it is created. */
public final class ServiceInitializer {
  private static ServiceInitializer instance;

  private ServiceInitializer() {}

  public static synchronized void initialize(GoogleInputMethodService service) {
    if (instance == null) {
      instance = new ServiceInitializer();
    }
  }

  public static synchronized ServiceInitializer getInstance() {
    // Creates the instance if no service has done so yet; the lock is reentrant, so this nested
    // call does not block.
    initialize(null);
    return instance;
  }

  /** What accessibility services say for a key: its description if it has one, else its label. */
  public String getContentDescription(String label, String description) {
    // Null and empty descriptions both fall back to the label, e.g. ("A", "") gives "A".
    return TextUtils.isEmpty(description) ? label : description;
  }
}
