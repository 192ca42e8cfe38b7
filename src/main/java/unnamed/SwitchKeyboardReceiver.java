/*
 * Completes an asynchronous keyboard switch for one InputBundle by writing the new keyboard, its
 * definition and type into the bundle's fields, then letting the bundle finish activation.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.IKeyboard;
import com.google.android.apps.inputmethod.libs.framework.core.InputBundle;
import com.google.android.apps.inputmethod.libs.framework.core.KeyboardGroupManager;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ImeDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardGroupDef;

/**
 * Receives the keyboard an active bundle switches to: the current keyboard is deactivated and the
 * new one activated in its place. A keyboard that is no longer the one asked for, or that arrives
 * after the bundle stopped showing keyboards, is not shown. A symbol or digit keyboard is
 * remembered as the bundle's recent one.
 */
public final class SwitchKeyboardReceiver implements KeyboardGroupManager.IKeyboardReceiver {
  private final InputBundle bundle;

  public SwitchKeyboardReceiver(InputBundle bundle) {
    this.bundle = bundle;
  }

  @Override
  public void onKeyboardReady(IKeyboard keyboard, KeyboardDef keyboardDef,
      KeyboardGroupDef.KeyboardType keyboardType, ImeDef imeDef) {
    // A keyboard is taken only while keyboardState is 2 and the type still matches the request; a
    // null keyboard or the one already shown is dropped, leaving the bundle untouched.
    if (keyboard == null || bundle.keyboardState != 2
        || bundle.requestedKeyboardType != keyboardType || bundle.keyboard == keyboard) {
      return;
    }
    // Deactivation runs while the bundle still holds the outgoing keyboard, before any field is
    // overwritten.
    bundle.deactivateKeyboard();
    bundle.keyboard = keyboard;
    bundle.keyboardDef = keyboardDef;
    bundle.keyboardType = keyboardType;
    if (keyboardType == KeyboardGroupDef.KeyboardType.SYMBOL
        || keyboardType == KeyboardGroupDef.KeyboardType.DIGIT) {
      // Saved lower-cased with Locale.US, e.g. SYMBOL as "symbol", so the stored value does not
      // depend on the device locale.
      bundle.preferences.putString(bundle.getRecentSymbolDigitKeyboardKey(),
          keyboardType.name().toLowerCase(java.util.Locale.US));
    }
    bundle.keyboardState = 1;
    // Runs only after all fields and the state are updated, so activation sees the new keyboard.
    bundle.finishKeyboardActivation(false);
  }
}
