package com.google.android.apps.inputmethod.libs.framework.core;

/** Something that may take an {@link Event} before others see it. */
public interface IEventConsumer {

  /** Returns {@code true} if the event is consumed and goes no further. */
  boolean consumeEvent(Event event);
}
