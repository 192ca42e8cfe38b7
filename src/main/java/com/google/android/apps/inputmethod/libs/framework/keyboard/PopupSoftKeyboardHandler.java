/*
 * Builds a popup keyboard on the first call to getKeyboardView. It parses the keyboard definition
 * XML, creates the keyboard class named there by reflection, initializes it as a POPUP keyboard
 * and wraps the chosen view definition in a KeyboardViewHelper with new event handlers. The
 * keyboard and its view are created in separate steps, so a view can be created again without
 * reloading the keyboard. popupViewManager is not set in this class and must be assigned before
 * dismissPopup is called.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard;

import android.content.Context;

import com.google.android.apps.inputmethod.libs.framework.core.Event;
import com.google.android.apps.inputmethod.libs.framework.core.IKeyboard;
import com.google.android.apps.inputmethod.libs.framework.core.IKeyboardDelegate;
import com.google.android.apps.inputmethod.libs.framework.core.IMetrics;
import com.google.android.apps.inputmethod.libs.framework.core.IPopupViewManager;
import com.google.android.apps.inputmethod.libs.framework.core.SimpleXmlParser;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardGroupDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardViewDef;

import unnamed.Logger;
import unnamed.MetricsFactory;
import unnamed.ClassLoaderUtils;
import unnamed.KeyboardEventHandlers;
import unnamed.PopupKeyboardDelegate;
import unnamed.PopupViewHelperDelegate;
import unnamed.KeyboardDefXmlHandler;

/**
 * A class responsible for handling a popup soft keyboard.
 */
public final class PopupSoftKeyboardHandler {

  /**
   * A delegate for managing delegate to SoftKeyboardView.
   */
  public interface Delegate {
    void onKeyboardViewCreated(SoftKeyboardView keyboardView);

    void onKeyboardViewDiscarded();

    /**
     * Delegates dispatchSoftKeyEvent to parent.
     */
    void dispatchSoftKeyEvent(Event event);
  }

  /**
   * Both delegates are built in field initializers and hold a reference to this handler.
   */
  private IKeyboardDelegate keyboardDelegate = new PopupKeyboardDelegate(this);
  private KeyboardViewHelper.Delegate viewHelperDelegate = new PopupViewHelperDelegate(this);
  // Created when the first request for the keyboard view happens.
  public IKeyboard keyboard;
  public KeyboardViewHelper keyboardViewHelper;
  public Context context;
  private int keyboardXmlId;
  private int popupViewId;
  public final Delegate delegate;
  public IPopupViewManager popupViewManager;
  public final IMetrics metrics;
  public SoftKeyboardView keyboardView;
  public KeyboardDef keyboardDef;

  public PopupSoftKeyboardHandler(
      Context context,
      Delegate delegate,
      int defaultKeyboardXmlId,
      int defaultPopupViewId) {
    this.context = context;
    this.delegate = delegate;
    this.keyboardXmlId = defaultKeyboardXmlId;
    this.popupViewId = defaultPopupViewId;
    this.metrics = MetricsFactory.create();
  }

  /**
   * Returns the Keyboard View related to this handler.
   */
  public final SoftKeyboardView getKeyboardView() {
    // A null keyboard means this is the first call. keyboardDef, keyboard and keyboardViewHelper
    // are then set together, so later calls reuse all three.
    if (keyboard == null) {
      keyboardDef = loadKeyboardDef(keyboardXmlId);
      // The view definition is chosen by popupViewId, with null as the first argument.
      KeyboardViewDef keyboardViewDef = keyboardDef.getKeyboardViewDef(null, popupViewId);
      // The class named in the definition is created through its no-argument constructor.
      keyboard = (IKeyboard) ClassLoaderUtils.newInstance(
          context.getClassLoader(), keyboardDef.keyboardClassName, new Object[0]);
      keyboard.initialize(context, keyboardDelegate, keyboardDef, null,
          KeyboardGroupDef.KeyboardType.POPUP);
      keyboardViewHelper = new KeyboardViewHelper(context, viewHelperDelegate, keyboardViewDef,
          new KeyboardEventHandlers(context, keyboardDelegate, keyboardDef, keyboardViewDef,
              keyboard));
    }
    // The view is created with no view port. If the helper returns null, this method returns null,
    // and the next call tries again.
    if (keyboardView == null) {
      keyboardView = (SoftKeyboardView) keyboardViewHelper.createKeyboardView(null);
    }
    return keyboardView;
  }

  /**
   * A parse failure is logged and not thrown, and the parser is closed either way. The returned
   * definition is built from whatever the handler added to the builder before the failure.
   */
  private final KeyboardDef loadKeyboardDef(int softKeyboardResId) {
    SimpleXmlParser parser = SimpleXmlParser.fromResource(context, softKeyboardResId);
    KeyboardDef.Builder builder = KeyboardDef.newBuilder();
    try {
      KeyboardDefXmlHandler keyboardDefXmlHandler = new KeyboardDefXmlHandler(builder);
      parser.parse(keyboardDefXmlHandler);
    } catch (Exception e) {
      Logger.logError(e, "Failed to load %s", ClassLoaderUtils.getResourceName(context, softKeyboardResId));
    } finally {
      parser.close();
    }
    return builder.build();
  }

  /**
   * Dismisses the popup if it is showing.
   */
  public final void dismissPopup() {
    // Dismisses only when the keyboard view is showing, with no hide animation and true as the
    // last argument.
    if (popupViewManager.isPopupViewShowing(keyboardView)) {
      popupViewManager.dismissPopupView(keyboardView, null, true);
    }
  }
}
