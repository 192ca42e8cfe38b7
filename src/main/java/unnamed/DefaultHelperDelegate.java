/*
 * Overrides both view callbacks with empty bodies, so a view created or discarded through this
 * delegate reaches neither the superclass behaviour nor the keyboard. Everything else comes from
 * HelperDelegate with the given keyboard.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardViewDef;
import com.google.android.apps.inputmethod.libs.framework.keyboard.Keyboard;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyboardView;

/**
 * For the short-lived helper that renders a keyboard view in its default layout: the keyboard is
 * not told of that view, which is not its active one.
 */
public final class DefaultHelperDelegate extends HelperDelegate {

  public DefaultHelperDelegate(Keyboard keyboard) {
    super(keyboard);
  }

  @Override
  public void onKeyboardViewCreated(SoftKeyboardView softKeyboardView,
      KeyboardViewDef keyboardViewDef) {}

  @Override
  public void onKeyboardViewDiscarded(KeyboardViewDef keyboardViewDef) {}
}
