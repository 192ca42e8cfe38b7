/*
 * The last stop for output messages: doProcess turns each message type into the matching call on
 * the IImeActionDelegate and reports it as processed. Types that other processors should have
 * consumed are logged and reported as unprocessed, and so is any type not listed.
 */
package com.google.android.apps.inputmethod.libs.framework.ime;

import android.content.Context;

import com.google.android.apps.inputmethod.libs.experiments.UrgentSignalsProcessor;
import com.google.android.apps.inputmethod.libs.framework.core.Event;
import com.google.android.apps.inputmethod.libs.framework.core.IImeActionDelegate;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ImeDef;

import unnamed.Logger;

public class OutputProcessor implements IImeActionProcessor, IImeProcessor {

  /**
   * Must be set through setImeActionDelegate before doProcess; every forwarding case dereferences
   * it.
   */
  private IImeActionDelegate actionDelegate;

  @Override
  public void setImeActionDelegate(IImeActionDelegate actionDelegate) {
    UrgentSignalsProcessor.checkNotNull(actionDelegate);
    this.actionDelegate = actionDelegate;
  }

  @Override
  public void initialize(Context context, IImeProcessorDelegate processorDelegate, ImeDef imeDef) {
  }

  @Override
  public boolean shouldHandle(Event event) {
    return false;
  }

  @Override
  public boolean doProcess(final ProcessMessage processMessage) {
      boolean processed = true;
      switch(processMessage.type.ordinal()) {
          // Forward message to Actions
          case 10:
            actionDelegate.sendEvent(processMessage.event);
            break;
          case 4:
            actionDelegate.textCandidatesUpdated(processMessage.isFinal);
            break;
          case 5:
            actionDelegate.setReadingTextCandidates(processMessage.candidates);
            break;
          case 3:
            actionDelegate.setComposingText(processMessage.text, processMessage.newCursorPosition);
            break;
          case 7:
            actionDelegate.appendTextCandidates(processMessage.candidates,
                processMessage.lastCandidate, processMessage.isFinal);
            break;
          case 21:
            final int start = processMessage.extraInt1;
            final int end = processMessage.extraInt2;
            // Composing is kept unless the text origin is NONE.
            final boolean keepComposing =
                processMessage.textOrigin != ProcessMessage.TextOrigin.NONE;
            actionDelegate.replaceText(start, end, processMessage.text, keepComposing);
            break;
          case 13:
            actionDelegate.changeKeyboardState(
                processMessage.newKeyboardState, processMessage.isKeyboardLocked);
            break;
          case 9:
            actionDelegate.commitText(processMessage.text, processMessage.isMoveCursor,
                processMessage.newCursorPosition);
            break;
          case 16:
            actionDelegate.finishComposingText();
            break;
          case 24:
            // Replaces text with Integer.MAX_VALUE as both positions and does not keep composing.
            actionDelegate.replaceText(Integer.MAX_VALUE, Integer.MAX_VALUE, processMessage.text,
                false);
            break;
          case 18:
            actionDelegate.setComposingRegion(processMessage.extraInt1, processMessage.extraInt2);
            break;

            // Messages that should be consumed by other processors.
          case 6:
          case 8:
          case 11:
          case 12:
          case 17:
          case 19:
          case 20:
              // Logs the type name and returns false instead of forwarding.
              Logger.log("The message(type: %s) must be consumed by other processors.",
                  processMessage.type.name());
              processed = false;
              break;
          case 26:
              actionDelegate.offsetSelection(processMessage.offsetStart, processMessage.offsetEnd);
              break;

          default:
              // Unlisted types are not forwarded and report false.
              processed = false;
              break;
      }
      return processed;
  }

}
