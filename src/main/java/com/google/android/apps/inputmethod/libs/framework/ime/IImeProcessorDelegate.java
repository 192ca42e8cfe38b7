package com.google.android.apps.inputmethod.libs.framework.ime;

/**
 * Takes the messages a processor sends on to the other processors.
 */
public interface IImeProcessorDelegate {

  /** Delivers the message and recycles it; returns {@code true} if a processor consumed it. */
  boolean processMessage(ProcessMessage message);
}
