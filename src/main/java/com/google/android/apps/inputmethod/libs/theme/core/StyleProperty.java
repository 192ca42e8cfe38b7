package com.google.android.apps.inputmethod.libs.theme.core;

/** A style property a {@link StylePropertyFactory} makes from a style sheet's values. */
public interface StyleProperty {}
