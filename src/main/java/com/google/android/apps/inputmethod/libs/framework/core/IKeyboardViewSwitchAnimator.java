package com.google.android.apps.inputmethod.libs.framework.core;

import android.view.View;

/** Animates a keyboard view holder's change from one view to the next. */
public interface IKeyboardViewSwitchAnimator {
  /** Either view may be null: nothing was shown before, or nothing is shown now. */
  void onKeyboardViewSwitched(View oldView, View newView);
}
