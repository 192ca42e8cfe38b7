package com.google.android.apps.inputmethod.libs.framework.core;

/** Converts a string for display, e.g. a composition's pieces. */
public interface IStringConverter {
  String convert(String s);
}
