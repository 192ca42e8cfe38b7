package com.google.android.apps.inputmethod.libs.framework.core;

import android.view.KeyEvent;

/** Turns a hardware key event into the keyboard's {@link Event}, or null to leave it alone. */
public interface IKeyEventInterpreter {
  Event convertToEvent(KeyEvent keyEvent);
}
