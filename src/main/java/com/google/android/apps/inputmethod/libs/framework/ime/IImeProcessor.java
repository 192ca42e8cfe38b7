/*
 * Contract for one pipeline stage: initialize hands it the context, a delegate for passing
 * messages on to the other processors, and the IME definition. Afterwards shouldHandle screens
 * events and doProcess takes messages, reporting whether it consumed them.
 */
package com.google.android.apps.inputmethod.libs.framework.ime;

import android.content.Context;

import com.google.android.apps.inputmethod.libs.framework.core.Event;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ImeDef;

/**
 * One stage of a {@link ProcessorBasedIme}, created by class name from the IME definition.
 */
public interface IImeProcessor {

  void initialize(Context context, IImeProcessorDelegate processorDelegate, ImeDef imeDef);

  /** Whether this processor wants the event, e.g. to run it on an IME's background thread. */
  boolean shouldHandle(Event event);

  /** Processes a message; returns {@code true} if it is consumed. */
  boolean doProcess(ProcessMessage message);
}
