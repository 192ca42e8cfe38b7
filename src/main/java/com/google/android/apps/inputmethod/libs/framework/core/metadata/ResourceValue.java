/*
 * Adds nothing to ResourceField beyond passing the default to its constructor.
 */
package com.google.android.apps.inputmethod.libs.framework.core.metadata;

/** A soft key attribute of a template; see {@link ResourceField}. */
final class ResourceValue extends ResourceField {
  ResourceValue(int defaultValue) {
    super(defaultValue);
  }
}
