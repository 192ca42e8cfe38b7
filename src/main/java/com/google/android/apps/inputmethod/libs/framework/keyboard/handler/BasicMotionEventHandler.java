/*
 * Turns motion events from a SoftKeyboardView into key events fired through an
 * IMotionEventHandlerDelegate. While accessibility is on, hover events from a non-zero device are
 * rewritten to the matching touch action, handled, and then given back their original action.
 * handleChordEvent first offers each event to the ChordTracker while it is tracking; events it
 * does not claim go to the TappingActionHelper, which begins, moves, ends or cancels touch action
 * bundles and calls back into fireKeyData. The gestureActive flag gates this: until a gesture
 * starts, any event other than a down or pointer-down is dropped. initialize must run before the
 * other methods, because it creates the helper, tracker and accessibility state they read.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.handler;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.apps.inputmethod.libs.framework.core.Action;
import com.google.android.apps.inputmethod.libs.framework.core.CustomizedKeycode;
import com.google.android.apps.inputmethod.libs.framework.core.Event;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ActionDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.SoftKeyDef;
import com.google.android.apps.inputmethod.libs.framework.keyboard.IMotionEventHandlerDelegate;
import com.google.android.apps.inputmethod.libs.framework.keyboard.PopupHandler;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyView;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyboardView;
import com.google.android.apps.inputmethod.libs.framework.keyboard.widget.ChordTrackOverlayView;

import unnamed.AccessibilityHelper;
import unnamed.BitmapUtils;
import unnamed.ChordTracker;
import unnamed.HoverChordHandler;

/**
 * This is the basic event handler class for to handle touch and hover events.
 */
public class BasicMotionEventHandler extends AbstractMotionEventHandler implements HoverChordHandler,
    TappingActionHelper.Delegate {

  /** The keyboard view this handler is attached to. */
  public SoftKeyboardView keyboardView;

  /**
   * Delegate IMotionEventHandlerDelegate for fire events and get keyboard
   * info.
   */
  public IMotionEventHandlerDelegate delegate;

  /** The chord helper class. */
  private ChordTracker chordTracker;

  /**
   * Created in initialize and shared with the ChordTracker, so the chord path and the normal path
   * work on the same set of active bundles.
   */
  private TappingActionHelper tappingHelper;
  /**
   * Accessibility state, read on every event to choose between hover rewriting and chord tracking.
   */
  private AccessibilityHelper settings;

  /**
   * Set through setHoverEventFromPopup; when true, a hover exit is always turned into an UP, even
   * when it lies outside the keyboard.
   */
  private boolean hoverEventFromPopup;
  /**
   * Set by acceptInitialEvent on a DOWN or when a touch action bundle begins; cleared by reset, by
   * a cancel, and after an up that leaves no active bundles.
   */
  private boolean gestureActive;

  @Override
  public void activate() {
    // Both drift options default to false when the preference is absent.
    tappingHelper.loadLongPressDelay();

    tappingHelper.longPressResetOnDrift = tappingHelper.preferenceValues.getBoolean(
        R.string.pref_key_longpress_reset_on_drift, false);
    tappingHelper.repeatResetOnDrift = tappingHelper.preferenceValues.getBoolean(
        R.string.pref_key_repeat_reset_on_drift, false);
  }

  @Override
  public void close() {
    // Resetting first cancels touch actions and chord state while the helper still holds its popup
    // view and listener links.
    reset();
    hoverEventFromPopup = false;
    TappingActionHelper helper = tappingHelper;
    helper.fullScreenPopupView = null;
    helper.doubleTapHandler.helper = null;
    helper.preferenceValues.unregisterListener(helper);
    helper.bundleManager.cancelAll();
  }

  @Override
  public void deactivate() {
    // Unlike close, this keeps the helper's preference listener and popup links in place.
    reset();
  }

  @Override
  public void handle(MotionEvent event) {
    boolean handled = false;
    // Events from device 0 skip the rewrite and reach handleChordEvent unchanged.
    if (settings.accessibilityEnabled && event.getDeviceId() != 0) {
      final int actionMasked = event.getActionMasked();
      final int action = event.getAction();
      switch (actionMasked) {
        case MotionEvent.ACTION_HOVER_MOVE:
          // Only the low action bits change, so the pointer index bits survive; HOVER_MOVE (7)
          // with those bits cleared becomes 0, and OR-ing in MOVE gives 2.
          event.setAction((action & ~MotionEvent.ACTION_HOVER_MOVE) | MotionEvent.ACTION_MOVE);
          handleChordEvent(event);
          // Restores the hover action so the caller still sees the event it passed in.
          event.setAction(action);
          handled = true;
          break;
        case MotionEvent.ACTION_HOVER_ENTER:
          // HOVER_ENTER is 9; clearing those bits leaves 0, which is ACTION_DOWN, so entering acts
          // as a press.
          event.setAction(action & ~MotionEvent.ACTION_HOVER_ENTER);
          handleChordEvent(event);
          event.setAction(action);
          handled = true;
          break;
        case MotionEvent.ACTION_HOVER_EXIT:
          // The bounds test is half-open: x must lie in [0, width) and y in [0, height) of the
          // keyboard view.
          final float x = event.getX();
          final float y = event.getY();

          // An exit outside the keyboard that doesn't come from a popup cancels the touch.
          if (hoverEventFromPopup || ((0 <= x) && (x < keyboardView.getWidth()) && (0 <= y) &&
              (y < keyboardView.getHeight()))) {
            // HOVER_EXIT is 10; clearing it leaves 0, so OR-ing gives UP (1) here and CANCEL (3)
            // below.
            event.setAction((action & ~MotionEvent.ACTION_HOVER_EXIT) | MotionEvent.ACTION_UP);
          } else {
            event.setAction((action & ~MotionEvent.ACTION_HOVER_EXIT) | MotionEvent.ACTION_CANCEL);
          }
          handleChordEvent(event);
          event.setAction(action);
          handled = true;
          break;
      }
    }

    // Pass though to the follow-up handler if not handled.
    if (!handled) {
      // Reached for non-hover events, or for any event when accessibility is off or the device id
      // is 0.
      handleChordEvent(event);
    }
  }

  @Override
  public boolean acceptInitialEvent(MotionEvent event) {
    // A null event or any action other than the first DOWN is refused, and gestureActive stays
    // unchanged.
    boolean accept = (event != null) && (event.getActionMasked() == MotionEvent.ACTION_DOWN);
    if (accept) {
      gestureActive = true;
    }
    return accept;
  }

  @Override
  public void reset() {
    // Cancels touch actions before resetting the tracker, so no bundle outlives the chord state it
    // belongs to.
    gestureActive = false;
    tappingHelper.cancelAllTouchActions();
    chordTracker.reset();
  }

  @Override
  public boolean preHandleAsTargetHandler(MotionEvent event) {
    // Always claims the event after handling it.
    handle(event);
    return true;
  }

  @Override
  public void initialize(Context context, IMotionEventHandlerDelegate delegate) {
    this.delegate = delegate;
    settings = AccessibilityHelper.getInstance(context);
    // The helper is built before the tracker because the tracker takes it as an argument.
    tappingHelper = new TappingActionHelper(context, this, delegate);
    chordTracker = new ChordTracker(this, delegate, tappingHelper);
  }

  @Override
  public void setSoftKeyboardView(SoftKeyboardView view) {
    // Passing the view already held does nothing, so no touch action is cancelled.
    if (keyboardView != view) {
      keyboardView = view;
      TappingActionHelper helper = tappingHelper;
      if (view != helper.keyboardView) {
        helper.cancelAllTouchActions();
        helper.keyboardView = view;
        if (helper.fullScreenPopupView != null) {
          helper.fullScreenPopupView.setKeyboardView(view);
        }
        // poll returns null once the pool is empty; each handler is removed from the pool and
        // reset, so none keeps the old view.
        while (true) {
          PopupHandler popupHandler = helper.popupHandlerPool.poll();
          if (popupHandler == null) {
            break;
          }
          popupHandler.reset();
        }
      }
      ChordTracker tracker = chordTracker;
      if (view != tracker.keyboardView) {
        tracker.reset();
        tracker.keyboardView = view;
      }
      // Clears gestureActive and all touch state, so events from an old gesture are dropped on the
      // new view.
      reset();
    }
  }

  @Override
  public void onSoftKeyboardViewLayout(boolean changed, int left, int top, int right, int bottom) {
    // The layout arguments are ignored; only the bounds of active bundles and the full screen
    // popup transform are recomputed.
    TappingActionHelper helper = tappingHelper;
    for (TouchActionBundle bundle : helper.bundleManager.activeBundles) {
      bundle.updateBounds();
    }
    if (helper.fullScreenPopupView != null) {
      helper.fullScreenPopupView.updateTransform();
    }
  }

  @Override
  public void onKeyboardViewStateChanged(long keyboardEntered, long keyboardValues) {
    // Do nothing
  }

  @Override
  public void onSoftKeyboardViewDetachedFromWindow() {
    // Skips the release when initialize has not yet created the tracker.
    if (chordTracker != null) {
      chordTracker.release();
    }
  }

  @Override
  public void handleInitialMotionEvent(MotionEvent event) {
    if (!settings.accessibilityEnabled) {
      // Starts tracking with no key view; handleChordEvent finds it later from the start event.
      chordTracker.start(event, null);
    }
  }

  @Override
  public void setHoverEventFromPopup(boolean hoverFromPopup) {
    hoverEventFromPopup = hoverFromPopup;
  }

  @Override
  public boolean isChordStarted() {
    return chordTracker.chordMode;
  }

  /**
   * Handles touch events along with chord events.
   *
   * @param event MotionEvent to be handled.
   */
  private void handleChordEvent(MotionEvent event) {
    int action = event.getActionMasked();
    // Without an active gesture, only a down or pointer-down can start handling; stray moves and
    // ups return here.
    if (!gestureActive && (action != MotionEvent.ACTION_DOWN) &&
        (action != MotionEvent.ACTION_POINTER_DOWN)) {
      return;
    }
    boolean handled = false;
    ChordTracker tracker = chordTracker;
    if (tracker.tracking) {
      int chordAction = event.getActionMasked();
      // A fresh DOWN while tracking drops the old chord and falls through to normal handling as a
      // new press.
      if (chordAction == MotionEvent.ACTION_DOWN) {
        tracker.reset();
      } else {
        boolean keyViewFound = true;
        // The start key is resolved lazily through a mock down dispatch; if no SoftKeyView is hit,
        // tracking stops and the event is handled as a normal touch.
        if (tracker.keyView == null && tracker.startEvent != null) {
          // Find the key the chord started on.
          View view = tracker.keyboardView.findTouchedView(tracker.startEvent,
              tracker.startEvent.getActionIndex());
          if (view == null || !(view instanceof SoftKeyView)) {
            tracker.reset();
            keyViewFound = false;
          } else {
            tracker.keyView = (SoftKeyView) view;
            tracker.keyView.setPressed(true);
            tracker.fromInitialEvent = true;
          }
        }
        if (keyViewFound) {
          // A second finger turns the chord into multi-touch: the new pointer begins its own touch
          // action and the tracker is released.
          if (chordAction == MotionEvent.ACTION_POINTER_DOWN) {
            tracker.multiTouch = true;
            tracker.tappingHelper.beginTouchAction(event, true);
            tracker.release();
            handled = true;
          } else if (chordAction == MotionEvent.ACTION_MOVE) {
            // Only the tracked pointer can start chord mode; moves of other pointers go straight
            // to the tapping helper.
            if (event.getPointerId(event.getActionIndex()) == tracker.pointerId) {
              if (tracker.chordMode) {
                tracker.tappingHelper.handleTouchMove(event);
                if (tracker.overlayView != null) {
                  tracker.overlayView.track(event);
                }
              } else {
                int pointerIndex = event.findPointerIndex(tracker.pointerId);
                View view = tracker.keyboardView.findTouchedView(event, pointerIndex);
                // Chord mode begins the first time the tracked pointer lies over a view other than
                // the start key.
                if (view != null && !view.equals(tracker.keyView)) {
                  // The pointer left the starting key: chording begins.
                  tracker.keyView.setPressed(false);
                  tracker.chordMode = true;
                  if (!tracker.multiTouch
                      && !tracker.popupViewManager.isPopupViewShowing(tracker.overlayView)) {
                    if (tracker.popupViewManager != null) {
                      if (tracker.overlayView == null) {
                        tracker.overlayView = (ChordTrackOverlayView)
                            tracker.popupViewManager.inflatePopupView(R.layout.chord_track_overlay);
                        tracker.overlayView.setEnabled(false);
                        ChordTrackOverlayView overlay = tracker.overlayView;
                        MotionEvent startEvent = tracker.startEvent;
                        // The overlay is created once and given the start pointer's position, so
                        // it can draw the path from the starting key.
                        overlay.pointerId = tracker.pointerId;
                        int startIndex = startEvent.findPointerIndex(overlay.pointerId);
                        overlay.startX = (int) startEvent.getX(startIndex);
                        overlay.startY = (int) startEvent.getY(startIndex);
                      }
                      // The overlay is shown only when the keyboard view has a window token, and
                      // is sized to the keyboard view.
                      if (tracker.keyboardView.getWindowToken() != null) {
                        tracker.overlayView.setVisibility(View.VISIBLE);
                        int height = tracker.keyboardView.getHeight();
                        int width = tracker.keyboardView.getWidth();
                        tracker.overlayView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                        tracker.popupViewManager.showPopupView(tracker.overlayView,
                            tracker.keyboardView, 1058, 0, 0, null);
                      }
                    }
                    tracker.overlayView.track(event);
                    tracker.delegate.declareTargetHandler();
                  }
                  // With pressOnSlide, a copy of the move is turned into a POINTER_DOWN at the
                  // pointer's location, so the key slid onto starts its own touch action; the copy
                  // is recycled afterwards.
                  if (tracker.pressOnSlide) {
                    int actionIndex = event.getActionIndex();
                    MotionEvent pointerDownEvent = MotionEvent.obtain(event);
                    pointerDownEvent.setLocation(event.getX(actionIndex), event.getY(actionIndex));
                    pointerDownEvent.setAction(MotionEvent.ACTION_POINTER_DOWN);
                    tracker.tappingHelper.beginTouchAction(pointerDownEvent, false);
                    pointerDownEvent.recycle();
                  }
                }
              }
            } else {
              tracker.tappingHelper.handleTouchMove(event);
            }
            handled = true;
          } else if (chordAction != MotionEvent.ACTION_UP
              && chordAction != MotionEvent.ACTION_POINTER_UP) {
            // A cancel drops the chord and falls through to the normal cancel below; other actions
            // are claimed and ignored.
            if (chordAction == MotionEvent.ACTION_CANCEL) {
              tracker.reset();
            } else {
              handled = true;
            }
          } else {
            int actionIndex = event.getActionIndex();
            if (tracker.multiTouch) {
              tracker.tappingHelper.handleTouchUp(event);
              // Lifting the tracked pointer unpresses the start key and clears pointerId to -1;
              // lifting another pointer logs a metric instead.
              if (event.getPointerId(actionIndex) == tracker.pointerId) {
                tracker.keyView.setPressed(false);
                tracker.pointerId = -1;
              } else {
                tracker.metrics.logMetrics(tracker.fromInitialEvent ? 21 : 22);
              }
              // Once the start key is released and no bundle is active, the start key's first
              // PRESS key data is fired with event type 2 and the handler is reset.
              if (tracker.keyView != null && !tracker.keyView.isPressed()
                  && tracker.tappingHelper.bundleManager.activeBundles.isEmpty()) {
                IMotionEventHandlerDelegate chordDelegate = tracker.delegate;
                Event pressEvent = Event.obtain().stampEventTime();
                pressEvent.action = Action.PRESS;
                Event keyEvent = pressEvent.setKeyData(
                    tracker.keyView.getActionDef(Action.PRESS).keyDatas[0]);
                keyEvent.eventType = 2;
                chordDelegate.fireEvent(keyEvent);
                tracker.handler.reset();
              }
            } else if (tracker.chordMode) {
              View view = tracker.keyboardView.findTouchedView(event, actionIndex);
              // Lifting back on the start key ends the chord without an extra press; lifting
              // elsewhere also fires the start key's PRESS while the tracker is still tracking.
              if (view != null && view.equals(tracker.keyView)) {
                tracker.tappingHelper.handleTouchUp(event);
                tracker.handler.reset();
              } else {
                tracker.tappingHelper.handleTouchUp(event);
                tracker.metrics.logMetrics(tracker.fromInitialEvent ? 19 : 20);
                if (tracker.tracking) {
                  IMotionEventHandlerDelegate chordDelegate = tracker.delegate;
                  Event pressEvent = Event.obtain().stampEventTime();
                  pressEvent.action = Action.PRESS;
                  Event keyEvent = pressEvent.setKeyData(
                      tracker.keyView.getActionDef(Action.PRESS).keyDatas[0]);
                  keyEvent.eventType = 2;
                  chordDelegate.fireEvent(keyEvent);
                  tracker.handler.reset();
                }
              }
            } else {
              // Tracking that never entered chord mode ends as a normal up.
              tracker.tappingHelper.handleTouchUp(event);
              tracker.reset();
            }
            handled = true;
          }
        }
      }
    }
    if (handled) {
      return;
    }
    // If the chording is not handled. Treat it as a normal touch event.
    switch(action) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_POINTER_DOWN:
        // beginTouchAction returns null when no bundle is begun, in which case the gesture flag is
        // left as it was.
        TouchActionBundle bundle = tappingHelper.beginTouchAction(event, true);
        if (bundle != null) {
          gestureActive = true;
          boolean startChord = false;
          if (!settings.accessibilityEnabled) {
            SoftKeyView keyView = bundle.currentKeyView;
            if (keyView != null && keyView.softKeyDef != null) {
              ActionDef actionDef = keyView.softKeyDef.findAction(Action.DOWN);
              if (actionDef != null) {
                // A key starts chord tracking when its DOWN action's first key data has this code,
                // or, lacking a DOWN action, when its repeatable PRESS action locks or unlocks
                // shift.
                if (actionDef.keyDatas[0].keyCode == -10032) {
                  startChord = true;
                }
              } else {
                ActionDef pressDef = keyView.softKeyDef.findAction(Action.PRESS);
                // Repeatable keys with these codes also start chord tracking.
                if ((pressDef != null) && pressDef.repeatable) {
                  if (pressDef.keyDatas[0].keyCode == CustomizedKeycode.LOCK_SHIFT ||
                      pressDef.keyDatas[0].keyCode == CustomizedKeycode.UNLOCK_SHIFT) {
                    startChord = true;
                  }
                }
              }
            }
            if (startChord) {
              chordTracker.start(event, bundle.currentKeyView);
            }
          }
        }
        break;
      case MotionEvent.ACTION_MOVE:
        tappingHelper.handleTouchMove(event);
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_POINTER_UP:
        tappingHelper.handleTouchUp(event);

        // With two fingers down, lifting one leaves a bundle active, so the gesture stays active
        // until the last one lifts.
        if (tappingHelper.bundleManager.activeBundles.isEmpty()) {
          gestureActive = false;
        }
        break;
      case MotionEvent.ACTION_CANCEL:
        tappingHelper.bundleManager.cancelAll();
        gestureActive = false;
        break;
    }
  }

  @Override
  public void fireKeyData(TouchActionBundle bundle, Action action, KeyData data,
                          SoftKeyDef softKeyDef, boolean longPress, boolean repeat,
                          boolean sliding) {
    // Null data is dropped, and in chord mode so are long-press and repeat firings, leaving only
    // the initial tap.
    if (data == null || (chordTracker.chordMode && (longPress || repeat))) {
      // Don't fire long press in chording mode. only fire the initial tap
      // event.
      return;
    }
    if (BasicMotionEventHandler.isTriggerAction(action)) {
      delegate.declareTargetHandler();
    }
    Event triggeredEvent = Event.obtain().stampEventTime();
    triggeredEvent.action = action;
    Event keyEvent = triggeredEvent.setKeyData(data);
    keyEvent.softKeyDef = softKeyDef;
    // The event carries the bundle's current position, prevDownY in the pressure field and the
    // keyboard id in the meta key mask; type 1 marks it apart from the chord presses fired with
    // type 2.
    Event positionedEvent = keyEvent.setPosition(bundle.currentX, bundle.currentY);
    positionedEvent.pressure = bundle.prevDownY;
    positionedEvent.metaKeyMask = getKeyboardId();
    positionedEvent.eventType = 1;
    delegate.fireEvent(positionedEvent);
  }

  /**
   * Determines whether an action is a "trigger" action and should declare this
   * {@link BasicMotionEventHandler} as the target handler.
   * "Trigger" actions are those other than DOWN, UP, and ON_FOCUS.
   * @param action the action
   */
  static boolean isTriggerAction(Action action) {
    // For example PRESS gives true, while DOWN, UP and ON_FOCUS give false.
    return action != Action.DOWN && action != Action.UP && action != Action.ON_FOCUS;
  }

  /**
   * Helper to get keyboard id for current keyboard.
   * @return the current keyboard Id.
   */
  final int getKeyboardId() {
    return BitmapUtils.getKeyboardId(delegate.getKeyboard());
  }

  @Override
  public View findTargetView(SoftKeyboardView view, MotionEvent event, int pointerIndex) {
    // Uses the keyboard view's mock down lookup, which reuses the cached touched view while the
    // same pointer stays down.
    return view.findTouchedView(event, pointerIndex);
  }
}
