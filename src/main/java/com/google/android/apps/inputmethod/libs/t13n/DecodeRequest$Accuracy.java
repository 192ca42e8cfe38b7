/*
 * A single-value accuracy setting, passed when a DecodeRequest is built.
 */
package com.google.android.apps.inputmethod.libs.t13n;

/**
 * How hard the engine works on a request.
 */
public enum DecodeRequest$Accuracy {
  ACCURACY_DEFAULT
}
