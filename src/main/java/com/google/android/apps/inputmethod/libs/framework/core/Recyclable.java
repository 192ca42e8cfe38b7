package com.google.android.apps.inputmethod.libs.framework.core;

/** An object that goes back to its pool for reuse once its holder is done with it. */
public interface Recyclable {
  /** Clears the object's state and returns it to its pool; the caller must not use it after. */
  void recycle();
}
