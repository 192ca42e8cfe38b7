/*
 * Runs EnglishT9HmmIme through AbstractAsyncIme; createIme stores the instance it builds so that
 * getAsyncImeHelper hands back that same object.
 */
package com.google.android.apps.inputmethod.libs.english.ime;

import com.google.android.apps.inputmethod.libs.framework.core.IIme;
import com.google.android.apps.inputmethod.libs.framework.ime.AbstractAsyncIme;
import com.google.android.apps.inputmethod.libs.framework.ime.IAsyncImeHelper;

/**
 * IME that wraps {@link EnglishT9HmmIme} in an {@link AbstractAsyncIme}.
 */
public class AsyncEnglishT9HmmIme
    extends AbstractAsyncIme {

  private EnglishT9HmmIme t9Ime;

  @Override
  protected IIme createIme() {
    t9Ime = new EnglishT9HmmIme();
    return t9Ime;
  }

  @Override
  protected IAsyncImeHelper getAsyncImeHelper() {
    // Returns null if called before createIme, so creation must come first.
    return t9Ime;
  }

}
