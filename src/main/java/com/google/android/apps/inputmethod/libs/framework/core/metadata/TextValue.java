/*
 * Wraps a string attribute of a soft key's template; get hands back the held value as a plain
 * Object.
 */
package com.google.android.apps.inputmethod.libs.framework.core.metadata;

/** A text attribute of a soft key; an empty text gives the default. */
final class TextValue extends AbstractTemplateBuilder.StringAttributeWrapper {
  TextValue(String defaultValue) {
    super(defaultValue);
  }

  Object get() {
    return getValue();
  }
}
