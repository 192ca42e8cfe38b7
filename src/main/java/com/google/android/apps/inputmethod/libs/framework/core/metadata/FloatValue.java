/*
 * Holds a float attribute whose default can come from a string or from set. Reading an attribute
 * set replaces the current value and falls back to whichever default is in place at that moment.
 */
package com.google.android.apps.inputmethod.libs.framework.core.metadata;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.Splitter;

/** A float attribute of a soft key template. */
final class FloatValue extends AbstractTemplateBuilder.AbstractAttributeWrapper {
  FloatValue(float defaultValue) {
    super(defaultValue);
  }

  @Override
  public void setDefaultValue(Context context, String defValue, Splitter splitter) {
    // A default that is not a number is dropped, and the previous default is kept.
    try {
      mDefValue = Float.valueOf(defValue);
    } catch (NumberFormatException e) {
    }
  }

  @Override
  public void readValueFromAttributeSet(Context context, AttributeSet attributeSet,
      int attributeResId, String attribute, Splitter splitter) {
    // The int is used as the attribute's index in the set; when that attribute can't be read as a
    // float, the value becomes the current default, so any set call must come first.
    mValue = attributeSet.getAttributeFloatValue(attributeResId, (Float) mDefValue);
  }

  /** Sets the default, which the value returns to on reset. */
  void set(Float defaultValue) {
    mDefValue = defaultValue;
  }

  Object get() {
    return getValue();
  }
}
