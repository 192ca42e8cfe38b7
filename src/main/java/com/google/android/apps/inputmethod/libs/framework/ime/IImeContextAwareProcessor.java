/*
 * Marks a processor that is given an IImeContextDelegate through its setter, for reading the
 * surrounding text.
 */
package com.google.android.apps.inputmethod.libs.framework.ime;

import com.google.android.apps.inputmethod.libs.framework.core.IImeContextDelegate;

/** A processor that reads the text around the cursor. */
public interface IImeContextAwareProcessor {

  void setImeContextDelegate(IImeContextDelegate delegate);
}
