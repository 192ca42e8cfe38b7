/*
 * Runs EnglishHmmIme through AbstractAsyncIme; createIme stores the instance it builds so that
 * getAsyncImeHelper hands back that same object.
 */
package com.google.android.apps.inputmethod.libs.english.ime;

import com.google.android.apps.inputmethod.libs.framework.core.IIme;
import com.google.android.apps.inputmethod.libs.framework.ime.AbstractAsyncIme;
import com.google.android.apps.inputmethod.libs.framework.ime.IAsyncImeHelper;

/**
 * IME that wraps {@link EnglishHmmIme} in an {@link AbstractAsyncIme}.
 */
public class AsyncEnglishHmmIme
    extends AbstractAsyncIme {

  private EnglishHmmIme englishIme;

  @Override
  protected IIme createIme() {
    englishIme = new EnglishHmmIme();
    return englishIme;
  }

  @Override
  protected IAsyncImeHelper getAsyncImeHelper() {
    // Returns null if called before createIme, so creation must come first.
    return englishIme;
  }

}
