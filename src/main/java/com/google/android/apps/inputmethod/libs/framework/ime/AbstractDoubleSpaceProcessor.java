/*
 * Abstract processor base that implements both processor interfaces and holds one timeout
 * constant.
 */
package com.google.android.apps.inputmethod.libs.framework.ime;

import android.view.ViewConfiguration;

public abstract class AbstractDoubleSpaceProcessor implements IImeContextAwareProcessor, IImeProcessor {
  /**
   * The platform double-tap timeout in milliseconds, read once when the class loads.
   */
  private static final long DOUBLE_SPACE_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
}
