/*
 * Wraps an int attribute with a default value; get returns the current value boxed as an Object.
 */
package com.google.android.apps.inputmethod.libs.framework.core.metadata;

/** An int attribute of a templated definition. */
class IntField extends AbstractTemplateBuilder.IntAttributeWrapper {
  IntField(int defaultValue) {
    super(defaultValue);
  }

  Object get() {
    return getValue();
  }
}
