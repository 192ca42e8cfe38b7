package com.google.android.apps.inputmethod.libs.framework.ime;

import android.content.Context;

import com.google.android.apps.inputmethod.libs.framework.core.Event;
import com.google.android.apps.inputmethod.libs.framework.core.IImeContextDelegate;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ImeDef;

/**
 * Processes scrub move events by moving the cursor.
 */
public class ScrubMoveProcessor implements IImeContextAwareProcessor, IImeProcessor {
  /**
   * Set only through setImeContextDelegate; moveCursorByEvent needs it, so that setter must run
   * before any event arrives.
   */
  private IImeContextDelegate contextDelegate;
  private IImeProcessorDelegate processorDelegate;
  private ImeDef imeDef;
  /**
   * The last reported scrub position; moves are computed against it, so only changes in position
   * move the cursor.
   */
  private int lastPosition = 0;
  private long lastEventTime = 0;

  @Override
  public void initialize(Context context,
      IImeProcessorDelegate processorDelegate, ImeDef imeDef) {
    this.processorDelegate = processorDelegate;
    this.imeDef = imeDef;
  }

  @Override
  public boolean doProcess(ProcessMessage message) {
    boolean ret = false;
    if (message.type == ProcessMessage.MessageType.HANDLE_EVENT) {
      Event event = message.event;
      int keyCode = event.keyDatas[0].keyCode;

      switch (keyCode) {
        case -10062:
        case -10054:
        case -10053:
          moveCursorByEvent(event);
          ret = true;
          break;
        case -10061:
          // Start of a scrub move.
          lastPosition = 0;
          // Composing text is finished first so that moving the cursor does not drag it into the
          // composition.
          if (imeDef.enabled) {
            processorDelegate.processMessage(ProcessMessage.obtainFinishComposing(this));
          }
          moveCursorByEvent(event);
          ret = true;
          break;
      }
    }
    return ret;
  }

  @Override
  public boolean shouldHandle(Event event) {
    int keyCode = event.keyDatas[0].keyCode;
    return keyCode == -10061 ||
           keyCode == -10053 ||
           keyCode == -10054 ||
           keyCode == -10062;
  }

  @Override
  public void setImeContextDelegate(IImeContextDelegate delegate) {
    contextDelegate = delegate;
  }

  /**
   * Moves the cursor by the position change carried in a scrub move event.
   * Scrub move cursor speed depends on the time between events.
   */
  private final void moveCursorByEvent(Event event) {
    // A missing extra counts as position 0.
    int position = event.keyDatas[0].data == null ? 0 : (Integer) event.keyDatas[0].data;

    long delta = event.eventTime - lastEventTime;

    // Decides cursor speed boost based on touch speed.
    int scale;
    // Events less than 100 ms apart double the move; for example, a change of 3 becomes 6 code
    // points.
    boolean speedBoost = delta < 100;

    // Cursor speed gets boosted when touch swipe speed is high.
    scale = speedBoost ? 2 : 1;

    if (position != lastPosition) {
      int change = (position - lastPosition) * scale;
      int cursorMove = 0;
      if (change < 0) {
        int steps = -change;
        // Gets twice the text so that surrogate pairs are counted as one code point.
        CharSequence result = contextDelegate.getTextBeforeCursor(steps << 1, 0);
        if (result == null) {
          // No text is available from the editor.
          return;
        }

        try {
          // Steps back from the end in code points; the result is negative, e.g. -2 chars for one
          // pair.
          cursorMove = Character.offsetByCodePoints(result, result.length(), -steps)
              - result.length();
        } catch (IndexOutOfBoundsException e) {
          // With fewer code points than asked, the move goes to the start of the returned text.
          cursorMove = -result.length();
        }
      } else {
        // A change of zero never reaches here, because equal positions skip the move.
        CharSequence result = contextDelegate.getTextAfterCursor(change << 1, 0);
        if (result == null) {
          // No text is available from the editor.
          return;
        }

        try {
          cursorMove = Character.offsetByCodePoints(result, 0, change);
        } catch (IndexOutOfBoundsException e) {
          // With fewer code points available, the move goes to the end of the returned text.
          cursorMove = result.length();
        }
      }

      // Start and end get the same offset, so a selection collapses to a moving cursor.
      processorDelegate.processMessage(
          ProcessMessage.obtainOffsetSelection(cursorMove, cursorMove, this));
    }
    // When the editor returns no text, the method returns before this point, so position and time
    // are not updated and the next event measures from the older values.
    lastPosition = position;
    lastEventTime = event.eventTime;
  }
}
