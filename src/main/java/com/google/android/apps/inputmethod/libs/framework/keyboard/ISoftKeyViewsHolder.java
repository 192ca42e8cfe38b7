/*
 * Lets a soft keyboard view reach nested key holders: it hands them its key listener and scales
 * their keys.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard;

/** A view that holds soft key views of its own, inside a {@link SoftKeyboardView}. */
public interface ISoftKeyViewsHolder {

  void setSoftKeyViewListener(SoftKeyViewListener listener);

  /** Scales the held key views. */
  void setRatio(float widthRatio, float heightRatio);
}
