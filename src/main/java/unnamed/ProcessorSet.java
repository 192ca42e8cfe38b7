/*
 * Serves as the delegate through which processors pass messages to one another. processMessage
 * looks up the order for the message type, falling back to processors, and offers the message to
 * each processor in turn until one takes it.
 */
package unnamed;

import android.util.SparseArray;

import com.google.android.apps.inputmethod.libs.framework.ime.IImeDecodeProcessor;
import com.google.android.apps.inputmethod.libs.framework.ime.IImeProcessor;
import com.google.android.apps.inputmethod.libs.framework.ime.IImeProcessorDelegate;
import com.google.android.apps.inputmethod.libs.framework.ime.ProcessMessage;

/**
 * The processors of a processor-based IME and the order in which each message type reaches them.
 */
public final class ProcessorSet implements IImeProcessorDelegate {
  /** All processors, in definition order: the order of message types that have none of their own. */
  public IImeProcessor[] processors = new IImeProcessor[0];
  /** Processor order per message type ordinal. */
  public final SparseArray<IImeProcessor[]> processOrders = new SparseArray<IImeProcessor[]>();
  public IImeDecodeProcessor decodeProcessor;

  /**
   * Offers the message to each processor of its order but its sender, until one consumes it, then
   * recycles it.
   */
  @Override
  public boolean processMessage(ProcessMessage message) {
    boolean consumed = false;
    // SparseArray.get with a default returns processors when the type has no order of its own;
    // processors starts empty, so before it is filled every message goes unconsumed.
    for (IImeProcessor processor : processOrders.get(message.type.ordinal(), processors)) {
      // Skipping the source keeps a processor from getting its own message back; the first true
      // ends the walk, so later processors never see the message.
      if (processor != message.source && processor.doProcess(message)) {
        consumed = true;
        break;
      }
    }
    // Recycled whether or not it was consumed, so neither the sender nor the processors may keep
    // the message after this returns.
    message.recycle();
    return consumed;
  }
}
