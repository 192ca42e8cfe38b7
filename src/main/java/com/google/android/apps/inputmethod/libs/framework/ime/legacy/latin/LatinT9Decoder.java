/*
 * Configures the slide decoder for T9 by accepting letters and the digits 2-9 and using the T9 key
 * map and composing text.
 */
package com.google.android.apps.inputmethod.libs.framework.ime.legacy.latin;

import java.util.regex.Pattern;

/**
 * Latin t9 decoder using suggest mixer.
 */
public class LatinT9Decoder extends LatinSlideDecoder {
  public LatinT9Decoder() {
    super(new LatinT9ComposingTextFactory(), Pattern.compile("[a-zA-Z2-9]"),
        new LatinT9KeyMap());
  }
}
