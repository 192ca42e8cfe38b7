/*
 * Runs a hardware-key shortcut by asking the current input bundle for the keyboard type given at
 * construction. execute reports whether it acted: it gives false when there is no current bundle
 * and true once the request is made.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.GoogleInputMethodService;
import com.google.android.apps.inputmethod.libs.framework.core.HardKeyTracker;
import com.google.android.apps.inputmethod.libs.framework.core.InputBundle;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardGroupDef;

/**
 * A hardware-key shortcut that opens one of the current input bundle's keyboards (Alt-Left for
 * the smileys, Alt-Right for the symbols).
 */
public final class HardKeyCallbackImpl implements HardKeyTracker.Callback {
  private final GoogleInputMethodService service;
  /** The shortcut's name. */
  public final int labelResId;
  private final KeyboardGroupDef.KeyboardType keyboardType;

  public HardKeyCallbackImpl(GoogleInputMethodService service, int labelResId,
      KeyboardGroupDef.KeyboardType keyboardType) {
    this.service = service;
    this.labelResId = labelResId;
    this.keyboardType = keyboardType;
  }

  @Override
  public boolean execute() {
    InputBundle bundle = service.getCurrentInputBundle();
    if (bundle == null) {
      return false;
    }
    bundle.requestKeyboardType(keyboardType);
    return true;
  }
}
