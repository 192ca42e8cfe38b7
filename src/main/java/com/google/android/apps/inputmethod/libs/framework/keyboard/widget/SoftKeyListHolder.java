package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.SoftKeyDef;
import com.google.android.apps.inputmethod.libs.framework.keyboard.ISoftKeyViewsHolder;

/**
 * Represents a holder of a soft key list.
 */
public interface SoftKeyListHolder extends ISoftKeyViewsHolder {

  /**
   * Set soft key def to each soft key view.
   */
  void setSoftKeyDefs(SoftKeyDef[] softKeyDef);

  /**
   * Sets softkey def at specific index.
   *
   * @param number The number of the specified softkeyView.
   * @param softKeyDef The targeted softKeyDef
   * @return Whether the softKeyDef has been successfully set to the specified softKeyView.
   */
  boolean setSoftKeyDef(int number, SoftKeyDef softKeyDef);
}
