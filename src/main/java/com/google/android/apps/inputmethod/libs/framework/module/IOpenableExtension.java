/*
 * Extends the basic extension with a view of its own that can be opened, closed, discarded and
 * restored, and with events from the application's editor. The delegate given by
 * setOpenableExtensionDelegate is how the extension reaches the keyboard service. The extension
 * can also hand out a keyboard of its own, which can be deactivated and reactivated.
 */
package com.google.android.apps.inputmethod.libs.framework.module;

import com.google.android.apps.inputmethod.libs.framework.core.IEventConsumer;
import com.google.android.apps.inputmethod.libs.framework.core.IKeyboard;

import java.util.Map;

/**
 * An extension with views of its own, shown in place of the keyboard's while it is open. It calls
 * {@link IOpenableExtensionDelegate#onExtensionViewReady} once its view is up.
 */
public interface IOpenableExtension extends IBasicExtension, IEventConsumer {

  /**
   * Gives the extension the service it reports to, including the onExtensionViewReady call when
   * its view is up.
   */
  void setOpenableExtensionDelegate(IOpenableExtensionDelegate delegate);

  /** Opens the view of an already activated extension again. */
  void openExtensionView(Map<String, Object> params, ExtensionManager.ActivationSource source);

  /**
   * Takes the extension's view off the screen. Unlike discardExtensionViews, the views are not
   * dropped.
   */
  void closeExtensionView();

  /** Whether the view is on screen. */
  boolean isShown();

  /** Whether the extension open when the keyboard closed is opened again ({@code wasShown}). */
  boolean shouldRestore(boolean wasShown);

  /** Whether the extension stays open when input restarts in the same field. */
  boolean shouldKeepWhenRestartingInput();

  /** Drops the views, which are created again when needed. */
  void discardExtensionViews();

  /** The keyboard the extension shows, or null. */
  IKeyboard getCurrentKeyboard();

  /**
   * Pairs with reactivateCurrentKeyboard to pause and resume the keyboard that getCurrentKeyboard
   * returns.
   */
  void deactivateCurrentKeyboard();

  /**
   * Resumes the keyboard paused by deactivateCurrentKeyboard.
   */
  void reactivateCurrentKeyboard();

  /** The selection in the application's editor changed. */
  void onAppUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
      int candidatesStart, int candidatesEnd);

  /** The application's editor was clicked. */
  void onAppViewClicked(boolean focusChanged);
}
