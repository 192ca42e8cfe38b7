/*
 * Base class giving every IMotionEventHandler callback an empty body except handle, initialize and
 * setSoftKeyboardView, which subclasses must still write.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.handler;

import android.view.MotionEvent;

import com.google.android.apps.inputmethod.libs.framework.keyboard.IMotionEventHandler;

/** A {@link IMotionEventHandler} that does nothing for the calls a handler has no use for. */
public abstract class AbstractMotionEventHandler implements IMotionEventHandler {

  @Override
  public void activate() {}

  @Override
  public void deactivate() {}

  @Override
  public void close() {}

  @Override
  public void reset() {}

  @Override
  public boolean acceptInitialEvent(MotionEvent event) {
    // Gestures begun before activation are never accepted by default.
    return false;
  }

  @Override
  public void handleInitialMotionEvent(MotionEvent event) {}

  /** The target of a gesture gets its events here, before the key views. */
  @Override
  public boolean preHandleAsTargetHandler(MotionEvent event) {
    // Forwarding to handle and always answering true reports every event as taken while this
    // handler is the target.
    handle(event);
    return true;
  }

  @Override
  public void onSoftKeyboardViewLayout(boolean changed, int left, int top, int right,
      int bottom) {}

  @Override
  public void onSoftKeyboardViewDetachedFromWindow() {}

  @Override
  public void onKeyboardViewStateChanged(long oldState, long newState) {}
}
