/*
 * Wraps a string-array attribute of the metadata templates; get returns its current value as a
 * plain Object.
 */
package com.google.android.apps.inputmethod.libs.framework.core.metadata;

/** An attribute listing strings. */
final class StringArrayField extends AbstractTemplateBuilder.StringArrayAttributeWrapper {
  StringArrayField(String[] defaultValue) {
    super(defaultValue);
  }

  Object get() {
    return getValue();
  }
}
