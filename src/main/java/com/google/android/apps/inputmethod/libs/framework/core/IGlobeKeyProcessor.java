package com.google.android.apps.inputmethod.libs.framework.core;

/** Decides what the globe (language switch) key offers. */
public interface IGlobeKeyProcessor {

  /** Whether the keyboards show the globe key. */
  boolean shouldShowGlobeKey();

  /** Whether the globe key switches to the next input method or subtype rather than language. */
  boolean shouldSwitchToOtherImes();
}
