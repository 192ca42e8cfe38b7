// Part of the stand-in for the native HMM decoding engine (see HmmEngineInterface): a word list
// the engine decodes with, read from a data file. Own code, written from its callers.
package com.google.android.apps.inputmethod.libs.hmm;

import com.google.android.apps.inputmethod.libs.hmm.MutableDictionaryAccessorInterface.Entry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Words with their counts and the keys they are typed by: the word itself, lower-cased, and the
 * readings a built-in list gives (e.g. "नमस्ते 900 namaste namastey").
 */
final class WordDictionary {
  final ArrayList<Entry> entries = new ArrayList<Entry>();
  final ArrayList<String[]> keys = new ArrayList<String[]>();

  /** Reads a built-in list: "word count [reading...]" lines, '#' starts a comment line. */
  static WordDictionary readWordList(InputStream in, int language) throws IOException {
    WordDictionary dictionary = new WordDictionary();
    for (String line : readLines(in)) {
      String[] fields = line.trim().split("\\s+");
      if (fields.length < 2) {
        continue;
      }
      String[] readings = new String[fields.length - 1];
      readings[0] = fields[0];
      System.arraycopy(fields, 2, readings, 1, fields.length - 2);
      dictionary.add(new Entry(new String[] {fields[0]}, new int[] {language}, fields[0],
          Integer.parseInt(fields[1]), true, false, 0), readings);
    }
    return dictionary;
  }

  /**
   * Reads a mutable dictionary as {@link #write} stores it: "value, count, tokens, languages,
   * modified, normalized, category" lines separated by tabs, lists by spaces.
   */
  static WordDictionary readMutable(InputStream in) throws IOException {
    WordDictionary dictionary = new WordDictionary();
    for (String line : readLines(in)) {
      String[] f = line.split("\t");
      if (f.length < 7) {
        continue;
      }
      String[] languages = f[3].split(" ");
      int[] languageIds = new int[languages.length];
      for (int i = 0; i < languages.length; i++) {
        languageIds[i] = Integer.parseInt(languages[i]);
      }
      dictionary.add(new Entry(f[2].split(" "), languageIds, f[0], Integer.parseInt(f[1]),
          "1".equals(f[5]), "1".equals(f[4]), Integer.parseInt(f[6])),
          keys(f[0], f[2].split(" ")));
    }
    return dictionary;
  }

  /**
   * A mutable dictionary's entry is typed as its value, or as its tokens run together where they
   * differ (a shortcut).
   */
  static String[] keys(String value, String[] tokens) {
    String typed = String.join("", tokens);
    return typed.isEmpty() || typed.equals(value) ? new String[] {value}
        : new String[] {value, typed};
  }

  private static ArrayList<String> readLines(InputStream in) throws IOException {
    ArrayList<String> lines = new ArrayList<String>();
    BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
      if (!line.isEmpty() && !line.startsWith("#")) {
        lines.add(line);
      }
    }
    return lines;
  }

  void write(Writer out) throws IOException {
    for (Entry e : entries) {
      StringBuilder languages = new StringBuilder();
      for (int id : e.languageIds) {
        languages.append(languages.length() > 0 ? " " : "").append(id);
      }
      out.write(e.value + "\t" + e.count + "\t" + String.join(" ", e.tokens) + "\t" + languages
          + "\t" + (e.isModified ? 1 : 0) + "\t" + (e.isNormalizedToken ? 1 : 0) + "\t"
          + e.category + "\n");
    }
  }

  void add(Entry entry, String[] readings) {
    String[] lowerCase = new String[readings.length];
    for (int i = 0; i < readings.length; i++) {
      lowerCase[i] = readings[i].toLowerCase(Locale.ROOT);
    }
    entries.add(entry);
    keys.add(lowerCase);
  }

  int indexOf(String value) {
    for (int i = 0; i < entries.size(); i++) {
      if (entries.get(i).value.equals(value)) {
        return i;
      }
    }
    return -1;
  }

  void remove(int index) {
    entries.remove(index);
    keys.remove(index);
  }
}
