/*
 * Pairs two IMEs under IndicEnT13nIme: a HinglishHmmIme as the default and a HindiT13nIme as the
 * alternate, with a new instance built on each call.
 */
package com.google.android.apps.inputmethod.hindi.ime;

import com.google.android.apps.inputmethod.libs.framework.core.IIme;
import com.google.android.apps.inputmethod.libs.indic.ime.IndicEnT13nIme;

/**
 * The Hindi/English T13n IME.
 */
public class HindiEnT13nIme
    extends IndicEnT13nIme {

  @Override
  protected IIme createDefaultIme() {
    return new HinglishHmmIme();
  }

  @Override
  protected IIme createAlternateIme() {
    return new HindiT13nIme();
  }

}
