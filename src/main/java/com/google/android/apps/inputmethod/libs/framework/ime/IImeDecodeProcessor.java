/*
 * Lets the IME ask its composing processor whether a composition is underway.
 */
package com.google.android.apps.inputmethod.libs.framework.ime;

/** The one processor of an IME that composes text. */
public interface IImeDecodeProcessor {

  boolean isComposing();
}
