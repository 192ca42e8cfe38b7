// Part of the stand-in for the native HMM decoding engine (see HmmEngineInterface): access to an
// enrolled mutable dictionary (user, contacts, new words, shortcuts). Own code, written from its
// callers; the dictionary is the one the engines decode with, so changes show at once.
package com.google.android.apps.inputmethod.libs.hmm;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/** Reads and changes the words of the mutable dictionary enrolled under a name. */
public class MutableDictionaryAccessorInterface {

  /** A dictionary entry: a phrase, the words it is made of and how often it was used. */
  public static class Entry {
    public final String[] tokens;
    public final int[] languageIds;
    public final String value;
    public int count;
    public final boolean isNormalizedToken;
    public final boolean isModified;
    public final int category;

    public Entry(String[] tokens, int[] languageIds, String value, int count,
        boolean isNormalizedToken, boolean isModified, int category) {
      this.tokens = tokens;
      this.languageIds = languageIds;
      this.value = value;
      this.count = count;
      this.isNormalizedToken = isNormalizedToken;
      this.isModified = isModified;
      this.category = category;
    }
  }

  private final DataManager dataManager;
  private final String dictionaryName;

  MutableDictionaryAccessorInterface(DataManager dataManager, String dictionaryName) {
    this.dataManager = dataManager;
    this.dictionaryName = dictionaryName;
  }

  private WordDictionary dictionary() {
    Object data = dataManager.data.get(dictionaryName);
    return data instanceof WordDictionary ? (WordDictionary) data : null;
  }

  /** Adds {@code delta} to the count of the phrase, adding it if it is new. */
  public boolean addCount(String[] tokens, int[] languageIds, CharSequence text, int delta,
      boolean isFullMatch) {
    WordDictionary dictionary = dictionary();
    if (dictionary == null || text.length() == 0) {
      return false;
    }
    int index = dictionary.indexOf(text.toString());
    if (index >= 0) {
      dictionary.entries.get(index).count += delta;
    } else {
      dictionary.add(new Entry(tokens, languageIds, text.toString(), delta, isFullMatch, true, 0),
          new String[] {text.toString()});
    }
    return true;
  }

  /** Takes {@code delta} from the count of the phrase, removing it at zero. */
  public boolean decreaseCount(String[] tokens, int[] languageIds, CharSequence text, int delta) {
    WordDictionary dictionary = dictionary();
    int index = dictionary == null ? -1 : dictionary.indexOf(text.toString());
    if (index < 0) {
      return false;
    }
    if ((dictionary.entries.get(index).count -= delta) <= 0) {
      dictionary.remove(index);
    }
    return true;
  }

  public boolean remove(String value) {
    WordDictionary dictionary = dictionary();
    int index = dictionary == null ? -1 : dictionary.indexOf(value);
    if (index >= 0) {
      dictionary.remove(index);
    }
    return index >= 0;
  }

  /** Sets the phrase's entry, replacing the one it had. */
  public boolean insertOrUpdate(String[] tokens, int[] languageIds, String value, int count,
      boolean isModified, boolean isNormalizedToken) {
    WordDictionary dictionary = dictionary();
    if (dictionary == null) {
      return false;
    }
    remove(value);
    dictionary.add(new Entry(tokens, languageIds, value, count, isNormalizedToken, isModified, 0),
        WordDictionary.keys(value, tokens));
    return true;
  }

  public Entry[] exportAllEntries() {
    WordDictionary dictionary = dictionary();
    return dictionary == null ? null : dictionary.entries.toArray(new Entry[0]);
  }

  /** Writes the dictionary to the file at {@code path}. */
  public boolean persist(String path) {
    WordDictionary dictionary = dictionary();
    if (dictionary == null) {
      return false;
    }
    try (Writer out = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8)) {
      dictionary.write(out);
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  /** Nothing to release: the accessor holds only the dictionary's name. */
  public void close() {
  }
}
