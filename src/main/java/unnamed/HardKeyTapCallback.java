/*
 * Switches the service to its next language on each run and always reports the shortcut as
 * handled; no condition is checked.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.GoogleInputMethodService;
import com.google.android.apps.inputmethod.libs.framework.core.HardKeyTracker;

/** Shift+Space on a hardware keyboard: switches to the next language. */
public final class HardKeyTapCallback implements HardKeyTracker.Callback {
  private final GoogleInputMethodService service;

  public HardKeyTapCallback(GoogleInputMethodService service) {
    this.service = service;
  }

  @Override
  public boolean execute() {
    service.switchToNextLanguage();
    return true;
  }
}
