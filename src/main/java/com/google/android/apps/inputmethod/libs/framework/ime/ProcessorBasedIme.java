/*
 * Implements an IME whose work is done by processors listed in its definition. initialize builds
 * each processor from its class name, wires the delegate into whichever optional processor
 * interfaces it implements, records the single decode processor, and maps each message type to an
 * ordered processor array in processorSet. Afterwards each IME callback wraps its arguments in a
 * ProcessMessage with processorSet as source and hands it to processorSet.processMessage.
 * isComposing asks the decode processor, and shouldHandle asks the processors in definition order.
 */
package com.google.android.apps.inputmethod.libs.framework.ime;

import android.content.Context;
import android.util.SparseArray;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;

import com.google.android.apps.inputmethod.libs.framework.core.Candidate;
import com.google.android.apps.inputmethod.libs.framework.core.Event;
import com.google.android.apps.inputmethod.libs.framework.core.IImeDelegate;
import com.google.android.apps.inputmethod.libs.framework.core.SelectionChangeTracker;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ImeDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardGroupDef;

import unnamed.ClassLoaderUtils;
import unnamed.ProcessorSet;

/**
 * IME implementation based on IImeProcessor. Processing orders of a message are defined in the
 * configuration.
 */
public class ProcessorBasedIme extends AbstractIme implements IAsyncImeHelper {

  private ProcessorSet processorSet;

  @Override
  public void initialize(Context imeContext, ImeDef imeDef,
      IImeDelegate actionDelegate) {
    super.initialize(imeContext, imeDef, actionDelegate);

    // A fresh set is built on each initialize, and its process orders start empty.
    processorSet = new ProcessorSet();
    processorSet.processOrders.clear();

    // Set up processor instances.
    int processorCount = imeDef.processorDefs.processors.length;
    processorSet.processors = new IImeProcessor[processorCount];
    // With zero processors the array stays empty and no process orders are built at all.
    if (processorCount != 0) {
      SparseArray<IImeProcessor> processorsById = new SparseArray<IImeProcessor>();
      for (int i = 0; i < processorCount; ++i) {
        int id = imeDef.processorDefs.processors[i].id;
        // Processor ids must be unique; the check runs before the class is instantiated.
        if (processorsById.get(id) != null) {
          throw new RuntimeException("Duplicate define processors with the same id.");
        }
        String className = imeDef.processorDefs.processors[i].className;
        // Built through the context's class loader, then initialized with processorSet as its
        // processor delegate, so a processor can send messages back through the same set.
        IImeProcessor processor = (IImeProcessor) ClassLoaderUtils.createInstance(
            imeContext.getClassLoader(), className, new Object[0]);
        processor.initialize(imeContext, processorSet, imeDef);

        // The same actionDelegate is handed over for each optional interface a processor
        // implements.
        if (processor instanceof IImeContextAwareProcessor) {
          ((IImeContextAwareProcessor) processor).setImeContextDelegate(actionDelegate);
        }

        if (processor instanceof IImeActionProcessor) {
          ((IImeActionProcessor) processor).setImeActionDelegate(actionDelegate);
        }

        if (processor instanceof IImeUserMetricsAwareProcessor) {
          ((IImeUserMetricsAwareProcessor) processor).setImeUserMetricsDelegate(actionDelegate);
        }

        processorsById.put(id, processor);
        // The array keeps definition order, which shouldHandle iterates.
        processorSet.processors[i] = processor;

        // At most one processor may be a decode processor; isComposing reads its state.
        if (processor instanceof IImeDecodeProcessor) {
          if (processorSet.decodeProcessor != null) {
            throw new RuntimeException("Multiple decode processors are specified.");
          }
          processorSet.decodeProcessor = (IImeDecodeProcessor) processor;
        }
      }

      // Customize message delivery.
      int messageCount = imeDef.processOrders.orders.size();
      for (int i = 0; i < messageCount; ++i) {
        // The configured key is an index into MessageType.values(); key 2, for example, selects
        // HANDLE_EVENT, and a key past the last constant throws ArrayIndexOutOfBoundsException.
        ProcessMessage.MessageType type = ProcessMessage.MessageType.values()[imeDef.processOrders
            .orders.keyAt(i)];
        int[] processorIds = imeDef.processOrders.orders.valueAt(i);
        IImeProcessor[] processOrder = new IImeProcessor[processorIds.length];
        for (int j = 0; j < processorIds.length; ++j) {
          // Every id in an order must name a defined processor, and the order of ids here becomes
          // the delivery order.
          IImeProcessor temp = processorsById.get(processorIds[j]);
          if (temp == null) {
            throw new RuntimeException(new StringBuilder(72 + String.valueOf(type).length())
                .append("Error to create the process order of ").append(type).append(
                    ": referred processor isn't defined.").toString());
          }
          processOrder[j] = temp;
        }

        // Stored by ordinal, matching the index conversion above.
        processorSet.processOrders.put(type.ordinal(), processOrder);
      }
    }
  }

  @Override
  public void close() {
    super.close();
    // The base close runs first, then processors receive IME_CLOSE with processorSet as sender.
    processorSet.processMessage(ProcessMessage.obtainImeClose(processorSet));
  }

  @Override
  public void onActivate(EditorInfo editorInfo) {
    super.onActivate(editorInfo);
    processorSet.processMessage(ProcessMessage.obtainImeActivate(editorInfo, processorSet));
  }

  @Override
  public void onDeactivate() {
    super.onDeactivate();
    processorSet.processMessage(ProcessMessage.obtainImeDeactivate(processorSet));
  }

  @Override
  public void finishComposing() {
    processorSet.processMessage(ProcessMessage.obtainFinishComposing(processorSet));
  }

  @Override
  public void abortComposing() {
    processorSet.processMessage(ProcessMessage.obtainAbortComposing(processorSet));
  }

  @Override
  public boolean handle(Event event) {
    // The result of processing the HANDLE_EVENT message is what handle reports.
    return processorSet.processMessage(ProcessMessage.obtainHandleEvent(event, processorSet));
  }

  @Override
  public void selectTextCandidate(Candidate candidate, boolean isCommitted) {
    processorSet.processMessage(
        ProcessMessage.obtainSelectTextCandidate(candidate, isCommitted, processorSet));
  }

  @Override
  public void selectReadingTextCandidate(Candidate candidate, boolean isCommitted) {
    super.selectReadingTextCandidate(candidate, isCommitted);

    processorSet.processMessage(
        ProcessMessage.obtainSelectReadingTextCandidate(candidate, isCommitted, processorSet));
  }

  @Override
  public void requestCandidates(int requestedCount) {
    processorSet.processMessage(
        ProcessMessage.obtainRequestCandidates(requestedCount, processorSet));
  }

  @Override
  public void onKeyboardActivated(KeyboardGroupDef.KeyboardType keyboardType,
      boolean isKeyboardOpen) {
    processorSet.processMessage(
        ProcessMessage.obtainKeyboardActivated(keyboardType, isKeyboardOpen, processorSet));
  }

  @Override
  public void onSelectionChanged(SelectionChangeTracker.Reason reason, int selectionStart,
      int selectionEnd, int newSelectionEnd) {
    processorSet.processMessage(
        ProcessMessage.obtainSelectionChanged(reason, selectionStart, selectionEnd,
            newSelectionEnd, processorSet));
  }

  @Override
  public void onKeyboardStateChanged(long previousState, long currentState) {
    super.onKeyboardStateChanged(previousState, currentState);

    processorSet.processMessage(
        ProcessMessage.obtainKeyboardStateChanged(previousState, currentState, processorSet));
  }

  @Override
  public void deleteCandidate(Candidate candidate) {
    processorSet.processMessage(ProcessMessage.obtainDeleteCandidate(candidate, processorSet));
  }

  @Override
  public void onDisplayCompletions(CompletionInfo[] completions) {
    processorSet.processMessage(
        ProcessMessage.obtainDisplayCompletions(completions, processorSet));
  }

  @Override
  public void onCursorCapsModeChanged(int capsMode) {
    // capsMode is not copied into the message; processors receive only the type and source.
    processorSet.processMessage(ProcessMessage.obtainCursorCapsModeChanged(processorSet));
  }

  @Override
  public boolean isComposing() {
    // Returns false before initialize has run or when no decode processor was defined.
    return ((processorSet != null)
        && (processorSet.decodeProcessor != null)
        && processorSet.decodeProcessor.isComposing());
  }

  @Override
  public boolean shouldDiscardPreviousInput(Event prev, Event current) {
    // Only the first key data of each event is read, so both events need at least one entry.
    int prevKeyCode = prev.keyDatas[0].keyCode;
    int curKeyCode = current.keyDatas[0].keyCode;

    // True only when the previous key code is -10028 and the current one is -10028 or -10029.
    return prevKeyCode == -10028 && (curKeyCode == -10028 || curKeyCode == -10029);
  }

  @Override
  public boolean shouldHandle(Event event) {
    // Before initialize there are no processors to ask.
    if (processorSet == null) {
      return false;
    }

    // Stops at the first processor, in definition order, that accepts the event.
    for (IImeProcessor processor : processorSet.processors) {
      if (processor.shouldHandle(event)) {
        return true;
      }
    }

    return false;
  }
}
