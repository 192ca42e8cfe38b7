/*
 * Tracks one finger's touch on the soft keyboard: which key it is on, where it went down and where
 * it is now, and which action it has triggered. onPointerDown finds the key under the pointer and
 * moves the touch onto it through onTouchMove and setTouchedKey; setActionDef then fires key data
 * through the delegate and schedules the repeat, hold, key-down and popup runnables on a shared
 * Handler. Each runnable has a pending flag so it is posted at most once, and reset cancels them
 * all. release fires UP, resets, and tells the delegate unless a popup still shows. SoftKeyView
 * callbacks cancel or re-arm the touch when the current key hides, detaches or changes its
 * definition.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.handler;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.core.Action;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ActionDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.SoftKeyDef;
import com.google.android.apps.inputmethod.libs.framework.keyboard.PopupHandler;
import com.google.android.apps.inputmethod.libs.framework.keyboard.PopupShowable;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyView;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyboardView;

import unnamed.AccessibilityHelper;
import unnamed.FeedbackState;
import unnamed.HoldRunnable;
import unnamed.KeyDownRunnable;
import unnamed.LongPressRunnable;
import unnamed.PopupRunnable;
import unnamed.RepeatRunnable;
import unnamed.ViewBounds;

/**
 * Encapsulates the state of a particular finger.
 *
 */
public class TouchActionBundle implements SoftKeyView.Listener {

    /** The touch state from a currently active pointer/finger. -1 if not running. */
    public int pointerId = -1;

    /**
     * The ActionDef that resulted from the last touch event.
     * May be null if there was no ActionDef specified for that combination.
     */
    public ActionDef currentActionDef = ActionDef.EMPTY;

    /** The view representing the key that is currently being touched. */
    public SoftKeyView currentKeyView;

    /** The key view found under the pointer, which the touch moves to. */
    public SoftKeyView touchedKeyView;
    /**
     * Reset to 0 by reset and clearTouchedKey; the shown code never sets it to any other value.
     */
    public int touchIndex;

    /** The x and y coordinates of the initial down event. */
    public float downX = Float.NEGATIVE_INFINITY;
    public float downY = Float.NEGATIVE_INFINITY;
    /**
     * Cleared by reset along with prevDownY; no other use here.
     */
    public float prevDownX = Float.NEGATIVE_INFINITY;

    /** The x coordinate of the latest pointer event. */
    public float currentX = Float.NEGATIVE_INFINITY;

    /** The y coordinate of the latest pointer event. */
    public float currentY = Float.NEGATIVE_INFINITY;
    public float prevDownY = Float.NEGATIVE_INFINITY;

    /** Pressure, input source and button state of the down event. */
    public float downPressure;
    public int downSource;
    public int downButtonState;


    /**
     * Last view offset seen by onMove (raw minus local position). A change between events means
     * the view moved, and the stored coordinates are shifted to match.
     */
    public float lastRawX;
    public float lastRawY;

    /* The current layout bounds of currentKeyView, and touchedKeyView. */
    public final Rect keyBounds = new Rect();
    /**
     * Set in onPointerDown to the key container's bounds shrunk by its padding. onTouchMove's hit
     * test uses it, and setTouchedKey copies it into keyBounds when the key is retouched.
     */
    public final Rect touchBounds = new Rect();

    /**
     * Built from the drift threshold and max duration resources and cleared in reset. setActionDef
     * sets feedbackPending whenever it schedules a repeat or a hold timer.
     */
    public final FeedbackState feedbackState;

    /**
     * Cleared by reset. maybeFireAction compares the normalized next action with it, so the same
     * action is not fired twice in a row while on one key.
     */
    public Action lastAction;

    // Key code of the last fired action.
    public int lastKeyCode;
    /**
     * True once the touch has moved from one key to a different one. getLongPressTimeout then uses
     * a longer timeout. setTouchedKey resets it before it decides again, so it only reflects the
     * latest move.
     */
    public boolean keyChanged;
    /**
     * Set by release when a popup is still showing. It is set after reset, which would otherwise
     * clear it.
     */
    public boolean released;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so all timers below
     * run on that thread.
     */
    public final Handler handler = new Handler();

    /**
     * Obtained lazily from the delegate the first time updatePopup wants to show a popup, then
     * reused.
     */
    public PopupHandler popupHandler;

    // Whether the corresponding delayed runnable is pending.
    // We must avoid scheduling the same runnable multiple times.
    public boolean longPressPending;
    public boolean popupPending;
    public boolean repeatPending;
    public boolean holdPending;
    public boolean keyDownPending;

    // Whether chord mode is active.
    public boolean chordMode;

    /**
     * True while the accessibility full screen popup has been requested by a LONG_PRESS in
     * updatePopup.
     */
    private boolean fullScreenPopupShown;

    public AccessibilityHelper accessibilityHelper;

    public final TouchActionBundleDelegate delegate;

    /**
     * The runnable fields are initialized before this body runs, so each is bound to this instance
     * from the start.
     */
    public TouchActionBundle(Context context, TouchActionBundleDelegate delegate) {
        this.delegate = delegate;
        accessibilityHelper = AccessibilityHelper.getInstance(context);
        Resources res = context.getResources();
        // Dimension and integer resources for the feedback state.
        feedbackState = new FeedbackState(
            res.getDimension(R.dimen.key_drift_threshold),
            res.getInteger(R.integer.key_drift_max_duration));
    }

    /**
     * A disabled key view counts as no key. Every lookup built on this method then returns null,
     * and no actions fire for it.
     */
    public final SoftKeyDef getCurrentSoftKeyDef() {
        return currentKeyView != null && currentKeyView.isEnabled() ? currentKeyView.softKeyDef
                : null;
    }

    /**
     * Returns null both for a null currentActionDef and for the ActionDef.EMPTY placeholder.
     */
    public final Action getCurrentAction() {
        return hasCurrentAction() ? currentActionDef.action : null;
    }

    public final boolean hasActiveKey() {
        return getCurrentSoftKeyDef() != null;
    }

    private final boolean isPopupShowing() {
        return popupHandler != null && popupHandler.isPopupShowing();
    }

    /**
     * Looks the action up in the enabled key's SoftKeyDef, so it yields null when there is no
     * current key or it is disabled.
     */
    public final ActionDef getActionDefFor(Action action) {
        SoftKeyDef softKeyDef = getCurrentSoftKeyDef();
        return softKeyDef != null ? softKeyDef.findAction(action) : null;
    }

    /**
     * Dismisses the regular popup if one was ever obtained, and always asks the delegate to hide
     * the full screen popup.
     */
    public final void hideAllPopups() {
        if (popupHandler != null) {
            popupHandler.dismissPopup();
        }
        delegate.hideAccessibilityFullScreenPopupView();
        fullScreenPopupShown = false;
    }

    /**
     * Timers are cancelled first so no runnable fires against a half-cleared state. The key is
     * then unpressed and detached from its listener before its reference is dropped.
     */
    public final void reset() {
        cancelAllPending();
        if (currentKeyView != null) {
            currentKeyView.listener = null;
            currentKeyView.setPressed(false);
            setKeyPressedLevel(0);
            currentKeyView = null;
        }
        clearTouchedKey();

        // Initialize all of the fields to their default values.
        pointerId = -1;
        currentActionDef = ActionDef.EMPTY;
        currentKeyView = null;
        touchedKeyView = null;
        downX = Float.NEGATIVE_INFINITY;
        downY = Float.NEGATIVE_INFINITY;
        prevDownX = Float.NEGATIVE_INFINITY;
        currentX = Float.NEGATIVE_INFINITY;
        currentY = Float.NEGATIVE_INFINITY;
        prevDownY = Float.NEGATIVE_INFINITY;

        lastAction = null;
        lastKeyCode = 0;
        keyChanged = false;
        released = false;
        touchIndex = 0;

        // Reset feedback state.
        feedbackState.reset();
    }

    /**
     * Removes every delayed runnable from the handler and clears the matching flags. After this no
     * timer scheduled by this bundle can fire.
     */
    private final void cancelAllPending() {
        cancelLongPress();
        cancelRepeat();
        cancelHold();
        handler.removeCallbacks(keyDownRunnable);
        keyDownPending = false;
        cancelPopupPending();
    }

    private final void cancelLongPress() {
        handler.removeCallbacks(longPressRunnable);
        longPressPending = false;
    }

    final void cancelRepeat() {
        handler.removeCallbacks(repeatRunnable);
        repeatPending = false;
    }

    final void cancelHold() {
        handler.removeCallbacks(holdRunnable);
        holdPending = false;
    }

    private final void cancelPopupPending() {
        handler.removeCallbacks(popupRunnable);
        popupPending = false;
    }

    final void clearTouchedKey() {
        touchedKeyView = null;
        touchIndex = 0;
    }

    /**
     * Fires UP for the active key and resets the state. The release is reported to the
     * delegate unless a popup is still showing.
     */
    public final void release() {
        // The delegate hears willRelease before UP fires, while the current key is still set.
        delegate.willRelease(this);

        // fireUpEvent needs currentKeyView, so it must run before reset clears it.
        fireUpEvent();
        reset();

        // reset has already cancelled all timers, so the long-press check posted here is the only
        // one pending.
        if (isPopupShowing()) {
            // If the popup is showing, don't reset the touch state until it ends.
            released = true;
            scheduleLongPressCheck();
        } else {
            delegate.hasReleased(this);

        }
    }

    /**
     * Posts the delayed check 100 ms out, and only if one is not already queued.
     */
    private final void scheduleLongPressCheck() {
        if (!longPressPending) {
            handler.postDelayed(longPressRunnable, 100);
            longPressPending = true;
        }
    }

    /**
     * Asks the view rather than the SoftKeyDef, so unlike getActionDefFor it does not check
     * whether the key is enabled.
     */
    final ActionDef getKeyActionDef(Action action) {
        return currentKeyView != null ? currentKeyView.getActionDef(action) : null;
    }

    /**
     * Updates the logical state in response to an updated ActionDef.
     *
     * @param forcePopup Whether to update the popup even if the ActionDef doesn't ask for it.
     * @param fireImmediately Whether or not the ActionDef should be fired immediately.
     * @param allowRepeat Whether to allow the key to repeat.
     */
    public final void setActionDef(ActionDef actionDef, boolean forcePopup,
            boolean fireImmediately, boolean allowRepeat) {
        // Only acts when the reference changes. Passing the same ActionDef again leaves the timers
        // and the fired state alone.
        if (currentActionDef != actionDef) {
            // Remove all pending runnables.
            cancelAllPending();
            currentActionDef = actionDef;
            // Set alarms for the current action
            if (currentActionDef != null) {
                if (allowRepeat) {
                    boolean wantRepeat = false;
                    if (currentActionDef.repeatable) {
                        Action action = currentActionDef.action;
                        // Repeat via keyDownRunnable applies to PRESS and DOUBLE_TAP, and to
                        // LONG_PRESS only when it acts on down.
                        wantRepeat = action == Action.PRESS
                            || action == Action.DOUBLE_TAP
                            || action == Action.LONG_PRESS && currentActionDef.actionOnDown;
                    }
                    if (wantRepeat && currentKeyView != null) {
                        // Sticky keys delay the key-down run by computeRepeatDelay; other keys run
                        // it right away on this thread.
                        if (currentKeyView.sticky) {
                            if (!keyDownPending) {
                                SoftKeyDef softKeyDef = getCurrentSoftKeyDef();
                                if (softKeyDef != null) {
                                    handler.postDelayed(keyDownRunnable,
                                            computeRepeatDelay(softKeyDef));
                                    keyDownPending = true;
                                }
                            }
                        } else {
                            keyDownRunnable.run();
                        }
                    }
                }

                // Ensure the popup is showing and up to date.
                if (forcePopup || currentActionDef.alwaysShowPopup
                        || currentActionDef.keyDatas.length > 1) {
                    // A LONG_PRESS popup is not refreshed here; updatePopup is left to other
                    // callers for that action.
                    if (currentActionDef.action != Action.LONG_PRESS) {
                        updatePopup();
                    }
                }

                // Send the action event.
                maybeFireAction(actionDef, getCurrentSoftKeyDef(), true, fireImmediately);

                // Update the graphical state.
                setKeyPressedLevel(currentActionDef.iconBackgroundLevel);

                // Set repeat alarms for this action.
                if (currentActionDef != null) {
                    // Unlike the key-down path above, this timer skips DOUBLE_TAP and LONG_PRESS
                    // even when they are repeatable.
                    Action action = currentActionDef.action;
                    // Don't set repeat for double_tap and long_press.
                    if (currentActionDef.repeatable && action != Action.DOUBLE_TAP
                            && action != Action.LONG_PRESS) {
                        scheduleRepeat();
                        feedbackState.feedbackPending = true;
                    }
                }
            }
            // Set the long-press alarm
            if (canLongPress(currentActionDef)) {
                // Also reached when currentActionDef is null, since canLongPress treats a null
                // action like PRESS.
                startHoldTimer();
                feedbackState.feedbackPending = true;
            }
            // A sticky key gets a delayed popup unless the current popup already covers the key.
            if (currentKeyView != null && currentKeyView.sticky &&
                    isPopupClearOfKey() &&
                    !popupPending) {
                SoftKeyDef softKeyDef = getCurrentSoftKeyDef();
                if (softKeyDef != null) {
                    handler.postDelayed(popupRunnable, computeRepeatDelay(softKeyDef));
                    popupPending = true;
                }
            }
        }
    }

    /**
     * Indicate if the popup keyboard window will not cover the currently touched SoftKeyView.
     */
    private final boolean isPopupClearOfKey() {
        // Clear when there is no handler or no popup view. Otherwise the popup view is cast to
        // PopupShowable and asked whether it covers the key.
        return popupHandler == null || popupHandler.currentView == null
            || !((PopupShowable) popupHandler.currentView).coversSoftKey();
    }

    /**
     * Only null, PRESS and DOUBLE_TAP can lead to a long press; any other action returns false. An
     * action-on-down LONG_PRESS is further blocked while the delegate reports a started chord.
     */
    private final boolean canLongPress(ActionDef actionDef) {
        Action action = actionDef != null ? actionDef.action : null;
        // We can long press from no action, PRESS or DOUBLE_TAP, if the key has a
        // LONG_PRESS action that is not blocked by a started chord.
        return action == null
                || action == Action.PRESS
                || action == Action.DOUBLE_TAP
                ? getActionDefFor(Action.LONG_PRESS) != null
                    && (!getActionDefFor(Action.LONG_PRESS).actionOnDown
                        || !delegate.isChordStarted()) : false;
    }

    /**
     * Fires the given ActionDef if its chord state and the last action allow it.
    */
    final void maybeFireAction(ActionDef actionDef, SoftKeyDef softKeyDef,
            boolean chorded, boolean fireImmediately) {
        // chordable is true when the action acts on down and either chord mode is off or the
        // action is LONG_PRESS. Example with chorded true, as setActionDef passes: a PRESS with
        // actionOnDown outside chord mode fires, while a PRESS without actionOnDown does not,
        // since false differs from true.
        if (actionDef != null) {
            Action action = actionDef.action;
            boolean fire = false;
            boolean chordable = (!chordMode || action == Action.LONG_PRESS)
                    && actionDef.actionOnDown;

            if (action == Action.LONG_PRESS) {
                // always fire with chord status matching that of the long_press
                fire = chordable && chorded;
            } else if (action != null && chordable == chorded) {
                // do not fire key if in chord mode for long press actions
                fire = true;
                // do not fire the same action as the last one again.
                fire = fire && normalizeAction(action) != normalizeAction(lastAction);
            }
            if (fire) {
                fireAction(actionDef, softKeyDef, fireImmediately);
            }
        }
    }

    public final void fireAction(ActionDef actionDef, SoftKeyDef softKeyDef,
            boolean fireImmediately) {
        // Requires at least one KeyData. lastAction and lastKeyCode are recorded before the
        // delegate call so that later maybeFireAction checks see this action.
        KeyData keyData = actionDef.keyDatas[0];
        lastAction = actionDef.action;
        lastKeyCode = keyData.keyCode;
        delegate.fireKeyData(this, actionDef.action, keyData, softKeyDef, actionDef.actionOnDown,
                actionDef.repeatable, fireImmediately);
    }

    // Treats DOUBLE_TAP as PRESS.
    private static Action normalizeAction(Action action) {
        // Makes a DOUBLE_TAP following a PRESS, or the reverse, count as a repeat of the same
        // action for the check in maybeFireAction.
        return action == Action.PRESS || action == Action.DOUBLE_TAP ? Action.PRESS : action;
    }

    /**
     * Set the current pressed level for the key. This is composed with other states.
     */
    private final void setKeyPressedLevel(int level) {
        // Does nothing without a key view, an inner key image or a background.
        if (currentKeyView != null) {
            // Set the level on the inner view if it exists.
            View keyBackground = currentKeyView.findViewById(R.id.keyboard_key_image);
            if (keyBackground != null) {
                Drawable background = keyBackground.getBackground();
                // Drawable.setLevel returns true only when the level change altered the drawable,
                // so it is redrawn only then.
                if (background != null && background.setLevel(level)) {
                    background.invalidateSelf();
                }
            }
        }
    }

    /**
     * Finds a SoftKeyView from the motionEvent starting at pointerIndex, and passes
     * the coordinates to onTouchMove.
     */
    final void onPointerDown(MotionEvent motionEvent, int pointerIndex) {
        // Nothing happens when the target is not a SoftKeyView or the delegate reports it
        // occupied; the touch stays where it was.
        boolean touched = false;
        View view = delegate.findTargetView(motionEvent, pointerIndex);
        if (view instanceof SoftKeyView && !delegate.isOccupied((SoftKeyView) view)) {
            touchedKeyView = (SoftKeyView) view;
            View target = touchedKeyView.getContainer();
            computeViewBounds(target, touchBounds);
            // Shrinks the container bounds by its padding. Example: left 0, right 100 and padding
            // 10 on each side give a hit area from 10 to 90.
            touchBounds.set(
                    touchBounds.left + target.getPaddingLeft(),
                    touchBounds.top + target.getPaddingTop(),
                    touchBounds.right - target.getPaddingRight(),
                    touchBounds.bottom - target.getPaddingBottom());
            touched = true;
        }
        if (touched) {
            float x = motionEvent.getX(pointerIndex);
            float y = motionEvent.getY(pointerIndex);
            // Coordinates of this pointer index, in the coordinates of the motion event.
            onTouchMove(x, y);
        }
    }

    /**
     * Schedules the repeat runnable unless it is already pending.
     */
    final void scheduleRepeat() {
        // A delay of -1 means no key definition was found, and then nothing is scheduled.
        if (!repeatPending) {
            // Set the repeat call-back.
            int delay = -1;
            // Chord mode uses a longer repeat delay.
            if (chordMode) {
                delay = 3000;
            } else {
                SoftKeyDef softKeyDef = getCurrentSoftKeyDef();
                if (softKeyDef != null) {
                    delay = softKeyDef.touchActionRepeatStartDelay;
                }
            }
            if (delay >= 0) {
                handler.postDelayed(repeatRunnable, delay);
                repeatPending = true;
            }
        }
    }

    /**
     * A delay a little bit quicker than the hold timer.
     * @return Time to delay in ms.
     */
    private final long computeRepeatDelay(SoftKeyDef softKeyDef) {
        // Example: a 300 ms long-press timeout gives 250, clamped by the min to 250; a 30 ms
        // timeout gives -20, clamped by the max to 0.
        long longPressTimeout = getLongPressTimeout(softKeyDef) - 50;
        return Math.max(Math.min(250, longPressTimeout), 0);

    }

    /**
     * Returns 0 when the current key has no PRESS action.
     */
    final int getPressKeyCode() {
        ActionDef actionDef = getActionDefFor(Action.PRESS);
        return actionDef != null ? actionDef.keyDatas[0].keyCode : 0;
    }

    /**
     * Posted only if the enabled key defines LONG_PRESS and no hold timer is pending. The delay
     * comes from getLongPressTimeout.
     */
    final void startHoldTimer() {
        if (!holdPending) {
            SoftKeyDef softKeyDef = getCurrentSoftKeyDef();
            if (softKeyDef != null && softKeyDef.hasAction(Action.LONG_PRESS)) {
                handler.postDelayed(holdRunnable, getLongPressTimeout(softKeyDef));
                holdPending = true;
            }
        }
    }

    /**
     * Computes the current long-press timeout.
     */
    private final long getLongPressTimeout(SoftKeyDef softKeyDef) {
        // The larger of the key's delay and the delegate's delay is scaled, then truncated to
        // whole ms. Example: key 300 and delegate 400 give 400, or 640 after a key change.
        float timeoutFactor = 1.f;
        // Use a longer timeout once the touch has moved onto another key.
        if (keyChanged) {
            timeoutFactor = 1.6f;
        }

        return (long)(timeoutFactor * Math.max(
                softKeyDef.longPressDelay,
                delegate.getLongPressDelayMsec()));
    }

    /**
     * Determines if the current movement should trigger a slide.
     *
     * @return null if no key is active, the Action representing the slide event if a slide
     * was triggered, otherwise PRESS, DOUBLE_TAP or LONG_PRESS.
     */
    final Action resolveSlideAction(float x, float y, Action defaultAction) {
        if (!hasActiveKey()) {
            // If there's no active key, there's no action.
            return null;
        } else if (defaultAction == Action.LONG_PRESS) {
            // A long press is kept as is.
            return defaultAction;
        } else {
            // Negative infinity marks a touch with no down position yet, such as after reset, so
            // no slide can be measured.
            if (downX == Float.NEGATIVE_INFINITY || downY == Float.NEGATIVE_INFINITY) {
                return defaultAction == Action.DOUBLE_TAP
                        ? defaultAction
                        : Action.PRESS;
            } else {
                if (!chordMode) {
                    float deltaX = x - downX;
                    float deltaY = y - downY;
                    int slideSensitivity = delegate.getSlideSensitivity(currentKeyView);
                    // The vertical axis is tested only when it strictly dominates; ties go to the
                    // horizontal checks. If the dominant axis stays within the sensitivity, the
                    // other axis is not tried. Example: down at (10,10), now at (10,40),
                    // sensitivity 20 gives deltaY 30 and SLIDE_DOWN.
                    if (Math.abs(deltaY) > Math.abs(deltaX)) {
                        if (deltaY > slideSensitivity) {
                            return Action.SLIDE_DOWN;
                        } else if (deltaY < -slideSensitivity) {
                            return Action.SLIDE_UP;
                        }
                    } else if (deltaX > slideSensitivity) {
                        return Action.SLIDE_RIGHT;
                    } else if (deltaX < -slideSensitivity) {
                        return Action.SLIDE_LEFT;
                    }
                }
            }
            // Any non-slide result collapses to PRESS, except that DOUBLE_TAP is kept.
            return defaultAction == Action.DOUBLE_TAP ? defaultAction : Action.PRESS;
        }
    }

    /**
     * Sends an UP event for the current key, if it defines one.
     */
    private final void fireUpEvent() {
        // Fired as not on down, not repeatable and immediate, for the key that is current at call
        // time.
        ActionDef actionDef = getActionDefFor(Action.UP);
        if (actionDef != null) {
            delegate.fireKeyData(this, Action.UP, actionDef.keyDatas[0],
                    getCurrentSoftKeyDef(), false, false, true);
        }
    }

    /**
     * Cancels the touch if the distance exceeds a certain threshold.
     */
    final void checkCancelDistance(float distance) {
        // The touch is cancelled only when the distance strictly exceeds the threshold.
        float threshold = delegate.getDistanceThresholdForCancelingActionOnKey();
        if (distance > threshold) {
            cancelTouch();
        }
    }

    /**
     * Moves the touch to touchedKeyView if there is no current key, or if the coordinates
     * lie within touchBounds.
     *
     * @param x
     * @param y
     */
    final void onTouchMove(float x, float y) {
        // setTouchedKey's reset clears touchedKeyView. After one retouch, moves are ignored until
        // onPointerDown finds a key again.
        if (touchedKeyView == null) {
            return;
        }
        if (currentKeyView == null) {
            retouchKey(x, y);
        } else {
            // Coordinates are truncated to int before the hit test against the padded touch
            // bounds.
            if (touchBounds.contains((int) x, (int) y)) {
                retouchKey(x, y);
            }
        }
    }

    /**
     * Touches a key, retracting any pending key.
     */
    private final void setTouchedKey(SoftKeyView softKeyView, Rect keyBounds, float x, float y) {
        // pointerId and the old key are saved because reset below sets pointerId to -1 and clears
        // currentKeyView.
        int pid = pointerId;
        SoftKeyView lastKeyView = currentKeyView;
        // Fire UP on the last key touched
        fireUpEvent();
        // Reset state
        reset();
        // The parameters were captured before reset, so touchedKeyView and touchBounds are still
        // usable here even though reset cleared touchedKeyView. A key view without a SoftKeyDef is
        // treated like no key.
        if (softKeyView != null && softKeyView.softKeyDef != null) {
            // Use the new key.
            currentKeyView = softKeyView;
            currentKeyView.listener = this;
            // Press the softKey
            if (!currentKeyView.sticky) {
                // Sticky keys are attached but not drawn as pressed.
                currentKeyView.setPressed(true);
            }
            accessibilityHelper.attach(currentKeyView);
            this.keyBounds.set(keyBounds);
            if (fullScreenPopupShown) {
                // If we are already on the way to show full screen popup, hiding any shown
                // full screen popup.
                hideAllPopups();
            }
        } else {
            // If not pointered at anything, clear the popup immediately.
            hideAllPopups();
        }
        // Supply new coordinates.
        pointerId = pid;
        // The new key's down position is the current point, so slide detection is measured from
        // where the finger entered this key.
        downX = x;
        downY = y;
        currentX = x;
        currentY = y;
        // Set after reset, which cleared it, and only when moving between two different keys.
        if (lastKeyView != null && lastKeyView != currentKeyView) {
            keyChanged = true;
        }
        // Fire DOWN on the new key.
        ActionDef actionDef = getActionDefFor(Action.DOWN);
        // DOWN fires as on down, not repeatable and immediate, right after the key becomes
        // current.
        if (actionDef != null) {
            delegate.fireKeyData(this, Action.DOWN, actionDef.keyDatas[0],
                    getCurrentSoftKeyDef(), true, false, true);
        }
    }

    /** Moves the TouchActionBundle to the touchedKeyView. */
    private final void retouchKey(float x, float y) {
        // Copies touchBounds into keyBounds for the new current key.
        setTouchedKey(touchedKeyView, touchBounds, x, y);
    }

    private final void cancelTouch() {
        // Passing no key drops the current key and hides popups. pointerId and the down position
        // are kept, so the finger stays tracked with no active key.
        setTouchedKey(null, null, downX, downY);
    }

    /**
     * Shows or updates the keyboard popup based on the current ActionDef.
     */
    public final void updatePopup() {
        // Any pending delayed check is dropped first; it is re-posted below only when no popup is
        // wanted but one still shows.
        cancelLongPress();
        // Figure out if the popup should be showing.
        boolean wantsPopup = false;
        if (hasCurrentAction() && currentActionDef.keyDatas.length > 0 && hasActiveKey()) {
            SoftKeyDef softKeyDef = getCurrentSoftKeyDef();
            Action action = currentActionDef.action;
            // A PRESS shows a popup only when the key's timing is ON_TOUCH. Other actions show one
            // for any timing except NONE.
            wantsPopup = softKeyDef.popupTiming != SoftKeyDef.PopupTiming.NONE
                    && (action != Action.PRESS
                            || softKeyDef.popupTiming == SoftKeyDef.PopupTiming.ON_TOUCH);
        }
        if (!wantsPopup) {
            // If a popup is still showing, schedule the delayed check.
            if (isPopupShowing()) {
                scheduleLongPressCheck();
            }
        } else {
            // Show or update the popup for the current action.
            SoftKeyboardView softKeyboardView = delegate.getSoftKeyboardView();
            // A popup is only shown while the keyboard view is attached to a window.
            if (softKeyboardView != null && softKeyboardView.getWindowToken() != null) {
                if (popupHandler == null) {
                    popupHandler = delegate.obtainPopupHandler();
                }
                // A long press shows the accessibility full screen popup.
                if (currentActionDef.action == Action.LONG_PRESS) {
                    delegate.showAccessibilityFullScreenPopupView();
                    fullScreenPopupShown = true;
                } else {
                    delegate.hideAccessibilityFullScreenPopupView();
                    fullScreenPopupShown = false;
                }
                if (popupHandler != null) {
                    // The popup is anchored at the latest pointer position. The last argument
                    // tells it whether the key also has a LONG_PRESS action.
                    popupHandler.showPopup(currentX, currentY, softKeyboardView,
                            currentKeyView.getContainer(), currentActionDef,
                            currentKeyView.softKeyDef != null
                                    && currentKeyView.softKeyDef.hasAction(Action.LONG_PRESS));
                }

                // If the popup covers the key, cancel the pending popup.
                if (!isPopupClearOfKey()) {
                    // A popup that already covers the key makes the pending sticky-key popup
                    // unneeded.
                    if (popupPending) {
                        cancelPopupPending();
                    }
                    // Remove key focus if the popup covers the corresponding soft key.
                    if (currentKeyView.isPressed()) {
                        currentKeyView.setPressed(false);
                    }
                }
            }
        }
    }

    /**
     * Bounds are measured relative to the soft keyboard view.
     */
    private final void computeViewBounds(View view, Rect bounds) {
        ViewBounds.getBounds(view, delegate.getSoftKeyboardView(), bounds);
    }

    /**
     * Only the key this touch is on matters, and only when it is no longer shown.
     */
    @Override
    public void onVisibilityChanged(SoftKeyView softKeyView) {
        // If we hide this softKeyView, we must cancel any actions.
        if (currentKeyView == softKeyView && !softKeyView.isShown()) {
            cancelTouch();
        }
    }

    @Override
    public void onSoftKeyDefChanged(SoftKeyView softKeyView) {
        if (currentKeyView == softKeyView) {
            // Update the actionDef and start timers accordingly.
            Action action = getCurrentAction();
            // Keeps the same action but looks it up in the key's new definition, which may yield a
            // different or null ActionDef.
            currentActionDef = softKeyView.getActionDef(action);
            boolean wantRepeat = currentActionDef != null
                    && (currentActionDef.repeatable && currentActionDef.action != Action.DOUBLE_TAP
                            && currentActionDef.action != Action.LONG_PRESS);
            // The repeat timer is cancelled or scheduled only when its state disagrees with the
            // new definition, so a timer already in the right state keeps its original timing.
            if (repeatPending && !wantRepeat) {
                cancelRepeat();
            } else if (!repeatPending && wantRepeat) {
                scheduleRepeat();
            }
            boolean canLongPress = canLongPress(currentActionDef);
            // The hold timer is reconciled the same way, using the long-press rules of
            // canLongPress.
            if (holdPending && !canLongPress) {
                cancelHold();
            } else if (!holdPending && canLongPress) {
                startHoldTimer();
            }
        }
    }

    /**
     * EMPTY is the placeholder that reset installs, so it counts as no action.
     */
    public final boolean hasCurrentAction() {
        return currentActionDef != null && currentActionDef != ActionDef.EMPTY;
    }

    /**
     * Same cancellation as onVisibilityChanged, here for a key leaving the window.
     */
    @Override
    public void onDetachedFromWindow(SoftKeyView softKeyView) {
        // If we detach this softKeyView, we must cancel any actions.
        if (currentKeyView == softKeyView) {
            // This will also clear the popup state.
            cancelTouch();
        }
    }

    /**
     * If the view moved, both offsets change. Subtracting the change keeps the stored points at
     * the same screen position. Example: an offset going from 100 to 120 moves currentX from 50 to
     * 30.
     */
    final void onMove(MotionEvent motionEvent) {
        float rx = getRawXOffset(motionEvent);
        float ry = getRawYOffset(motionEvent);
        if (rx != lastRawX || ry != lastRawY) {
            float dx = rx - lastRawX;
            float dy = ry - lastRawY;
            currentX -= dx;
            currentY -= dy;
            downX -= dx;
            downY -= dy;
            updateBounds();
            lastRawX = rx;
            lastRawY = ry;
        }
    }

    /** Computes the keyBounds and touchBounds for currentKeyView and touchedKeyView. */
    final void updateBounds() {
        // Unlike onPointerDown, the touch bounds computed here are not shrunk by the container's
        // padding.
        if (currentKeyView != null) {
            computeViewBounds(currentKeyView, keyBounds);
        }
        if (touchedKeyView != null) {
            computeViewBounds(touchedKeyView, touchBounds);
        }
    }

    /**
     * Thin static accessors for the source and button state of an event.
     */
    static int getSource(MotionEvent motionEvent) {
        return motionEvent.getSource();
    }

    static int getButtonState(MotionEvent motionEvent) {
        return motionEvent.getButtonState();
    }

    /**
     * The no-index getRawX and getX both refer to the first pointer, so the difference is the
     * view's offset on screen.
     */
    static float getRawXOffset(MotionEvent motionEvent) {
        return motionEvent.getRawX() - motionEvent.getX();
    }

    static float getRawYOffset(MotionEvent motionEvent) {
        return motionEvent.getRawY() - motionEvent.getY();
    }

    /** Runs when the hold timer fires. **/
    private Runnable holdRunnable = new HoldRunnable(this);

    /** Runs when the repeat timer fires. **/
    public final Runnable repeatRunnable = new RepeatRunnable(this);

    /** Runs when the delayed check after a popup fires. **/
    private Runnable longPressRunnable = new LongPressRunnable(this);

    /**
     * Posted by setActionDef for sticky keys and removed by cancelPopupPending, including when
     * updatePopup finds the popup already covers the key.
     */
    private Runnable popupRunnable = new PopupRunnable(this);

    /** Runs for repeatable actions, delayed on sticky soft keys. **/
    public final Runnable keyDownRunnable = new KeyDownRunnable(this);
}
