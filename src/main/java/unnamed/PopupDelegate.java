/*
 * Connects the popup keyboard handler to the access points view helper. It records the keyboard
 * view when the view is made. When the view is dropped, it clears the helper's cached view and
 * panel references. It also forwards soft key events to the helper's delegate.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.Event;
import com.google.android.apps.inputmethod.libs.framework.keyboard.PopupSoftKeyboardHandler;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyboardView;

import com.google.android.apps.inputmethod.libs.framework.core.AccessPointsViewHelper;

/** The popup keyboard that holds the access points panel: its view and its keys. */
public final class PopupDelegate implements PopupSoftKeyboardHandler.Delegate {
  private final AccessPointsViewHelper helper;

  public PopupDelegate(AccessPointsViewHelper helper) {
    this.helper = helper;
  }

  @Override
  public void onKeyboardViewCreated(SoftKeyboardView keyboardView) {
    helper.keyboardView = keyboardView;
  }

  /** The panel lived in the discarded view, so it is looked up again next time. */
  @Override
  public void onKeyboardViewDiscarded() {
    helper.keyboardView = null;
    helper.accessPointsPanel = null;
    // The animator keeps its own reference to the panel, so that reference is cleared as well.
    helper.accessPointAnimator.accessPointsPanel = null;
  }

  @Override
  public void dispatchSoftKeyEvent(Event event) {
    // Key events are not handled here; the helper's delegate gets them unchanged.
    helper.delegate.dispatchSoftKeyEvent(event);
  }
}
