/*
 * Contract of a motion event handler: initialize gives it a context and the delegate it acts
 * through, setSoftKeyboardView ties it to a keyboard view, and activate and deactivate bracket
 * each activation of the keyboard. Besides the events themselves, it hears of the view's layout,
 * its detachment and its state changes, the last as old and new long values.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Turns the motion events of a {@link SoftKeyboardView} into key events. A keyboard view names
 * its handlers by class in its definition; each gets every event until one of them declares
 * itself the target of a gesture.
 */
public interface IMotionEventHandler {

  void initialize(Context context, IMotionEventHandlerDelegate delegate);

  /** Called when the keyboard is activated. */
  void activate();

  /** Called when the keyboard is deactivated. */
  void deactivate();

  /** Releases the handler; it is not used afterwards. */
  void close();

  /** Drops the state of the current gesture. */
  void reset();

  void handle(MotionEvent event);

  /** Whether the handler takes a gesture that started before the keyboard was activated. */
  boolean acceptInitialEvent(MotionEvent event);

  /**
   * Takes a gesture begun before activation, for a handler whose acceptInitialEvent accepted it.
   */
  void handleInitialMotionEvent(MotionEvent event);

  /**
   * Called with each event before the key views see it while this handler is the target;
   * returns {@code true} if it took the event.
   */
  boolean preHandleAsTargetHandler(MotionEvent event);

  void setSoftKeyboardView(SoftKeyboardView view);

  void onSoftKeyboardViewLayout(boolean changed, int left, int top, int right, int bottom);

  void onSoftKeyboardViewDetachedFromWindow();

  void onKeyboardViewStateChanged(long oldState, long newState);
}
