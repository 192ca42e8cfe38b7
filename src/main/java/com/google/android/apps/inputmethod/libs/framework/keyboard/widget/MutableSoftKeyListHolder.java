/*
 * Soft key list holder whose key definitions can be replaced through a separate setter.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.SoftKeyDef;

public interface MutableSoftKeyListHolder extends SoftKeyListHolder {
  void setMutableSoftKeyDefs(SoftKeyDef[] softKeyDefs);
}
