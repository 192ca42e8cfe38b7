/*
 * Wraps an enum attribute whose default is given as a class; get returns the current value.
 */
package com.google.android.apps.inputmethod.libs.framework.core.metadata;

/** An attribute naming a constant of an enum class; null until set. */
final class EnumField extends AbstractTemplateBuilder.EnumAttributeWrapper {
  EnumField(Class defaultValue) {
    super(defaultValue);
  }

  Object get() {
    return getValue();
  }
}
