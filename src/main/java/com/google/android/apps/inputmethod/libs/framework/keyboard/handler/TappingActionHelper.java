package com.google.android.apps.inputmethod.libs.framework.keyboard.handler;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.apps.inputmethod.libs.framework.core.Action;
import com.google.android.apps.inputmethod.libs.framework.core.IPopupViewManager;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.core.OrientationAwarePreferences;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ActionDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.SoftKeyDef;
import com.google.android.apps.inputmethod.libs.framework.keyboard.IMotionEventHandlerDelegate;
import com.google.android.apps.inputmethod.libs.framework.keyboard.PopupAnimationHelper;
import com.google.android.apps.inputmethod.libs.framework.keyboard.PopupHandler;
import com.google.android.apps.inputmethod.libs.framework.keyboard.PopupShowable;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyView;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyboardView;
import com.google.android.apps.inputmethod.libs.framework.keyboard.widget.AccessibilityFullScreenPopupView;

import unnamed.AccessibilityHelper;
import unnamed.DeviceUtils;
import unnamed.DoubleTapHandler;
import unnamed.ExperimentConfig;
import unnamed.FeedbackState;
import unnamed.MediaEffectPlayer;
import unnamed.ObjectPool;
import unnamed.TouchActionBundleManager;

public final class TappingActionHelper implements SharedPreferences.OnSharedPreferenceChangeListener,
    OrientationAwarePreferences.OnOrientationAwarePreferenceChangeListener, TouchActionBundleDelegate {

  private Context context;
  private Delegate delegate;
  private IMotionEventHandlerDelegate handlerDelegate;
  private AccessibilityHelper touchBehavior;
  public final TouchActionBundleManager bundleManager;
  public final ExperimentConfig preferenceValues;
  private boolean showPopupOnKeyPress;
  private OrientationAwarePreferences orientationPreferences;
  private int cancelDistanceThreshold;

  // Drag to slide handling.
  private float baseSlideDimen;
  private float compactSlideDimen;
  private float fallbackSlideDimen;
  private float wideSlideDimen;
  private float maxSlideDimen;
  private int slideSensitivityBase;
  private int slideSensitivityCompact;
  private int slideSensitivityFallback;
  private int slideSensitivityWide;
  private int slideSensitivityMax;

  // Long push handling.
  private int longPressDelay = 300;
  public boolean longPressResetOnDrift = false;
  public boolean repeatResetOnDrift = false;
  public final ObjectPool<PopupHandler> popupHandlerPool = new ObjectPool<PopupHandler>(5);

  // Double-tap handling (same key pressed twice within a time threshold).
  public SoftKeyView doubleTapView;
  public int doubleTapIndex;
  public final DoubleTapHandler doubleTapHandler = new DoubleTapHandler();

  private PopupAnimationHelper popupAnimationHelper = new PopupAnimationHelper();

  public SoftKeyboardView keyboardView;
  public AccessibilityFullScreenPopupView fullScreenPopupView;
  public MediaEffectPlayer soundPlayer;

  /**
   * Creates a new {@code TappingActionHelper}.
   */
  public TappingActionHelper(Context context, Delegate delegate,
      IMotionEventHandlerDelegate handlerDelegate) {
    this.context = context;
    this.delegate = delegate;
    this.touchBehavior = AccessibilityHelper.getInstance(context);
    this.handlerDelegate = handlerDelegate;
    this.bundleManager = new TouchActionBundleManager(context, this);
    this.preferenceValues = ExperimentConfig.getInstance(context);
    this.showPopupOnKeyPress = preferenceValues.getBoolean(
        R.string.pref_key_show_popup_on_keypress_default, false);
    this.orientationPreferences = OrientationAwarePreferences.getInstance(context);
    this.orientationPreferences.listeners.add(this);

    // Distance a pointer may drift on a key before its action is canceled.
    cancelDistanceThreshold = (int)(DeviceUtils.getScreenDensity(context) * 0.3f);

    // The double-tap handler calls back into this helper when its timeout message fires.
    doubleTapHandler.helper = this;

    Resources res = context.getResources();
    baseSlideDimen = res.getDimension(R.dimen.key_slide_base);
    compactSlideDimen = res.getDimension(R.dimen.key_slide_compact);
    fallbackSlideDimen = res.getDimension(R.dimen.key_slide_fallback);
    wideSlideDimen = res.getDimension(R.dimen.key_slide_wide);
    maxSlideDimen = res.getDimension(R.dimen.key_slide_max);
    updateSlideSensitivities();
    loadLongPressDelay();

    soundPlayer = new MediaEffectPlayer(context);
    // The listener is registered last, after every preference-derived field has been loaded.
    preferenceValues.addListener(this);
  }

  private void updateSlideSensitivities() {
    String prefName = orientationPreferences.getString(
        context.getResources(), R.string.pref_key_resizing_slide_threshold_ratio);
    // The slide ratio is read under an orientation-specific key, so it is reloaded when
    // orientation or orientation awareness changes.
    float r = preferenceValues.getFloat(prefName, 1.0f);
    slideSensitivityBase = (int) (baseSlideDimen * r);
    slideSensitivityCompact = (int) (compactSlideDimen * r);
    slideSensitivityFallback = (int) (fallbackSlideDimen * r);
    slideSensitivityWide = (int) (wideSlideDimen * r);
    // The max sensitivity ignores the ratio. For example, with r = 1.5 a 20px base dimension gives
    // 30, but the max stays at its dimension.
    slideSensitivityMax = (int) maxSlideDimen;
  }

  final void loadLongPressDelay() {
    longPressDelay = preferenceValues.getInt(R.string.pref_key_longpress_timeout, 300);
  }

  @Override
  public final void onOrientationChanged(int orientation) {
    updateSlideSensitivities();
  }

  @Override
  public final void onOrientationAwarenessChanged(boolean orientationAwareness) {
    updateSlideSensitivities();
  }

  @Override
  public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // Only one matching branch runs per change. Other keys are ignored.
    if (orientationPreferences.matches(
        context.getResources(), key, R.string.pref_key_resizing_slide_threshold_ratio)) {
      updateSlideSensitivities();
    } else if (preferenceValues.keyMatches(key, R.string.pref_key_longpress_timeout)) {
      loadLongPressDelay();
    } else if (preferenceValues.keyMatches(key, R.string.pref_key_show_popup_on_keypress_default)) {
      showPopupOnKeyPress = preferenceValues.getBoolean(key, false);
    }
  }

  /**
   * Start a touch action.
   *
   * @param event a touch event
   * @param sendOnDown passed on when the initial action def of the new bundle is set
   * @return the {@link TouchActionBundle} object corresponding to the new touch action started
   *     by this call, or null if the keyboard view is gone
   */
  protected final TouchActionBundle beginTouchAction(MotionEvent event, boolean sendOnDown) {
    int actionIndex = event.getActionIndex();
    int action = event.getActionMasked();
    if (action == MotionEvent.ACTION_DOWN) {
      // A new primary down: drop any touch actions that are still active.
      bundleManager.releaseAll();
    } else {
      // Finish the active touch actions on keys that don't support multi-touch.
      for (TouchActionBundle bundle : bundleManager.activeBundles) {
        // Only keys whose definition says they don't support multi-touch are finished here. A
        // bundle with no current key definition stays active.
        SoftKeyDef softKeyDef = bundle.getCurrentSoftKeyDef();
        boolean finishNow = softKeyDef != null && !softKeyDef.multiTouchEnabled;
        if (finishNow) {
          finishTouchAction(bundle, event, actionIndex);
        }

        // Finishing a bundle can remove the keyboard view. When that happens no new bundle is
        // started, and callers must handle the null return.
        if (getSoftKeyboardView() == null) {
          return null;
        }
      }
    }

    // Set up a bundle for the new pointer, reusing a pooled one if possible.
    TouchActionBundleManager manager = bundleManager;
    // Bundles come from the manager's pool when one is available. The fields set below overwrite
    // whatever the previous use left behind.
    TouchActionBundle bundle = manager.pool.acquire();
    if (bundle == null) {
      bundle = new TouchActionBundle(manager.context, manager.delegate);
    }
    bundle.pointerId = event.getPointerId(actionIndex);
    bundle.downX = event.getX(actionIndex);
    bundle.downY = event.getY(actionIndex);
    bundle.downPressure = event.getPressure(actionIndex);
    bundle.currentX = bundle.downX;
    bundle.currentY = bundle.downY;
    // prevDownY holds the pointer pressure, not a y coordinate. The lines below keep it updated
    // from getPressure the same way.
    bundle.prevDownY = bundle.downPressure;
    bundle.downSource = TouchActionBundle.getSource(event);
    bundle.downButtonState = TouchActionBundle.getButtonState(event);
    // A bundle records whether a chord had already started when this pointer went down. The later
    // slide checks use that flag to decide whether slide actions are ignored.
    bundle.chordMode = bundle.delegate.isChordStarted();
    bundle.feedbackState.reset();
    manager.activeBundles.add(bundle);

    // Update the current coordinates.
    bundle.currentX = event.getX(actionIndex);
    bundle.currentY = event.getY(actionIndex);
    bundle.prevDownY = event.getPressure(actionIndex);
    bundle.onPointerDown(event, actionIndex);

    // Determines ActionDef here. Double tap only applies when pressing down.
    ActionDef actionDef = bundle.getActionDefFor(Action.PRESS);
    // A double tap is considered only when the bundle has fired nothing yet and the press maps to
    // a key. The press's first key code must also equal the code saved when the double-tap timer
    // started on this same key view.
    if (actionDef != null && bundle.lastAction == null
        && bundle.delegate.isInDoubleTapTimeout(bundle.currentKeyView,
            actionDef.keyDatas[0].keyCode)) {
      ActionDef doubleTapActionDef = bundle.getActionDefFor(Action.DOUBLE_TAP);
      if (doubleTapActionDef != null) {
        actionDef = doubleTapActionDef;
      }
    }
    // The touched key clicks and vibrates as the settings say.
    if (actionDef != null) {
      bundle.delegate.playMediaEffect(actionDef.keyDatas[0]);
    }
    // The double-tap timer for any other key is canceled after the action def is set. The
    // isInDoubleTapTimeout check above therefore still sees the earlier state.
    bundle.setActionDef(actionDef, bundle.delegate.shouldShowPopupOnKeyPress(), false, sendOnDown);

    // Cancel previous key double tap timer if by chance there was one.
    bundle.delegate.cancelOtherDoubleTapTimer(bundle.currentKeyView);

    return bundle;
  }

  /**
   * Handoff to the active bundles.
   *
   * @param event the move event
   */
  protected final void handleTouchMove(MotionEvent event) {

    for (TouchActionBundle bundle : bundleManager.activeBundles) {
      // Notify this move event to the active bundles.
      bundle.onMove(event);

      // Not every pointer is part of every move event.
      int id = bundle.pointerId;
      // findPointerIndex returns -1 when this bundle's pointer is absent from the event.
      int newPointerIndex = event.findPointerIndex(id);
      if (newPointerIndex < 0) {
        continue;
      }

      SoftKeyView previousKeyView = bundle.currentKeyView;
      boolean changingKeys = false;
      if (bundle.hasActiveKey()) {
        // The pointer stays on an expanded key unless in chord mode, and on a key whose popup is
        // showing and can't be canceled.
        boolean canLeaveKey;
        if (bundle.currentKeyView == null) {
          canLeaveKey = true;
        } else if (!bundle.chordMode && bundle.currentKeyView.expanded) {
          canLeaveKey = false;
        } else if (bundle.popupHandler == null) {
          canLeaveKey = true;
        } else {
          PopupHandler ph = bundle.popupHandler;
          // A showing popup that can't be canceled keeps the pointer on its key. A popup that
          // isn't showing, or can be canceled, lets the pointer leave.
          canLeaveKey = !(ph.isPopupShowing() && !((PopupShowable) ph.currentView).cancelable());
        }
        if (canLeaveKey) {
          float eventX = event.getX(newPointerIndex);
          float eventY = event.getY(newPointerIndex);
          // A touchIndex of 0 means no slide direction has been recorded. The touched-key bounds
          // only apply after a slide direction has been set.
          boolean withinInitialTouchKey = bundle.touchedKeyView != null
              && bundle.touchIndex != 0
              && bundle.touchBounds.contains((int)(0.5f + eventX), (int)(0.5f + eventY));
          if (withinInitialTouchKey) {
            // Track movement inside the initial touch key.
            bundle.onTouchMove(eventX, eventY);
          } else {
            bundle.clearTouchedKey();

            SoftKeyDef softKeyDef = bundle.getCurrentSoftKeyDef();
            // Clamping to at least 1 avoids dividing by zero for empty key bounds.
            int keyBoundsWidth = Math.max(1, bundle.keyBounds.width());
            int keyBoundsHeight = Math.max(1, bundle.keyBounds.height());
            // Movement is measured relative to key size, so the dominant direction is judged per
            // key. For example, 30px across an 80px-wide key gives 0.375. 20px down a 40px-tall
            // key gives 0.5, so that move counts as vertical.
            float slideRatioX = Math.abs(eventX - bundle.downX) / (float) keyBoundsWidth;
            float slideRatioY = Math.abs(eventY - bundle.downY) / (float) keyBoundsHeight;

            // Leaving the key in a direction that has no slide action (or in chord mode).
            float slideLeft = bundle.keyBounds.left - eventX;
            // Each branch goes on to the next direction when the key has its own slide action for
            // this direction (and no chord is in progress). It also goes on when the pointer isn't
            // leaving this way. A direction is recorded only where the key has no matching slide
            // action, or a chord is in progress.
            if ((!bundle.chordMode && softKeyDef.findAction(Action.SLIDE_LEFT) != null)
                || !(slideRatioX > slideRatioY && slideLeft > 0)) {
              float slideRight = eventX - bundle.keyBounds.right;
              if ((!bundle.chordMode && softKeyDef.findAction(Action.SLIDE_RIGHT) != null)
                  || !(slideRatioX > slideRatioY && slideRight > 0)) {
                float slideUp = bundle.keyBounds.top - eventY;
                if ((!bundle.chordMode && softKeyDef.findAction(Action.SLIDE_UP) != null)
                    || !(slideRatioX < slideRatioY && slideUp > 0)) {
                  float slideDown = eventY - bundle.keyBounds.bottom;
                  if ((bundle.chordMode || softKeyDef.findAction(Action.SLIDE_DOWN) == null)
                      && slideRatioX < slideRatioY && slideDown > 0) {
                    // Key slide down below original key.
                    bundle.checkCancelDistance(slideDown);
                    // touchIndex values used here are 1 for left, 2 for up, 3 for right and 4 for
                    // down. Zero means none.
                    bundle.touchIndex = 4;
                  }
                } else {
                  // Key slide up above original key.
                  bundle.checkCancelDistance(slideUp);
                  bundle.touchIndex = 2;
                }
              } else {
                // Key slide right outside of original key.
                bundle.checkCancelDistance(slideRight);
                bundle.touchIndex = 3;
              }
            } else {
              // Key slide left outside of original key.
              bundle.checkCancelDistance(slideLeft);
              bundle.touchIndex = 1;
            }

            // Setting any direction makes the bundle look up the key now under the pointer.
            changingKeys = bundle.touchIndex != 0;
          }
        }
      } else {
        changingKeys = true;
      }

      // If we have no active key or we are leaving one, look up the key under the pointer.
      if (changingKeys) {
        // This runs again both for a bundle with no key and for one that is leaving its key. That
        // lets the pointer pick up a new key mid-gesture.
        bundle.onPointerDown(event, newPointerIndex);
      }

      if (bundle.hasActiveKey()) {
        // Update the current coordinates.
        bundle.currentX = event.getX(newPointerIndex);
        bundle.currentY = event.getY(newPointerIndex);
        bundle.prevDownY = event.getPressure(newPointerIndex);

        // If the key did not change, let its popup handle the movement first.
        if (bundle.currentKeyView == previousKeyView && bundle.popupHandler != null
            && bundle.popupHandler.handleMotionEvent(
                event.getX(newPointerIndex),
                event.getY(newPointerIndex),
                false)) {
          // The popup handled the event, so we're done.
          continue;
        }

        // Recompute the action for the key below and set state.
        int eventX = (int)event.getX(newPointerIndex);
        int eventY = (int)event.getY(newPointerIndex);
        Action actionToPass = bundle.getCurrentAction();
        // The last argument false keeps a move from sending on down, unlike beginTouchAction.
        bundle.setActionDef(
            bundle.getKeyActionDef(bundle.resolveSlideAction(eventX, eventY, actionToPass)),
            bundle.delegate.shouldShowPopupOnKeyPress(), true, false);

        // Track horizontal back-and-forth drift of the pointer.
        FeedbackState slideFeedback = bundle.feedbackState;
        // The first move after tracking starts only records the start point. Later moves compare
        // against it.
        if (slideFeedback.tracking) {
          if (!slideFeedback.started) {
            // getX() without an index reads the event's first pointer, not necessarily this
            // bundle's pointer.
            slideFeedback.startX = event.getX();
            slideFeedback.startTime = event.getEventTime();
            slideFeedback.started = true;
          } else {
            // Stop tracking when the movement takes too long.
            if (event.getEventTime() - slideFeedback.startTime > slideFeedback.maxDuration) {
              slideFeedback.tracking = false;
            } else {
              float slideDistance = event.getX() - slideFeedback.startX;

              // State 0 has no direction yet, state 1 is left and state 2 is right. Passing the
              // threshold in the same direction flags drift. Passing it the opposite way stops
              // tracking.
              if (slideFeedback.state == 0) {
                if (slideDistance < -slideFeedback.threshold) {
                  // Moved left past the threshold.
                  slideFeedback.driftDetected = true;
                  slideFeedback.state = 1;
                } else if (slideDistance > slideFeedback.threshold) {
                  // Moved right past the threshold.
                  slideFeedback.driftDetected = true;
                  slideFeedback.state = 2;
                }
              } else if (slideFeedback.state == 1) {
                if (slideDistance < -slideFeedback.threshold) {
                  slideFeedback.driftDetected = true;
                } else if (slideDistance > slideFeedback.threshold) {
                  slideFeedback.tracking = false;
                }
              } else {
                if (slideDistance > slideFeedback.threshold) {
                  slideFeedback.driftDetected = true;
                } else if (slideDistance < -slideFeedback.threshold) {
                  slideFeedback.tracking = false;
                }
              }
            }
          }
        }

        // On drift, restart the long push and repeat timers where configured.
        FeedbackState resetFeedback = bundle.feedbackState;
        // Drift restarts pending hold and repeat timers. This only happens for the keys and flags
        // checked by the delegate methods below.
        if (resetFeedback.tracking && resetFeedback.driftDetected) {
          // Check if we should reset Long Push.
          if (bundle.delegate.getShouldResetLongPressOnDrift(bundle.getPressKeyCode()) &&
              bundle.holdPending) {
            bundle.cancelHold();
            bundle.startHoldTimer();
          }

          // Check if we should reset repeat.
          if (bundle.delegate.getShouldResetRepeatOnDrift(bundle.getPressKeyCode()) &&
              bundle.repeatPending) {
            bundle.cancelRepeat();
            bundle.scheduleRepeat();
          }

          // Restart the drift tracking from the current position.
          FeedbackState restartFeedback = bundle.feedbackState;
          if (restartFeedback.tracking) {
            restartFeedback.startX = event.getX();
            restartFeedback.startTime = event.getEventTime();
            restartFeedback.driftDetected = false;
          }
        } // end if drift detected
      } // end if we have an active key
    } // end for active bundles
  } // end method handleTouchMove

  /**
   * Handles a pointer going up.
   *
   * @param event the up event
   */
  protected final void handleTouchUp(MotionEvent event) {
    int actionIndex = event.getActionIndex();
    int action = event.getActionMasked();

    // Find the TouchActionBundle of the pointer that went up.
    int pointerId = event.getPointerId(actionIndex);
    TouchActionBundle bundle = null;
    for (TouchActionBundle candidate : bundleManager.activeBundles) {
      if (candidate.pointerId == pointerId) {
        bundle = candidate;
        break;
      }
    }
    if (bundle != null) {
      bundle.onMove(event);
      int newPointerIndex = event.findPointerIndex(bundle.pointerId);
      boolean hasActiveKey;
      // A pointer that isn't the one going up in this event is released without firing.
      if (newPointerIndex != actionIndex) {
        hasActiveKey = false;
      } else {
        bundle.onTouchMove(event.getX(newPointerIndex), event.getY(newPointerIndex));
        hasActiveKey = bundle.hasActiveKey();
      }
      if (hasActiveKey) {
        finishTouchAction(bundle, event, actionIndex);
      } else {
        bundle.release();
      }
    }

    // Clean up, reusing TouchActionBundles as needed.
    if (action == MotionEvent.ACTION_UP) {
      bundleManager.releaseAll();
    }
  }

  private static void finishTouchAction(
      TouchActionBundle bundle, MotionEvent event, int actionIndex) {
    // Notify this move event to the active bundles.
    bundle.onMove(event);

    // Get the latest position of the pointer.
    int newPointerIndex = event.findPointerIndex(bundle.pointerId);
    // The bundle's position is updated only when its pointer is still in the event. Otherwise the
    // earlier coordinates stay.
    if (newPointerIndex >= 0) {
      bundle.currentX = event.getX(newPointerIndex);
      bundle.currentY = event.getY(newPointerIndex);
      bundle.prevDownY = event.getPressure(newPointerIndex);
    }

    // The do/while(false) block lets the breaks skip to the final release. The bundle is released
    // on every path.
    do { // CHECKSTYLE IGNORE
      if (newPointerIndex < 0 || !bundle.hasActiveKey()) {
        break;
      }

      // If a popup can accept the event, let it handle the up event.
      if (bundle.popupHandler != null && bundle.popupHandler.canAcceptMotionEvent()) {
        // Only the pointer that went up passes its final position to the popup. For other
        // pointers, the popup's current key data fires as is.
        if (newPointerIndex == actionIndex) {
          bundle.popupHandler.handleMotionEvent(bundle.currentX, bundle.currentY, true);
        }

        // Fire any result from the PopupHandler.
        KeyData kd = bundle.popupHandler.keyData;
        if (kd != null) {
          bundle.lastAction = bundle.getCurrentAction();
          bundle.lastKeyCode = kd.keyCode;
          bundle.delegate.fireKeyData(
              bundle, bundle.lastAction, kd, bundle.getCurrentSoftKeyDef(), false, false, true);
        }
        break;
      }

      // Get the action, resolving a slide if this pointer is the one that went up.
      Action action = bundle.getCurrentAction();
      if (newPointerIndex == actionIndex) {
        action = bundle.resolveSlideAction(bundle.currentX, bundle.currentY, action);
      }
      ActionDef actionDef = bundle.getKeyActionDef(action);
      // A plain press on an unchanged key is not flagged as a press-release.
      boolean pressRelease =
          actionDef == null || actionDef.action != Action.PRESS || bundle.keyChanged;
      bundle.maybeFireAction(actionDef, bundle.getCurrentSoftKeyDef(), false, pressRelease);
      // Trigger double tap timer here since last action updated in maybeFireAction above.
      if (bundle.lastAction == Action.PRESS) {
        bundle.delegate.startDoubleTapTimer(bundle.currentKeyView, bundle.lastKeyCode);
      } else if (bundle.lastAction == Action.DOUBLE_TAP) {
        // Mark current key as not having a pending double tap.
        bundle.delegate.cancelCurrentDoubleTapTimer(bundle.currentKeyView);
      }
      // A pending key-down callback runs right away, before the release, so its key down isn't
      // lost.
      if (bundle.keyDownPending) {
        bundle.handler.removeCallbacks(bundle.keyDownRunnable);
        bundle.keyDownRunnable.run();
      }
      // Clearing the action def keeps a later release from firing it again.
      bundle.currentActionDef = ActionDef.EMPTY;
    } while (false); // CHECKSTYLE IGNORE
    // Finally, don't track this pointer any more.
    bundle.release();
  }

  /**
   * Abandon the active TouchActions by moving them into the pool. This
   * nixes the current taps without firing the actions.
   */
  public final void cancelAllTouchActions() {
    // Bundles are recycled without firing any action, and the lists are cleared after the loops
    // rather than during them.
    for (TouchActionBundle b : bundleManager.activeBundles) {
      bundleManager.recycle(b);
    }
    bundleManager.activeBundles.clear();

    // Also release the bundles that are already marked for release.
    for (TouchActionBundle b : bundleManager.releasingBundles) {
      bundleManager.recycle(b);
    }
    bundleManager.releasingBundles.clear();

    // Clear the double tap state.
    resetDoubleTapState();
  }

  @Override
  public final SoftKeyboardView getSoftKeyboardView() {
    return keyboardView;
  }

  @Override
  public final View findTargetView(MotionEvent event, int index) {
    return delegate.findTargetView(getSoftKeyboardView(), event, index);
  }

  @Override
  public final int getLongPressDelayMsec() {
    // Use a longer delay while accessibility mode is on.
    return touchBehavior.accessibilityEnabled ? 3000 : longPressDelay;
  }

  @Override
  public final boolean getShouldResetLongPressOnDrift(int keyCode) {
    // Long-press reset on drift applies only to space, and only when the flag is set.
    return longPressResetOnDrift && keyCode == KeyEvent.KEYCODE_SPACE;
  }

  @Override
  public final boolean getShouldResetRepeatOnDrift(int keyCode) {
    // Repeat reset on drift applies only to delete, and only when the flag is set.
    return repeatResetOnDrift && keyCode == KeyEvent.KEYCODE_DEL;
  }

  /**
   * @param view the view on which a user did a touch down action
   * @return the threshold distance to trigger a drag-to-slide gesture
   */
  @Override
  public final int getSlideSensitivity(SoftKeyView view) {
    // Ordinal 2, and any ordinal not listed, maps to the fallback sensitivity.
    switch (view.softKeyDef.slideSensitivity.ordinal()) {
      case 0:
        return slideSensitivityBase;
      case 1:
        return slideSensitivityCompact;
      case 3:
        return slideSensitivityWide;
      case 4:
        return slideSensitivityMax;
      default:
        return slideSensitivityFallback;
    }
  }

  @Override
  public final int getDistanceThresholdForCancelingActionOnKey() {
    return cancelDistanceThreshold;
  }

  @Override
  public final boolean shouldShowPopupOnKeyPress() {
    return showPopupOnKeyPress && !touchBehavior.accessibilityEnabled;
  }

  @Override
  public final void playMediaEffect(KeyData keyData) {
    soundPlayer.play(keyboardView, keyData);
  }

  @Override
  public final void fireKeyData(TouchActionBundle bundle, Action action, KeyData kd,
      SoftKeyDef defaultSoftKeyDef, boolean repeat, boolean longPress, boolean immediate) {
    delegate.fireKeyData(bundle, action, kd, defaultSoftKeyDef, repeat, longPress, immediate);
  }

  /**
   * @see DoubleTapHandler
   */
  @Override
  public final void startDoubleTapTimer(SoftKeyView key, int timerIndex) {
    // Starting a timer always clears the previous one first, so at most one double-tap key is
    // pending at a time.
    resetDoubleTapState();
    if (key != null) {
      // Setup the double tap timer.
      Message message = doubleTapHandler.obtainMessage(1);
      // Message 1 is the double-tap timeout. resetDoubleTapState removes it by the same code.
      doubleTapHandler.sendMessageDelayed(message, ViewConfiguration.getDoubleTapTimeout());
      doubleTapView = key;
      doubleTapIndex = timerIndex;
    }
  }

  /**
   * @see DoubleTapHandler
   */
  @Override
  public final boolean isInDoubleTapTimeout(SoftKeyView key, int timerIndex) {
    // A null key never matches, even when no timer is pending.
    return key != null && doubleTapView == key && doubleTapIndex == timerIndex;
  }

  /**
   * @see DoubleTapHandler
   */
  @Override
  public final void cancelOtherDoubleTapTimer(SoftKeyView key) {
    // A different key was pressed while a double-tap timeout is pending, so end it.
    if (doubleTapView != null && key != doubleTapView) {
      resetDoubleTapState();
    }
  }

  /**
   * @see DoubleTapHandler
   */
  @Override
  public final void cancelCurrentDoubleTapTimer(SoftKeyView key) {
    // The pending double-tap key was pressed again, so end its timeout.
    if (doubleTapView != null && key == doubleTapView) {
      resetDoubleTapState();
    }
  }

  /**
   * @see DoubleTapHandler
   */
  private void resetDoubleTapState() {
    doubleTapHandler.removeMessages(1);
    doubleTapView = null;
    doubleTapIndex = 0;
  }

  @Override
  public final void startLongPressAction() {
    handlerDelegate.declareTargetHandler();
  }

  @Override
  public final void showAccessibilityFullScreenPopupView() {
    if (touchBehavior.accessibilityEnabled) {
      // The full-screen popup view is inflated on first use and reused after that.
      if (fullScreenPopupView == null) {
        fullScreenPopupView = (AccessibilityFullScreenPopupView) View.inflate(context,
            R.layout.fullscreen_popup_view, null);
        fullScreenPopupView.setKeyboardView(keyboardView);
      }
      obtainPopupViewManager().showPopupView(fullScreenPopupView, keyboardView,
          0, 0, 0, null);

      fullScreenPopupView.updateTransform();
      delegate.setHoverEventFromPopup(true);
    }
  }

  @Override
  public final void hideAccessibilityFullScreenPopupView() {
    if (touchBehavior.accessibilityEnabled) {
      if (fullScreenPopupView != null) {
        obtainPopupViewManager().dismissPopupView(fullScreenPopupView, null, false);
      }
      delegate.setHoverEventFromPopup(false);
    }
  }

  @Override
  public final PopupHandler obtainPopupHandler() {
    PopupHandler handler = popupHandlerPool.acquire();
    // Pooled handlers are reused with the popup layout, view manager and keyboard view they were
    // created with.
    return handler == null ? new PopupHandler(context, handlerDelegate.getKeyboardDef().popupLayoutId,
        obtainPopupViewManager(), popupAnimationHelper, getSoftKeyboardView()) : handler;
  }

  private IPopupViewManager obtainPopupViewManager() {
    return handlerDelegate.getPopupViewManager();
  }

  @Override
  public final void recyclePopupHandler(PopupHandler popupHandler) {
    if (popupHandler != null) {
      popupHandlerPool.release(popupHandler);
    }
  }

  @Override
  public final boolean isOccupied(SoftKeyView softKeyView) {
    for (TouchActionBundle bundle : bundleManager.activeBundles) {
      if (bundle.currentKeyView == softKeyView || bundle.touchedKeyView == softKeyView) {
        return true;
      }
    }
    return false;
  }

  @Override
  public final void willRelease(TouchActionBundle bundle) {
    // A bundle moves to the releasing list only if it was still active. This keeps repeated calls
    // from adding it twice.
    if (bundleManager.activeBundles.remove(bundle)) {
      bundleManager.releasingBundles.add(bundle);
    }
  }

  @Override
  public final void hasReleased(TouchActionBundle bundle) {
    // Only bundles that went through willRelease are recycled here.
    if (bundleManager.releasingBundles.remove(bundle)) {
      bundleManager.recycle(bundle);
    }
  }

  @Override
  public final void releaseAllActiveBundles() {
    bundleManager.releaseAll();
  }

  @Override
  public final boolean isChordStarted() {
    return delegate.isChordStarted();
  }

  /**
   * A callback interface that a user of {@code TappingActionHelper} should implement.
   */
  public interface Delegate {
    /**
     * Returns the view corresponding to the touch event.
     *
     * @param keyboardView the (root) keyboard view
     * @param event one of the recent motion events
     * @param pointerIndex index of a pointer (touch) in the event
     * @return the view corresponding to the touch event
     */
    View findTargetView(SoftKeyboardView keyboardView, MotionEvent event, int pointerIndex);

    /**
     * Handles actions from the keyboard.
     *
     * @param bundle the bundle associated with this action
     * @param action the type of the action
     * @param keyData the KeyData object describing the action
     * @param defaultKeyDef the SoftKeyDef object of the key
     * @param repeat whether the action is generated in repeating manner
     * @param longPress whether the action is a long-press action
     * @param added the last flag passed along with the action
     */
    void fireKeyData(TouchActionBundle bundle, Action action, KeyData keyData, SoftKeyDef defaultKeyDef,
        boolean repeat, boolean longPress, boolean added);

    /**
     * @param enabled {@code true} to enable hover event, {@code false} to disable.
     */
    void setHoverEventFromPopup(boolean enabled);

    /**
     * @return whether a chord has started yet
     */
    boolean isChordStarted();
  }
}
