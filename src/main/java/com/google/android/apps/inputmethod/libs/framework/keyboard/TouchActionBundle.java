/*
 * Tracks one pointer's touch on the keyboard: where it went down, the pressed key, the last Action
 * detected, an optional popup and a slide target key. The manager arms it with start, and onDown,
 * onMove and onUp then turn motion into Actions through detectGesture and the key's SoftKeyDef.
 * Changes are reported to the TouchActionHandler, and final actions go to the keyboard view.
 * Delayed handler messages carry this bundle as their object, so removing them affects only this
 * bundle. reset returns it to idle for reuse, while release also drops the view and handler.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard;

import android.content.Context;
import android.view.MotionEvent;

import com.google.android.apps.inputmethod.libs.framework.core.Action;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ActionDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.SoftKeyDef;

import java.util.Map;

public final class TouchActionBundle
{
  private SoftKeyView activeView;
  /**
   * Cleared when a repeat of an on-down action is scheduled and set when onUp sends an action;
   * onUp reads it to avoid sending an on-down action twice.
   */
  boolean actionTriggered;
  /**
   * -1 in either coordinate means no down position, which makes detectGesture return PRESS.
   */
  private float downX = -1.0F;
  private float downY = -1.0F;
  private TouchActionHandler handler;
  private Action lastAction;
  private MotionEvent motionEvent;
  /**
   * Top-left of the active key, copied in beginSlide; checkSlide measures how far the pointer left
   * the key from here.
   */
  private final int[] keyPosition = new int[2];
  private PopupHandler popup;
  /**
   * -1 while no pointer is assigned.
   */
  private int pointerId = -1;
  /**
   * Location of slideTargetView from getKeyLocation, used as the target key's rectangle origin.
   */
  private final int[] popupPosition = new int[2];
  private SoftKeyView slideTargetView;

  private SlideDirection slideDirection;
  private SoftKeyboardView view;

  TouchActionBundle(SoftKeyboardView keyboardView)
  {
    this.view = keyboardView;
    this.handler = keyboardView.getTouchActionHandler();
  }

  /**
   * Moves this bundle onto keyView at location. The pointer id is saved first because reset clears
   * it. When the key is missing, has no SoftKeyDef or multi-touch rules forbid it, the handler
   * cancels the bundle, and only the pointer and position are restored, with no active key.
   */
  private void beginSlide(SoftKeyView keyView, int[] location, float x, float y)
  {
    int id = this.pointerId;
    reset();
    if ((keyView == null) || (keyView.getSoftKeyDef() == null) || (!isMultiTouchAllowed(keyView)))
    {
      this.handler.cancelBundle(this);
      this.pointerId = id;
      this.downX = x;
      this.downY = y;
      return;
    }
    this.activeView = keyView;
    this.activeView.setPressed(true);
    this.keyPosition[0] = location[0];
    this.keyPosition[1] = location[1];
    this.pointerId = id;
    this.downX = x;
    this.downY = y;
  }

  /**
   * Passing a null key makes beginSlide take its cancel branch, keeping the original down
   * position.
   */
  private void cancelIfBeyondThreshold(float distance)
  {
    if (distance > this.view.getCancelActionOnKeyThreshold())
    {
      beginSlide(null, null, this.downX, this.downY);
    }
  }

  private void cancelPendingMessages()
  {
    this.handler.removeMessages(2, this);
    this.handler.removeMessages(3, this);
    this.handler.removeMessages(4, this);
  }

  private void closePopup()
  {
    if (this.popup != null)
    {
      this.view.removeMaskOnTopOfView();
      this.popup.close();
      this.popup = null;
    }
  }

  /**
   * Example with sensitivity 20 and down at (100,100): at (110,140) dy = 40 outweighs dx = 10 and
   * exceeds 20, giving SLIDE_DOWN (screen y grows downward); at (130,105) dx = 30 gives
   * SLIDE_RIGHT; at (110,110) it stays PRESS.
   */
  private Action detectGesture(float x, float y)
  {
    if ((this.activeView == null) || (this.activeView.getSoftKeyDef() == null))
      return null;
    if ((this.downX == -1.0F) || (this.downY == -1.0F))
      return Action.PRESS;
    float dx = x - this.downX;
    float dy = y - this.downY;
    int sensitivity = this.view.getSensitivity(this.activeView);
    // The dominant axis of the movement decides the slide direction.
    if (Math.abs(dy) > Math.abs(dx))
    {
      if (dy > sensitivity)
        return Action.SLIDE_DOWN;
      if (dy < -sensitivity)
        return Action.SLIDE_UP;
      return Action.PRESS;
    }
    if (dx > sensitivity)
      return Action.SLIDE_RIGHT;
    if (dx < -sensitivity)
      return Action.SLIDE_LEFT;
    return Action.PRESS;
  }

  private boolean isMultiTouchAllowed(SoftKeyView keyView)
  {
    // Allowed when no bundle has an active key, or when both this key and the key of the first
    // bundle with an active key enable multi-touch.
    return (this.view.getTouchActionBundleManager().countActiveViews() == 0) || ((keyView.getSoftKeyDef().multiTouchEnabled) && (this.view.getTouchActionBundleManager().findBundleWithActiveView().activeView.getSoftKeyDef().multiTouchEnabled));
  }

  /**
   * Pending repeat and long-press messages are cancelled before the key is released so they cannot
   * fire on a released key.
   */
  private void releaseActiveKey()
  {
    cancelPendingMessages();
    if (this.activeView != null)
    {
      this.activeView.setPressed(false);
      this.activeView = null;
    }
  }

  private void scheduleLongPress()
  {
    // Only keys whose suitable action for LONG_PRESS is LONG_PRESS itself get the timer; the delay
    // comes from the view.
    if (this.activeView.getSoftKeyDef().getSuitableAction(Action.LONG_PRESS) == Action.LONG_PRESS)
    {
      this.handler.sendMessageDelayed(this.handler.obtainMessage(4, this), this.view.getLongPressDelayMsec());
    }
  }

  private void scheduleRepeat(Action action)
  {
    // arg1 carries the action's ordinal so the handler can tell which action to repeat; the first
    // repeat waits the key's own start delay.
    this.handler.sendMessageDelayed(this.handler.obtainMessage(3, action.ordinal(), 0, this), this.activeView.getSoftKeyDef().touchActionRepeatStartDelay);
  }

  private void showSlidePopup(float x, float y)
  {
    // Takes over the target key only if no bundle already has it active; a popup bundle still
    // showing for that key is dismissed first, then this bundle restarts on the key at
    // popupPosition.
    if (!this.view.getTouchActionBundleManager().hasActiveView(this.slideTargetView))
    {
      this.view.getTouchActionBundleManager().dismissPopupFor(this.slideTargetView);
      beginSlide(this.slideTargetView, this.popupPosition, x, y);
    }
  }

  public SoftKeyView getActiveView()
  {
    return this.activeView;
  }

  public Action getLastAction()
  {
    return this.lastAction;
  }

  public PopupHandler getPopupHanlder()
  {
    return this.popup;
  }

  public int getPointerId()
  {
    return this.pointerId;
  }

  public boolean hasPopup(Action action)
  {
    return (this.activeView != null) && (this.activeView.hasPopup(action));
  }

  public boolean isShowingPopup()
  {
    return (this.popup != null) && (this.popup.isPopupShown());
  }

  TouchActionBundle reset()
  {
    releaseActiveKey();
    clearSlideTarget();
    this.pointerId = -1;
    this.downX = -1.0F;
    this.downY = -1.0F;
    this.lastAction = null;
    this.activeView = null;
    this.motionEvent = null;
    this.actionTriggered = false;
    return this;
  }

  TouchActionBundle start(MotionEvent event, int pointerIndex)
  {
    reset();
    this.pointerId = event.getPointerId(pointerIndex);
    this.downX = event.getX(pointerIndex);
    this.downY = event.getY(pointerIndex);
    this.motionEvent = event;
    return this;
  }

  SlideDirection getSlideDirection()
  {
    return this.slideDirection;
  }

  float getDownX()
  {
    return this.downX;
  }

  float getDownY()
  {
    return this.downY;
  }

  boolean isKeyActive()
  {
    return (this.activeView != null) && (this.activeView.getSoftKeyDef() != null);
  }

  boolean isPointInPopup(float x, float y)
  {
    // Inclusive rectangle of the target key's size at popupPosition; false while there is no
    // target or no direction.
    return (this.slideTargetView != null) && (this.slideDirection != null) && (this.popupPosition[0] <= x) && (x <= this.popupPosition[0] + this.slideTargetView.getWidth()) && (this.popupPosition[1] <= y) && (y <= this.popupPosition[1] + this.slideTargetView.getHeight());
  }

  boolean isPointerTrapped()
  {
    // A long press releases the trap, so the pointer can move on to a popup.
    return (this.activeView != null) && (this.activeView.isMotionPointerTrapEnabled()) && (this.lastAction != Action.LONG_PRESS);
  }

  /**
   * Needs an active key. Sides are tried in the order left, right, top, bottom, and only where the
   * key has no slide action on that side. Example: key at x 100, 50 wide, pointer down at 120 and
   * now at 170 with little vertical motion: beyondRight = 170 - 100 - 50 = 20, giving RIGHT. A
   * move with equal horizontal and vertical distance matches no side.
   */
  void checkSlide(float x, float y)
  {
    Map actionDefinitions = this.activeView.getSoftKeyDef().actionDefinitions;
    float distanceX = Math.abs(x - this.downX);
    float distanceY = Math.abs(y - this.downY);
    // Distances by which the pointer left the key on each side, used only where the key has no slide action there.
    float beyondLeft = this.keyPosition[0] - x;
    if ((actionDefinitions.get(Action.SLIDE_LEFT) == null) && (distanceX > distanceY) && (beyondLeft > 0.0F))
    {
      cancelIfBeyondThreshold(beyondLeft);
      // Assigned after any cancellation, so the direction survives the reset inside beginSlide.
      this.slideDirection = SlideDirection.LEFT;
      return;
    }
    float beyondRight = x - this.keyPosition[0] - this.activeView.getWidth();
    if ((actionDefinitions.get(Action.SLIDE_RIGHT) == null) && (distanceX > distanceY) && (beyondRight > 0.0F))
    {
      cancelIfBeyondThreshold(beyondRight);
      this.slideDirection = SlideDirection.RIGHT;
      return;
    }
    float beyondTop = this.keyPosition[1] - y;
    if ((actionDefinitions.get(Action.SLIDE_UP) == null) && (distanceX < distanceY) && (beyondTop > 0.0F))
    {
      cancelIfBeyondThreshold(beyondTop);
      this.slideDirection = SlideDirection.TOP;
      return;
    }
    float beyondBottom = y - this.keyPosition[1] - this.activeView.getHeight();
    if ((actionDefinitions.get(Action.SLIDE_DOWN) == null) && (distanceX < distanceY) && (beyondBottom > 0.0F))
    {
      cancelIfBeyondThreshold(beyondBottom);
      this.slideDirection = SlideDirection.BOTTOM;
    }
  }

  void clearSlideTarget()
  {
    this.slideTargetView = null;
    this.slideDirection = null;
  }

  void createPopupHandler(Context context, int layoutId)
  {
    this.popup = new PopupHandler(context, layoutId);
  }

  void dismissPopup()
  {
    // Nothing is done while the view is detached from a window; the popup is only hidden, so its
    // handler stays for reuse, unlike closePopup.
    if (this.view.getWindowToken() != null)
    {
      if (this.popup != null)
        this.popup.hide();
      this.view.removeMaskOnTopOfView();
    }
  }

  void moveSlidePopup(float x, float y)
  {
    if (this.slideTargetView == null)
      return;
    // With no active key, for example after a cancel, the bundle moves to the target at once.
    if (this.activeView == null)
    {
      showSlidePopup(x, y);
      return;
    }
    // The target key takes over once the pointer passes its middle.
    switch (this.slideDirection)
    {
    // Example for RIGHT: a target at x 150, 50 wide, takes over once x >= 175; the halves use
    // integer division.
    case LEFT:
      if (x <= this.popupPosition[0] + this.slideTargetView.getWidth() / 2)
        showSlidePopup(x, y);
      break;
    case TOP:
      if (y <= this.popupPosition[1] + this.slideTargetView.getHeight() / 2)
        showSlidePopup(x, y);
      break;
    case RIGHT:
      if (x >= this.popupPosition[0] + this.slideTargetView.getWidth() / 2)
        showSlidePopup(x, y);
      break;
    case BOTTOM:
      if (y >= this.popupPosition[1] + this.slideTargetView.getHeight() / 2)
        showSlidePopup(x, y);
      break;
    default:
      break;
    }
  }

  void onDown(MotionEvent event, int pointerIndex)
  {
    // Stored before the key check so showPopup can later read the pointer's position.
    this.motionEvent = event;
    if (!isKeyActive())
      return;
    SoftKeyDef softKeyDef = this.activeView.getSoftKeyDef();
    Action action = softKeyDef.getSuitableAction(Action.PRESS);
    ActionDef actionDef = softKeyDef.getSuitableActionDef(action);
    if (actionDef != null)
    {
      this.view.playMediaEffect(actionDef);
      this.handler.onActionChanged(this, action);
      if (actionDef.actionOnDown)
      {
        this.actionTriggered = false;
        scheduleRepeat(action);
      }
    }
    this.lastAction = action;
    // Scheduled whether or not the PRESS action had a definition.
    scheduleLongPress();
  }

  void onMove(MotionEvent event)
  {
    this.motionEvent = event;
    int index = event.findPointerIndex(this.pointerId);
    // A popup that consumes the motion ends processing for this move.
    if ((index < 0) || (!isKeyActive()) || ((this.popup != null) && (this.popup.handleMotionEvent(event.getX(index), event.getY(index)))))
      return;
    Action action;
    // After a long press the action stays LONG_PRESS for the rest of the touch.
    if (this.lastAction == Action.LONG_PRESS)
    {
      action = Action.LONG_PRESS;
    }
    else
    {
      // Coordinates are truncated to whole pixels before gesture detection.
      Action gesture = detectGesture((int)event.getX(index), (int)event.getY(index));
      action = this.activeView.getSoftKeyDef().getSuitableAction(gesture);
    }
    if ((this.lastAction == action) || (action == null))
      return;
    // Only a change of action gets here; timers for the old action are dropped before new ones
    // start.
    cancelPendingMessages();
    ActionDef actionDef = this.activeView.getSoftKeyDef().getSuitableActionDef(action);
    if (action == Action.PRESS)
    {
      // Returning to PRESS, for example after sliding back, replays the press effect and restarts
      // the long-press timer.
      this.view.playMediaEffect(actionDef);
      scheduleLongPress();
    }
    this.handler.onActionChanged(this, action);
    if ((actionDef != null) && (actionDef.actionOnDown))
    {
      this.actionTriggered = false;
      scheduleRepeat(action);
    }
    this.lastAction = action;
  }

  void onUp(MotionEvent event, int pointerIndex)
  {
    this.motionEvent = event;
    if (!isKeyActive())
      return;
    int id = event.getPointerId(pointerIndex);
    // With a popup taking events, only this bundle's own pointer moves the selection, but the
    // selected key data is sent whichever pointer lifted.
    if ((this.popup != null) && (this.popup.acceptMotionEvents()))
    {
      if (this.pointerId == id)
        this.popup.handleMotionEvent(event.getX(pointerIndex), event.getY(pointerIndex));
      this.view.handleKeyData(this.popup.getSelectedKeyData());
    }
    else
    {
      SoftKeyDef softKeyDef = this.activeView.getSoftKeyDef();
      Action action;
      // The owning pointer lifting without a long press is judged by where it lifts; otherwise the
      // last action stands.
      if ((this.pointerId == id) && (this.lastAction != Action.LONG_PRESS))
        action = softKeyDef.getSuitableAction(detectGesture(event.getX(pointerIndex), event.getY(pointerIndex)));
      else
        action = softKeyDef.getSuitableAction(this.lastAction);
      // An on-down action that has already been triggered is not sent again.
      if ((action != null) && ((action != this.lastAction) || (!softKeyDef.getSuitableActionDef(action).actionOnDown) || (!this.actionTriggered)))
      {
        this.actionTriggered = true;
        this.view.handleAction(softKeyDef, action);
      }
    }
  }

  void release()
  {
    closePopup();
    reset();
    // After this, any call that uses the view or handler cannot work on this bundle.
    this.view = null;
    this.handler = null;
  }

  void setLastAction(Action action)
  {
    this.lastAction = action;
  }

  void setSlideTarget(SoftKeyView keyView)
  {
    // A null key is ignored and any earlier target is kept.
    if (keyView != null)
    {
      this.slideTargetView = keyView;
      this.view.getKeyLocation(keyView, this.popupPosition);
    }
  }

  void showPopup(Action action)
  {
    this.handler.removeMessages(2, this);
    // Needs the view attached and the action's definition to allow a popup.
    if ((this.view.getWindowToken() == null) || (!this.activeView.getSoftKeyDef().getSuitableActionDef(action).popupEnabled()))
      return;
    if (this.popup == null)
      createPopupHandler(this.view.getContext(), this.view.getPopupBubbleLayoutId());
    // Only a long-press popup masks the keyboard; other popups remove any mask.
    if (action == Action.LONG_PRESS)
      this.view.showMaskOnTopOfView();
    else
      this.view.removeMaskOnTopOfView();
    // Uses the last stored MotionEvent, so one of start, onDown, onMove or onUp must have run.
    int index = this.motionEvent.findPointerIndex(this.pointerId);
    this.popup.show(this.motionEvent.getX(index), this.motionEvent.getY(index), this.view, this.activeView, action);
  }
}
