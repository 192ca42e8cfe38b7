/*
 * Adds nothing to IntField beyond passing the default to its constructor.
 */
package com.google.android.apps.inputmethod.libs.framework.core.metadata;

/** A soft key attribute of a template; see {@link IntField}. */
final class IntValue extends IntField {
  IntValue(int defaultValue) {
    super(defaultValue);
  }
}
