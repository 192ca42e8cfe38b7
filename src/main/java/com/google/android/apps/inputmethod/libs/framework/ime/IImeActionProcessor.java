/*
 * Marks a processor that is handed an IImeActionDelegate through its setter, so that it can act on
 * the editor and keyboard.
 */
package com.google.android.apps.inputmethod.libs.framework.ime;

import com.google.android.apps.inputmethod.libs.framework.core.IImeActionDelegate;

/** A processor that applies output messages to the editor and the keyboard. */
public interface IImeActionProcessor {

  void setImeActionDelegate(IImeActionDelegate delegate);
}
