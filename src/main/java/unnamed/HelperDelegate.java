/*
 * Adapts a Keyboard to the view helper's delegate interface. View loading and the height ratio go
 * to the keyboard's keyboardDelegate. The created and discarded events and the layout direction go
 * to the keyboard itself. keyboardDelegate is read on each call, so a replaced delegate takes
 * effect at once.
 */
package unnamed;

import android.view.ViewGroup;

import com.google.android.apps.inputmethod.libs.framework.core.IKeyboardViewOwner;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardViewDef;
import com.google.android.apps.inputmethod.libs.framework.keyboard.Keyboard;
import com.google.android.apps.inputmethod.libs.framework.keyboard.KeyboardViewHelper;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyboardView;

/** Lets the view helpers of a {@link Keyboard} load their views through its delegate. */
public class HelperDelegate implements KeyboardViewHelper.Delegate {
  protected final Keyboard keyboard;

  public HelperDelegate(Keyboard keyboard) {
    this.keyboard = keyboard;
  }

  @Override
  public SoftKeyboardView loadSoftKeyboardView(IKeyboardViewOwner keyboardViewOwner, int layoutId,
      ViewGroup viewPort) {
    return keyboard.keyboardDelegate.loadSoftKeyboardView(keyboardViewOwner, layoutId, viewPort);
  }

  @Override
  public void onKeyboardViewCreated(SoftKeyboardView softKeyboardView,
      KeyboardViewDef keyboardViewDef) {
    // Hands the created view and its definition to the keyboard for setup.
    keyboard.onKeyboardViewReady(softKeyboardView, keyboardViewDef);
  }

  @Override
  public void onKeyboardViewDiscarded(KeyboardViewDef keyboardViewDef) {
    // Only the definition is passed on, since no view remains for it.
    keyboard.onKeyboardViewDefined(keyboardViewDef);
  }

  @Override
  public float getKeyboardHeightRatio() {
    return keyboard.keyboardDelegate.getKeyboardHeightRatio();
  }

  @Override
  public int getLayoutDirection() {
    return keyboard.getLayoutDirection();
  }

  /** Key labels keep their size; the key views scale with the height ratio. */
  @Override
  public float getKeyTextSizeRatio() {
    return 1.0f;
  }
}
