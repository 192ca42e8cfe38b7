/*
 * Routes a soft keyboard view's touches to motion-event handlers, each created lazily by class
 * name through a HandlerFactory into a slot matching the view definition's list. While activated
 * is false, only a touch-down is copied into initialEvent for later use. Once activated, each
 * event goes to activeHandler if a handler has claimed the gesture through declareTargetHandler;
 * otherwise it goes to each handler in turn until one claims it. Handlers fire events and query
 * the keyboard through the delegate from delegateFor, and after each event endGesture clears the
 * claim and records finger-up times.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.core.Action;
import com.google.android.apps.inputmethod.libs.framework.core.Event;
import com.google.android.apps.inputmethod.libs.framework.core.IKeyboard;
import com.google.android.apps.inputmethod.libs.framework.core.IKeyboardDelegate;
import com.google.android.apps.inputmethod.libs.framework.core.IPopupViewManager;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ActionDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardViewDef;
import com.google.android.apps.inputmethod.libs.framework.keyboard.IMotionEventHandler;
import com.google.android.apps.inputmethod.libs.framework.keyboard.IMotionEventHandlerDelegate;
import com.google.android.apps.inputmethod.libs.framework.keyboard.ISoftKeyboardViewDelegate;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyView;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyboardView;

/**
 * The motion-event handlers of one keyboard view, made by class name from the view's definition.
 * Each touch of the view goes to every handler until one declares itself the target of the
 * gesture; the key events they fire go to the keyboard's delegate.
 */
public final class KeyboardEventHandlers implements ISoftKeyboardViewDelegate {
  public final Context context;
  private final IKeyboardDelegate keyboardDelegate;
  private final KeyboardDef keyboardDef;
  private final IKeyboard keyboard;
  public final String[] handlerClasses;
  /**
   * Slots parallel handlerClasses; a slot stays null until createHandler succeeds, so every loop
   * skips nulls.
   */
  public final IMotionEventHandler[] handlers;
  /** The handler that took the current gesture, if any. */
  public IMotionEventHandler activeHandler;
  /** A touch-down that came before the handlers were activated, kept for them. */
  public MotionEvent initialEvent;
  public boolean initialEventHandled;
  public boolean activated;
  private SoftKeyboardView keyboardView;
  /**
   * Event time of the last ACTION_UP or ACTION_POINTER_UP, exposed to handlers through their
   * delegate.
   */
  private long latestFingerUpTime;

  public KeyboardEventHandlers(Context context, IKeyboardDelegate keyboardDelegate,
      KeyboardDef keyboardDef, KeyboardViewDef viewDef, IKeyboard keyboard) {
    this.context = context;
    this.keyboardDelegate = keyboardDelegate;
    this.keyboardDef = keyboardDef;
    this.keyboard = keyboard;
    this.handlerClasses = viewDef.motionEventHandlerClassNames;
    this.handlers = new IMotionEventHandler[handlerClasses.length];
  }

  public IMotionEventHandler getHandler(int index) {
    return handlers[index];
  }

  /** Creates the handler at the index unless it exists, and activates it if asked. */
  public void createHandler(HandlerFactory factory, int index, boolean activate) {
    // An existing handler is left as it is, so calling again with activate set does not activate
    // it; a factory returning null leaves the slot empty for a later attempt.
    if (handlers[index] == null) {
      IMotionEventHandler handler = factory.create(handlerClasses[index]);
      if (handler != null) {
        // The handler gets the current view at creation, because setKeyboardView only reaches
        // handlers already in their slots.
        handler.setSoftKeyboardView(keyboardView);
        handlers[index] = handler;
        if (activate) {
          handler.activate();
        }
      }
    }
  }

  /** The delegate a handler acts through; declaring a target names that handler. */
  IMotionEventHandlerDelegate delegateFor(final IMotionEventHandler handler) {
    return new IMotionEventHandlerDelegate() {
      @Override
      public void declareTargetHandler() {
        // A second declaration by the same handler changes nothing; a new target resets every
        // other handler, so they drop what they held for this gesture.
        if (activeHandler != handler) {
          activeHandler = handler;
          for (IMotionEventHandler other : handlers) {
            if (other != null && other != handler) {
              other.reset();
            }
          }
        }
      }

      @Override
      public void fireEvent(Event event) {
        keyboardDelegate.dispatchSoftKeyEvent(event);
      }

      @Override
      public IKeyboard getKeyboard() {
        return keyboard;
      }

      @Override
      public KeyboardDef getKeyboardDef() {
        return keyboardDef;
      }

      @Override
      public long getLatestFingerUpTime() {
        return latestFingerUpTime;
      }

      @Override
      public IPopupViewManager getPopupViewManager() {
        return keyboardDelegate.getPopupViewManager();
      }
    };
  }

  /** Called once every handler has been activated; the kept touch-down is dropped. */
  public void onActivated() {
    if (initialEvent != null) {
      // The kept event is a MotionEvent.obtain copy and is recycled here, so it must not be used
      // after this call.
      initialEvent.recycle();
      initialEvent = null;
    }
  }

  public void deactivate() {
    for (IMotionEventHandler handler : handlers) {
      if (handler != null) {
        handler.deactivate();
      }
    }
    // Clearing activated means the next touch-down is kept again rather than dispatched.
    activated = false;
    activeHandler = null;
    initialEventHandled = false;
  }

  public void setKeyboardView(SoftKeyboardView view) {
    keyboardView = view;
    for (IMotionEventHandler handler : handlers) {
      if (handler != null) {
        handler.setSoftKeyboardView(view);
      }
    }
  }

  /** Detaches the handlers from the keyboard, ending the current gesture. */
  public void detachHandlers() {
    if (activated) {
      deactivate();
    }
    // Recycles any kept touch-down even when the handlers were not active.
    onActivated();
  }

  public void resetHandlers() {
    activeHandler = null;
    for (IMotionEventHandler handler : handlers) {
      if (handler != null) {
        handler.reset();
      }
    }
  }

  @Override
  public boolean preHandleTouchEvent(MotionEvent event) {
    int action = event.getActionMasked();
    // A new gesture starts unclaimed, so no earlier claim carries into it.
    if (action == MotionEvent.ACTION_DOWN) {
      activeHandler = null;
      initialEventHandled = false;
    }
    // The claiming handler may consume the event before normal dispatch; when it does, the
    // gesture-end bookkeeping runs here as well.
    boolean handled = activated && activeHandler != null
        && activeHandler.preHandleAsTargetHandler(event);
    if (handled) {
      endGesture(event);
    }
    return handled;
  }

  @Override
  public void handleTouchEvent(MotionEvent event) {
    if (!activated) {
      if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
        // Any older kept event is recycled first, so only the latest touch-down is held; moves and
        // ups before activation are dropped.
        onActivated();
        initialEvent = MotionEvent.obtain(event);
      }
      return;
    }
    if (activeHandler != null) {
      activeHandler.handle(event);
    } else {
      // Handlers are tried in slot order; one that declares itself the target during handle stops
      // the loop, so later handlers never see that event.
      for (IMotionEventHandler handler : handlers) {
        if (handler != null) {
          handler.handle(event);
          if (activeHandler != null) {
            break;
          }
        }
      }
    }
    endGesture(event);
  }

  private void endGesture(MotionEvent event) {
    int action = event.getActionMasked();
    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
      // POINTER_UP counts as a finger lift for timing but does not end the gesture; only the last
      // finger up or a cancel clears the claim.
      latestFingerUpTime = event.getEventTime();
    }
    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
      activeHandler = null;
    }
  }

  @Override
  public void handleAccessibilityAction(View view, Action action) {
    if (view instanceof SoftKeyView) {
      SoftKeyView keyView = (SoftKeyView) view;
      ActionDef actionDef = keyView.getActionDef(action);
      // Only the first key data of the action is sent; an action without key data sends nothing.
      if (actionDef != null && actionDef.keyDatas.length > 0) {
        Event event = Event.obtain().stampEventTime();
        event.action = action;
        event.setKeyData(actionDef.keyDatas[0]).softKeyDef = keyView.softKeyDef;
        event.eventType = 1;
        keyboardDelegate.dispatchSoftKeyEvent(event);
      }
    }
  }

  @Override
  public void onAttachedToWindow() {}

  @Override
  public void onDetachedFromWindow() {
    for (IMotionEventHandler handler : handlers) {
      if (handler != null) {
        handler.onSoftKeyboardViewDetachedFromWindow();
      }
    }
  }

  @Override
  public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    for (IMotionEventHandler handler : handlers) {
      if (handler != null) {
        handler.onSoftKeyboardViewLayout(changed, left, top, right, bottom);
      }
    }
  }
}
