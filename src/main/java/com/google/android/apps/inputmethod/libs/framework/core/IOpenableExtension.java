package com.google.android.apps.inputmethod.libs.framework.core;

/**
 * Utility interface to add to a {@link IDumpable} class an ability to be opened.
 */
public interface IOpenableExtension extends IDumpable {

  /** Opens the extension. */
  void openExtension();
}
