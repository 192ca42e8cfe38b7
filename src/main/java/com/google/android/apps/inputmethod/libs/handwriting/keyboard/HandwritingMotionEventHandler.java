/*
 * Records touch paths that begin inside the handwriting area as lists of screen points. It groups
 * the strokes of one character until 600 ms pass with no new stroke, then sends them all as a
 * single key to decode. A new stroke cancels the pending send, so strokes drawn in quick
 * succession form one character. Both reset and deactivate drop everything collected and cancel
 * any pending send.
 */
package com.google.android.apps.inputmethod.libs.handwriting.keyboard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.R;
import com.google.android.apps.inputmethod.libs.framework.core.CustomizedKeycode;
import com.google.android.apps.inputmethod.libs.framework.core.Event;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.keyboard.IMotionEventHandlerDelegate;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyboardView;
import com.google.android.apps.inputmethod.libs.framework.keyboard.handler.AbstractMotionEventHandler;

import java.util.ArrayList;

/**
 * Collects the strokes drawn in the keyboard view's handwriting area; when the writer pauses, it
 * sends them as one key to decode whose data is the character's strokes,
 * float[stroke][point][x, y] in screen pixels.
 */
public class HandwritingMotionEventHandler extends AbstractMotionEventHandler {
  /**
   * The pause after a stroke ends before the collected strokes are sent.
   */
  private static final long PAUSE_MILLIS = 600;

  /**
   * Posts to the main thread's looper, so sendStrokes always runs on the main thread.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final ArrayList<float[][]> strokes = new ArrayList<float[][]>();
  /**
   * Converts the collected strokes to an array, empties the list, and then fires the event.
   */
  private final Runnable sendStrokes = new Runnable() {
    @Override
    public void run() {
      KeyData keyData = new KeyData(CustomizedKeycode.HANDWRITING_STROKE_LIST,
          KeyData.Intention.DECODE, strokes.toArray(new float[0][][]));
      strokes.clear();
      delegate.fireEvent(Event.obtainWithKeyData(keyData));
    }
  };
  private IMotionEventHandlerDelegate delegate;
  private View area;
  private ArrayList<float[]> stroke;

  @Override
  public void initialize(Context context, IMotionEventHandlerDelegate delegate) {
    this.delegate = delegate;
  }

  @Override
  public void setSoftKeyboardView(SoftKeyboardView view) {
    // Stays null if the keyboard view has no handwriting area. Then no stroke can start, and
    // handle() records nothing.
    area = view.findViewById(R.id.handwriting_area);
  }

  @Override
  public void handle(MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        int[] location = new int[2];
        // Without an area the location stays at (0,0), but the test below fails anyway because it
        // checks for a null area.
        if (area != null) {
          area.getLocationOnScreen(location);
        }
        // Tests the raw screen point against the area's screen rectangle, with the right and
        // bottom edges excluded. For an area at (0,500) that is 600 px high, rawY 1099 is inside
        // and rawY 1100 is outside.
        if (area != null && event.getRawX() >= location[0] && event.getRawY() >= location[1]
            && event.getRawX() < location[0] + area.getWidth()
            && event.getRawY() < location[1] + area.getHeight()) {
          // Claims the rest of this touch for this handler.
          delegate.declareTargetHandler();
          // A stroke begun within the pause cancels the send, so it joins the same character.
          handler.removeCallbacks(sendStrokes);
          stroke = new ArrayList<float[]>();
          stroke.add(new float[] {event.getRawX(), event.getRawY()});
        }
        break;
      case MotionEvent.ACTION_MOVE:
        // A null stroke means the touch began outside the area or was cancelled, so its moves are
        // dropped. Only the current position is recorded, not the event's batched history.
        if (stroke != null) {
          stroke.add(new float[] {event.getRawX(), event.getRawY()});
        }
        break;
      case MotionEvent.ACTION_UP:
        if (stroke != null) {
          stroke.add(new float[] {event.getRawX(), event.getRawY()});
          // The finished stroke becomes a float[point][x, y] array, and the send is scheduled
          // again from this moment.
          strokes.add(stroke.toArray(new float[0][]));
          stroke = null;
          handler.postDelayed(sendStrokes, PAUSE_MILLIS);
        }
        break;
      case MotionEvent.ACTION_CANCEL:
        // Drops only the stroke in progress. Earlier strokes stay until the next stroke ends and
        // schedules a send, or until reset.
        stroke = null;
        break;
      default:
        break;
    }
  }

  @Override
  public void reset() {
    // Cancels the pending send first, so an emptied list is never sent.
    handler.removeCallbacks(sendStrokes);
    strokes.clear();
    stroke = null;
  }

  @Override
  public void deactivate() {
    reset();
  }
}
