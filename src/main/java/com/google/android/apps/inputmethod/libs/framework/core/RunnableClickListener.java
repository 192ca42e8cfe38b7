package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.DialogInterface;

/** Runs its runnable, if any, when its dialog button is pressed. */
class RunnableClickListener implements DialogInterface.OnClickListener {
  private final Runnable runnable;

  RunnableClickListener(Runnable runnable) {
    this.runnable = runnable;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (runnable != null) {
      runnable.run();
    }
  }
}
