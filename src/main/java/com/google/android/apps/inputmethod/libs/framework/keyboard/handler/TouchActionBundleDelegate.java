/*
 * Services a TouchActionBundle draws on from its owner for one pointer: finding the view under it,
 * the thresholds for long press, repeat, slide and cancel, feedback and key data, double-tap
 * timers, popups, and the release sequence.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.handler;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.core.Action;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.SoftKeyDef;
import com.google.android.apps.inputmethod.libs.framework.keyboard.PopupHandler;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyView;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyboardView;

/** What a {@link TouchActionBundle} (one pointer on the keyboard) needs from its owner. */
public interface TouchActionBundleDelegate {

  SoftKeyboardView getSoftKeyboardView();

  /** The view under the pointer of the event. */
  View findTargetView(MotionEvent event, int pointerIndex);

  int getLongPressDelayMsec();

  /**
   * Both drift questions are asked per key code, so keys may differ in whether drifting resets
   * their long press or their repeat.
   */
  boolean getShouldResetLongPressOnDrift(int keyCode);

  boolean getShouldResetRepeatOnDrift(int keyCode);

  /** How far a pointer moves on the key before it slides. */
  int getSlideSensitivity(SoftKeyView view);

  int getDistanceThresholdForCancelingActionOnKey();

  boolean shouldShowPopupOnKeyPress();

  /** Plays the sound and vibration of a key. */
  void playMediaEffect(KeyData keyData);

  /** Sends the key data of an action of a key. */
  void fireKeyData(TouchActionBundle bundle, Action action, KeyData keyData,
      SoftKeyDef softKeyDef, boolean longPress, boolean repeat, boolean sliding);

  /**
   * The four double-tap calls each take the key view, and start and check also take the key code,
   * so a timer is tied to a particular key and code.
   */
  void startDoubleTapTimer(SoftKeyView key, int keyCode);

  boolean isInDoubleTapTimeout(SoftKeyView key, int keyCode);

  void cancelOtherDoubleTapTimer(SoftKeyView key);

  void cancelCurrentDoubleTapTimer(SoftKeyView key);

  /** Called when a key is held long enough for its long-press action. */
  void startLongPressAction();

  void showAccessibilityFullScreenPopupView();

  void hideAccessibilityFullScreenPopupView();

  /**
   * A popup handler obtained here is one that recyclePopupHandler can take back.
   */
  PopupHandler obtainPopupHandler();

  void recyclePopupHandler(PopupHandler popupHandler);

  /** Whether another pointer is on the key. */
  boolean isOccupied(SoftKeyView softKeyView);

  /** Called before a bundle fires its release. */
  void willRelease(TouchActionBundle bundle);

  /** Called when a bundle is done, popup included. */
  void hasReleased(TouchActionBundle bundle);

  void releaseAllActiveBundles();

  boolean isChordStarted();
}
