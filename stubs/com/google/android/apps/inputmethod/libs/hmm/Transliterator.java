// Part of the stand-in for the native HMM decoding engine (see HmmEngineInterface): the Roman to
// Devanagari rules of a transliteration engine, read from a data file. Own code.
package com.google.android.apps.inputmethod.libs.hmm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;

/**
 * Phonetic rules: "roman consonant" lines and "roman vowel vowel-sign" lines ('-' for no sign).
 * The longest rule matching at each point wins; consonants in a row are joined by a virama, a
 * vowel after a consonant is written as its sign, and a consonant alone keeps its inherent 'a'.
 */
final class Transliterator {
  private static final char VIRAMA = '\u094D';
  private final HashMap<String, String[]> rules = new HashMap<String, String[]>();
  private int longestRule;

  static Transliterator read(InputStream in) throws IOException {
    Transliterator t = new Transliterator();
    BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
      String[] f = line.trim().split("\\s+");
      if (f.length < 2 || f[0].startsWith("#")) {
        continue;
      }
      String[] value = f.length == 2 ? new String[] {f[1]}
          : new String[] {f[1], "-".equals(f[2]) ? "" : f[2]};
      t.rules.put(f[0], value);
      t.longestRule = Math.max(t.longestRule, f[0].length());
    }
    return t;
  }

  private String[] rule(String roman) {
    String[] rule = rules.get(roman);
    return rule != null ? rule : rules.get(roman.toLowerCase(Locale.ROOT));
  }

  String transliterate(String roman) {
    StringBuilder out = new StringBuilder();
    boolean afterConsonant = false;
    int i = 0;
    while (i < roman.length()) {
      int length = Math.min(longestRule, roman.length() - i);
      String[] rule = null;
      while (length > 0 && (rule = rule(roman.substring(i, i + length))) == null) {
        length--;
      }
      if (rule == null) {
        out.append(roman.charAt(i++));
        afterConsonant = false;
        continue;
      }
      i += length;
      if (rule.length == 1) {
        out.append(afterConsonant ? String.valueOf(VIRAMA) : "").append(rule[0]);
        afterConsonant = true;
      } else {
        out.append(afterConsonant ? rule[1] : rule[0]);
        afterConsonant = false;
      }
    }
    return out.toString();
  }
}
