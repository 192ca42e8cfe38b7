/*
 * Acts as the keyboard delegate of a popup keyboard. It passes key events, popups, the keyboard
 * area and hiding to the handler, and answers every other call with an empty or neutral value. It
 * reads the handler's fields on each call, so it always sees the handler's current keyboard view
 * and delegate. Its metrics come from one object made per delegate.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodSubtype;

import com.google.android.apps.inputmethod.libs.framework.core.Candidate;
import com.google.android.apps.inputmethod.libs.framework.core.Event;
import com.google.android.apps.inputmethod.libs.framework.core.IKeyboardDelegate;
import com.google.android.apps.inputmethod.libs.framework.core.IKeyboardViewOwner;
import com.google.android.apps.inputmethod.libs.framework.core.IKeyboardViewSwitchAnimator;
import com.google.android.apps.inputmethod.libs.framework.core.IMetrics;
import com.google.android.apps.inputmethod.libs.framework.core.IPopupViewManager;
import com.google.android.apps.inputmethod.libs.framework.core.InputBundle;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardGroupDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardViewDef;
import com.google.android.apps.inputmethod.libs.framework.keyboard.IKeyboardTheme;
import com.google.android.apps.inputmethod.libs.framework.keyboard.PopupSoftKeyboardHandler;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyboardView;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The delegate of the keyboard a {@link PopupSoftKeyboardHandler} shows: its key events go to the
 * handler's delegate and its popups to the handler's popup view manager. The popup keyboard has no
 * input bundles, subtypes or view holders of its own.
 */
public final class PopupKeyboardDelegate implements IKeyboardDelegate {
  private final PopupSoftKeyboardHandler handler;
  /**
   * Made once per delegate by MetricsFactory, and returned by every getMetrics call.
   */
  private final IMetrics metrics = MetricsFactory.create();

  public PopupKeyboardDelegate(PopupSoftKeyboardHandler handler) {
    this.handler = handler;
  }

  @Override
  public void dispatchSoftKeyEvent(Event event) {
    // The handler may have no delegate; key events are then dropped.
    if (handler.delegate != null) {
      handler.delegate.dispatchSoftKeyEvent(event);
    }
  }

  @Override
  public IPopupViewManager getPopupViewManager() {
    return handler.popupViewManager;
  }

  @Override
  public IMetrics getMetrics() {
    return metrics;
  }

  @Override
  public ViewGroup getKeyboardViewParent(KeyboardViewDef.Type type) {
    // Returns null for every type, so callers get no parent to add views to.
    return null;
  }

  @Override
  public void setKeyboardViewShown(KeyboardViewDef.Type type, boolean shown) {}

  @Override
  public boolean getKeyboardViewShown(KeyboardGroupDef.KeyboardType keyboardType,
      KeyboardViewDef.Type type) {
    // Gives the same answer for every keyboard and view type: whether the handler's view exists
    // and is shown. It is false before that view is made.
    return handler.keyboardView != null && handler.keyboardView.isShown();
  }

  @Override
  public void onKeyboardViewChanged(KeyboardViewDef.Type type) {}

  /** The popup keyboard's only view is the one its handler makes. */
  @Override
  public SoftKeyboardView loadSoftKeyboardView(IKeyboardViewOwner owner, int layoutId,
      ViewGroup parent) {
    return null;
  }

  @Override
  public void addKeyboardViewSwitchAnimator(KeyboardViewDef.Type type,
      IKeyboardViewSwitchAnimator animator) {}

  @Override
  public void removeKeyboardViewSwitchAnimator(KeyboardViewDef.Type type,
      IKeyboardViewSwitchAnimator animator) {}

  @Override
  public View getKeyboardArea() {
    // May be null until the handler has a keyboard view.
    return handler.keyboardView;
  }

  @Override
  public float getKeyboardHeightRatio() {
    // A ratio of 1 keeps the popup's keys at their layout height.
    return 1.0f;
  }

  @Override
  public IKeyboardTheme getKeyboardTheme() {
    // The popup keyboard has no theme of its own, so callers get null.
    return null;
  }

  @Override
  public InputMethodSubtype getCurrentInputMethodSubtype() {
    return null;
  }

  @Override
  public List<InputMethodSubtype> getEnabledInputMethodSubtypes() {
    // Returns an empty list rather than null, so callers can iterate without a null check.
    return Collections.emptyList();
  }

  @Override
  public long getSubtypeLanguageState() {
    // No language state bits are set.
    return 0L;
  }

  @Override
  public boolean isFullscreenMode() {
    return false;
  }

  @Override
  public boolean isInTutorial() {
    return false;
  }

  @Override
  public boolean shouldShowGlobeKey() {
    return false;
  }

  @Override
  public InputBundle getPreviousInputBundleForLanguage(String language) {
    // No previous input bundle exists for any language, so callers get null.
    return null;
  }

  @Override
  public void hideKeyboard() {
    // Hiding the popup keyboard dismisses the handler's popup, not the main keyboard.
    handler.dismissPopup();
  }

  /**
   * Does nothing, matching getPreviousInputBundle returning null.
   */
  @Override
  public void switchToPreviousInputBundle() {}

  @Override
  public InputBundle getPreviousInputBundle() {
    return null;
  }

  @Override
  public InputBundle getLastActiveInputBundle() {
    return null;
  }

  @Override
  public Map<String, List<InputBundle>> getEnabledInputBundlesByLanguage() {
    // Returns an empty map rather than null, like the subtype list.
    return Collections.emptyMap();
  }

  /**
   * Ignored; no candidate is committed from the popup keyboard.
   */
  @Override
  public void selectTextCandidate(Candidate candidate, boolean isDirectInput) {}

  /**
   * Ignored; no candidates are fetched for the popup keyboard.
   */
  @Override
  public void requestCandidates(int count) {}

  /**
   * State changes are not tracked here.
   */
  @Override
  public void onKeyboardStateChanged(long oldState, long newState) {}
}
