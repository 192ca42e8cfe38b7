/*
 * Wraps a single resource id attribute with a default; get returns the current value as an Object.
 */
package com.google.android.apps.inputmethod.libs.framework.core.metadata;

/** An attribute holding one resource reference. */
class ResourceField extends AbstractTemplateBuilder.ResourceIdAttributeWrapper {
  ResourceField(int defaultValue) {
    super(defaultValue);
  }

  Object get() {
    return getValue();
  }
}
