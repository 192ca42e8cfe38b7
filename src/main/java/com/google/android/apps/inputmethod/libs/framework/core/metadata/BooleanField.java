/*
 * Wraps a boolean attribute with a default value; get returns the current value boxed as an
 * Object.
 */
package com.google.android.apps.inputmethod.libs.framework.core.metadata;

/** A boolean attribute of a templated definition; it may take its value from the template. */
class BooleanField extends AbstractTemplateBuilder.BooleanAttributeWrapper {
  BooleanField(boolean defaultValue) {
    super(defaultValue);
  }

  Object get() {
    return getValue();
  }
}
