/*
 * Wraps an attribute listing enum constants; the constructor sets both default and value to an
 * empty array of the given enum class.
 */
package com.google.android.apps.inputmethod.libs.framework.core.metadata;

import unnamed.EmptyArrays;

/** An attribute listing constants of an enum class; an empty array of that class by default. */
final class ObjectArrayField extends AbstractTemplateBuilder.EnumArrayAttributeWrapper {
  ObjectArrayField(Class enumClass) {
    super(enumClass);
    mDefValue = EmptyArrays.ofType(enumClass);
    mValue = mDefValue;
  }

  Object get() {
    return getValue();
  }
}
