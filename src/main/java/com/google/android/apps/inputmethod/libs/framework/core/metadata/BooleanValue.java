/*
 * Adds nothing to BooleanField; it only passes the default value to the superclass.
 */
package com.google.android.apps.inputmethod.libs.framework.core.metadata;

/** A soft key attribute of a template; see {@link BooleanField}. */
final class BooleanValue extends BooleanField {
  BooleanValue(boolean defaultValue) {
    super(defaultValue);
  }
}
