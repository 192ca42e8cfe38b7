/*
 * Wraps an attribute holding an array of resource ids; get returns the current array.
 */
package com.google.android.apps.inputmethod.libs.framework.core.metadata;

/** An attribute listing resource references. */
final class ResourceArrayField extends AbstractTemplateBuilder.ResourceIdArrayAttributeWrapper {
  ResourceArrayField(int[] defaultValue) {
    super(defaultValue);
  }

  Object get() {
    return getValue();
  }
}
