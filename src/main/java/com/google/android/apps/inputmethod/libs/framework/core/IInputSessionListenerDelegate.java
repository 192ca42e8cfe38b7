package com.google.android.apps.inputmethod.libs.framework.core;

/**
 * Delegation to retrieve an instance of an {@link IInputSessionListener}.
 */
public interface IInputSessionListenerDelegate {

  /**
   * Returns an instance of an {@link IInputSessionListener} implementation.
   *
   * @return {@link IInputSessionListener} instance.
   */
  IInputSessionListener getInputSessionListener();
}
