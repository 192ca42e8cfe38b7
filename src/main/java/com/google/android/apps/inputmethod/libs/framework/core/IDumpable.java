package com.google.android.apps.inputmethod.libs.framework.core;

import android.util.Printer;

/** Something that can print its state for a dump of the keyboard service. */
public interface IDumpable {
  void dump(Printer printer);
}
