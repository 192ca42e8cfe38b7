/*
 * Callback from KeyboardDefManager once a keyboard definition has loaded. It reuses the keyboard
 * the group manager already holds for the type. Otherwise it instantiates the definition's class
 * reflectively, initializes it with the group's context, keyboard delegate and IME definition, and
 * stores it. In every case the receiver is called exactly once.
 */
package unnamed;

import android.util.Pair;

import com.google.android.apps.inputmethod.libs.framework.core.IKeyboard;
import com.google.android.apps.inputmethod.libs.framework.core.KeyboardDefManager;
import com.google.android.apps.inputmethod.libs.framework.core.KeyboardGroupManager;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardGroupDef;

/**
 * Turns a loaded keyboard definition into the group's keyboard of a type: creates the keyboard
 * class the definition names, keeps it in the group and hands it to the receiver (null when the
 * definition or the class failed to load).
 */
public final class KeyboardDefLoadedListener implements KeyboardDefManager.IKeyboardDefReceiver {
  private final KeyboardGroupManager manager;
  private final KeyboardGroupDef.KeyboardType keyboardType;
  private final KeyboardGroupManager.IKeyboardReceiver receiver;

  public KeyboardDefLoadedListener(KeyboardGroupManager manager,
      KeyboardGroupDef.KeyboardType keyboardType, KeyboardGroupManager.IKeyboardReceiver receiver) {
    this.manager = manager;
    this.keyboardType = keyboardType;
    this.receiver = receiver;
  }

  @Override
  public void onKeyboardDefReady(KeyboardDef keyboardDef) {
    Pair<IKeyboard, KeyboardDef> loaded = manager.keyboardsByType.get(keyboardType);
    // A new keyboard is built only when none is stored, the definition arrived and the delegate
    // needs views; with no views the receiver still gets the definition but a null keyboard.
    if (loaded == null && keyboardDef != null && manager.delegate.needToShowViews()) {
      IKeyboard keyboard = (IKeyboard) ClassLoaderUtils.newInstance(
          manager.context.getClassLoader(), keyboardDef.keyboardClassName);
      if (keyboard == null) {
        Logger.error("Failed to load keyboard class: " + keyboardDef.keyboardClassName);
      } else {
        keyboard.initialize(manager.context, manager.delegate.getKeyboardDelegate(), keyboardDef,
            manager.imeDef, keyboardType);
        loaded = Pair.create(keyboard, keyboardDef);
        manager.keyboardsByType.put(keyboardType, loaded);
      }
    }
    // When a keyboard was stored earlier, its stored definition is passed, not the one just
    // loaded, so the keyboard and the definition handed on always belong together.
    receiver.onKeyboardReady(loaded == null ? null : loaded.first,
        loaded == null ? keyboardDef : loaded.second, keyboardType, manager.imeDef);
  }
}
