package com.google.android.apps.inputmethod.libs.framework.core;

import android.view.View;

/** Owns a soft keyboard view that a cache may hand to another owner. */
public interface IKeyboardViewOwner {

  /** Called when the view is taken away from this owner; the owner must stop using it. */
  void discardKeyboardView(View view);
}
