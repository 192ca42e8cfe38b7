/*
 * Wraps an attribute holding an int array of key codes; get returns the current array.
 */
package com.google.android.apps.inputmethod.libs.framework.core.metadata;

/** An attribute listing key codes, by name or number. */
final class IntArrayField extends AbstractTemplateBuilder.KeycodeArrayAttributeWrapper {
  IntArrayField(int[] defaultValue) {
    super(defaultValue);
  }

  Object get() {
    return getValue();
  }
}
