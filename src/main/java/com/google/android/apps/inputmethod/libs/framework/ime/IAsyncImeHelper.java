/*
 * Queries an AbstractAsyncIme puts to the IME it wraps: whether it handles an event at all,
 * whether it is composing, and whether a new event drops a queued one.
 */
package com.google.android.apps.inputmethod.libs.framework.ime;

import com.google.android.apps.inputmethod.libs.framework.core.Event;

/**
 * What an {@link AbstractAsyncIme} asks the IME it wraps, from the main thread, to decide where
 * an event goes.
 */
public interface IAsyncImeHelper {

  boolean isComposing();

  /** Whether the wrapped IME handles the event, so it must go to the background thread. */
  boolean shouldHandle(Event event);

  /** Whether a queued event that is not handled yet is superseded by {@code current}. */
  default boolean shouldDiscardPreviousInput(Event previous, Event current) {
    // By default no queued event is ever dropped.
    return false;
  }
}
