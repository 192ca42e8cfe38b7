/*
 * Serves a popup keyboard handler's view helper. Views are inflated from the handler's context
 * with no parent. View creation and discarding are passed to the handler's delegate when there is
 * one. The height and text ratios are always 1.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.apps.inputmethod.libs.framework.core.IKeyboardViewOwner;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardViewDef;
import com.google.android.apps.inputmethod.libs.framework.keyboard.KeyboardViewHelper;
import com.google.android.apps.inputmethod.libs.framework.keyboard.PopupSoftKeyboardHandler;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyboardView;

/**
 * Inflates the view of a {@link PopupSoftKeyboardHandler}'s keyboard, unscaled, and tells the
 * handler's delegate when it is made or dropped.
 */
public final class PopupViewHelperDelegate implements KeyboardViewHelper.Delegate {
  private final PopupSoftKeyboardHandler handler;

  public PopupViewHelperDelegate(PopupSoftKeyboardHandler handler) {
    this.handler = handler;
  }

  @Override
  public SoftKeyboardView loadSoftKeyboardView(IKeyboardViewOwner keyboardViewOwner, int layoutId,
      ViewGroup viewPort) {
    // Inflated with no parent, so the view is not attached and viewPort is not used.
    View view = View.inflate(handler.context, layoutId, null);
    // A layout whose root is not a SoftKeyboardView gives null rather than a failed cast.
    return view instanceof SoftKeyboardView ? (SoftKeyboardView) view : null;
  }

  @Override
  public void onKeyboardViewCreated(SoftKeyboardView softKeyboardView,
      KeyboardViewDef keyboardViewDef) {
    // The handler's delegate may be unset; creation then goes unreported.
    if (handler.delegate != null) {
      handler.delegate.onKeyboardViewCreated(softKeyboardView);
    }
  }

  @Override
  public void onKeyboardViewDiscarded(KeyboardViewDef keyboardViewDef) {
    // Checked the same way as creation, so the discard is dropped when there is no delegate.
    if (handler.delegate != null) {
      handler.delegate.onKeyboardViewDiscarded();
    }
  }

  @Override
  public float getKeyboardHeightRatio() {
    return 1.0f;
  }

  @Override
  public int getLayoutDirection() {
    // Follows the handler's current view; until one exists, left-to-right is used.
    return handler.keyboardView != null
        ? handler.keyboardView.getLayoutDirection() : View.LAYOUT_DIRECTION_LTR;
  }

  @Override
  public float getKeyTextSizeRatio() {
    // A ratio of 1 leaves key text at its layout size.
    return 1.0f;
  }
}
