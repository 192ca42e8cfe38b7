/*
 * Receives the keyboard loaded for an input bundle's activation and, if it still fits, installs it
 * on the bundle and completes the activation. The bundle is the shared state: the receiver reads
 * the bundle's keyboard state and requested type. It can also pass itself back to the bundle's
 * loader, so each load ends in a match, in a state other than 1, or in another load.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.IKeyboard;
import com.google.android.apps.inputmethod.libs.framework.core.InputBundle;
import com.google.android.apps.inputmethod.libs.framework.core.KeyboardGroupManager;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ImeDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardGroupDef;

/**
 * Receives the first keyboard of a bundle's activation. When another type was asked for while it
 * loaded, that one is loaded instead; when the activation was cancelled, the keyboard is kept for
 * later but not shown.
 */
public final class ActivationKeyboardReceiver implements KeyboardGroupManager.IKeyboardReceiver {
  private final InputBundle bundle;

  public ActivationKeyboardReceiver(InputBundle bundle) {
    this.bundle = bundle;
  }

  @Override
  public void onKeyboardReady(IKeyboard keyboard, KeyboardDef keyboardDef,
      KeyboardGroupDef.KeyboardType keyboardType, ImeDef imeDef) {
    // Any state other than 1 drops the delivered keyboard here, without touching the bundle.
    if (bundle.keyboardState != 1) {
      return;
    }
    // The requested type can change while this load runs. Loading the requested type again with
    // this same receiver retries, and the stale keyboard is never installed.
    if (bundle.requestedKeyboardType != keyboardType) {
      bundle.loadKeyboard(bundle.requestedKeyboardType, this);
      return;
    }
    // The keyboard, its definition and its type are stored together before activation is finished
    // with them.
    bundle.keyboard = keyboard;
    bundle.keyboardDef = keyboardDef;
    bundle.keyboardType = keyboardType;
    bundle.finishKeyboardActivation(true);
  }
}
