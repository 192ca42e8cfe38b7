/*
 * Holds the mutable state of one chord gesture for a handler. start clears any earlier state, then
 * records a copy of the starting event, the pointer's id, the optional key and the popup manager.
 * reset hides the overlay, unpresses the key and recycles the event copy, while release only hides
 * the overlay. Because start calls reset first, a repeated start does not leave the previous event
 * copy unrecycled.
 */
package unnamed;

import android.view.MotionEvent;

import com.google.android.apps.inputmethod.libs.framework.core.IMetrics;
import com.google.android.apps.inputmethod.libs.framework.core.IPopupViewManager;
import com.google.android.apps.inputmethod.libs.framework.keyboard.IMotionEventHandlerDelegate;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyView;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyboardView;
import com.google.android.apps.inputmethod.libs.framework.keyboard.handler.TappingActionHelper;
import com.google.android.apps.inputmethod.libs.framework.keyboard.widget.ChordTrackOverlayView;

/**
 * State of a chord: a key (e.g. shift or "?123") held while the pointer slides to, or another
 * pointer taps, other keys, which then fire as if the held key were pressed with them.
 */
public final class ChordTracker {
  public final HoverChordHandler handler;
  public final IMotionEventHandlerDelegate delegate;
  public final TappingActionHelper tappingHelper;
  public final IMetrics metrics = MetricsFactory.create();
  public SoftKeyboardView keyboardView;
  public IPopupViewManager popupViewManager;
  public ChordTrackOverlayView overlayView;
  /** Whether a chord may start from the current gesture. */
  public boolean tracking;
  /** Whether the tracked pointer has left the held key. */
  public boolean chordMode;
  /** Whether a second pointer went down. */
  public boolean multiTouch;
  /** Whether sliding onto a key presses it at once. */
  public boolean pressOnSlide;
  public boolean fromInitialEvent;
  public SoftKeyView keyView;
  public MotionEvent startEvent;
  /**
   * A value of -1 means no pointer is tracked, and reset restores it.
   */
  public int pointerId = -1;

  public ChordTracker(HoverChordHandler handler, IMotionEventHandlerDelegate delegate,
      TappingActionHelper tappingHelper) {
    this.handler = handler;
    this.delegate = delegate;
    this.tappingHelper = tappingHelper;
  }

  /** Starts tracking from the event, on the key (or the key found later when null). */
  public void start(MotionEvent event, SoftKeyView keyView) {
    // Clearing first unpresses any earlier key and recycles any earlier event copy before the new
    // ones replace them.
    reset();
    tracking = true;
    this.keyView = keyView;
    // A copy is kept because the framework may recycle the passed event after dispatch.
    startEvent = MotionEvent.obtain(event);
    // The pointer id, unlike the action index, stays stable as other pointers go down or up, so
    // later events can find this pointer.
    pointerId = event.getPointerId(event.getActionIndex());
    popupViewManager = delegate.getPopupViewManager();
  }

  public void reset() {
    release();
    if (keyView != null) {
      keyView.setPressed(false);
      keyView = null;
    }
    if (startEvent != null) {
      startEvent.recycle();
      startEvent = null;
    }
    tracking = false;
    chordMode = false;
    multiTouch = false;
    fromInitialEvent = false;
    pointerId = -1;
  }

  /** Hides the overlay that draws the chord. */
  public void release() {
    // Both references may be null before start or when no overlay was set, and the showing check
    // avoids dismissing a popup that is not up.
    if (overlayView != null && popupViewManager != null
        && popupViewManager.isPopupViewShowing(overlayView)) {
      popupViewManager.dismissPopupView(overlayView, null, true);
    }
  }
}
