package com.android.inputmethod.latin;

import android.content.Context;
import android.database.Cursor;
import android.provider.UserDictionary;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for AOSP LatinIME's Dictionary: a word list with frequencies. It reports each word
 * the typed keys spell, as a whole word or as its beginning; a correction (a key read as a
 * neighbouring key) and a longer word each halve the score.
 */
public class Dictionary {
  /** Takes the words a dictionary finds. */
  public interface WordCallback {
    /** A word in {@code word[wordOffset..wordOffset + wordLength)} with its score. */
    boolean addWord(char[] word, int wordOffset, int wordLength, int frequency);
  }

  private final Map<String, Integer> words = new LinkedHashMap<String, Integer>();

  /** Reads "word frequency" lines; '#' starts a comment line. */
  static Dictionary fromStream(InputStream in) throws IOException {
    Dictionary dictionary = new Dictionary();
    BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    for (String line; (line = reader.readLine()) != null; ) {
      String[] fields = line.trim().split("\\s+");
      if (fields.length == 2 && !fields[0].startsWith("#")) {
        dictionary.words.put(fields[0], Integer.parseInt(fields[1]));
      }
    }
    reader.close();
    return dictionary;
  }

  /** The words of the Android user dictionary for the locale (or for all locales). */
  static Dictionary fromUserDictionary(Context context, String locale) {
    Dictionary dictionary = new Dictionary();
    Cursor cursor = context.getContentResolver().query(UserDictionary.Words.CONTENT_URI,
        new String[] {UserDictionary.Words.WORD, UserDictionary.Words.FREQUENCY},
        UserDictionary.Words.LOCALE + " LIKE ? OR " + UserDictionary.Words.LOCALE + " IS NULL",
        new String[] {locale + "%"}, null);
    if (cursor != null) {
      while (cursor.moveToNext()) {
        dictionary.words.put(cursor.getString(0), cursor.getInt(1));
      }
      cursor.close();
    }
    return dictionary;
  }

  /** Reports the words {@code composer}'s keys spell to {@code callback}. */
  public void getWords(WordComposer composer, WordCallback callback, Object proximityInfo) {
    // AOSP's Dictionary is abstract, and subclasses do the matching; here one word map is scanned
    // directly with this stub's own matching and scoring.
    for (Map.Entry<String, Integer> entry : words.entrySet()) {
      int halvings = match(entry.getKey(), composer);
      if (halvings >= 0) {
        char[] word = entry.getKey().toCharArray();
        callback.addWord(word, 0, word.length, Math.max(1, entry.getValue() >> halvings));
      }
    }
  }

  /**
   * How many times the score halves for the word, or -1 if the keys don't spell it. A letter key
   * read as a neighbour is a correction, and a word takes one at most; a key that is not a letter
   * (a 12-key digit) may be any of its letters.
   */
  private static int match(String word, WordComposer composer) {
    String letters = word.replace("'", "").toLowerCase(Locale.US);
    if (letters.length() < composer.keys.size()) {
      return -1;
    }
    int corrections = 0;
    for (int i = 0; i < composer.keys.size(); i++) {
      int[] codes = composer.keys.get(i);
      char c = letters.charAt(i);
      if (Character.toLowerCase(codes[0]) == c) {
        continue;
      }
      boolean found = false;
      for (int code : codes) {
        found |= Character.toLowerCase(code) == c;
      }
      if (!found || (Character.isLetter(codes[0]) && ++corrections > 1)) {
        return -1;
      }
    }
    return corrections + (letters.length() > composer.keys.size() ? 1 : 0);
  }
}
