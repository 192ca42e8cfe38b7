/*
 * Wraps an enum attribute whose default is an enum constant; get returns the current value as an
 * Object.
 */
package com.google.android.apps.inputmethod.libs.framework.core.metadata;

/** A soft key attribute naming a constant of the default's enum. */
final class EnumValue extends AbstractTemplateBuilder.EnumAttributeWrapper {
  EnumValue(Enum defaultValue) {
    super(defaultValue);
  }

  Object get() {
    return getValue();
  }
}
