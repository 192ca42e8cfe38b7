/*
 * Wraps a HindiHmmHandwritingIme in AbstractAsyncIme, keeping the one instance createIme builds so
 * that the same object serves as both the IME and its async helper.
 */
package com.google.android.apps.inputmethod.hindi.ime;

import com.google.android.apps.inputmethod.libs.framework.core.IIme;
import com.google.android.apps.inputmethod.libs.framework.ime.AbstractAsyncIme;
import com.google.android.apps.inputmethod.libs.framework.ime.IAsyncImeHelper;

public class AsyncHindiHmmHandwritingIme
    extends AbstractAsyncIme {
  
  private HindiHmmHandwritingIme hindiIme;
  
  @Override
  protected IIme createIme() {
    hindiIme = new HindiHmmHandwritingIme();
    return hindiIme;
  }

  @Override
  protected IAsyncImeHelper getAsyncImeHelper() {
    // Returns null until createIme has run, so the IME must be created first.
    return hindiIme;
  }

}
