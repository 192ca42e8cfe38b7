/*
 * Wraps one mutable dictionary type of the factory. At first it reads and writes the live
 * dictionary. newEmptyDictionary or duplicateDictionary switches it to a separate working file.
 * Edits then go to that copy, and persist writes the copy over the dictionary's real file and
 * notifies the factory. Callers must start a working copy before persisting if they want the
 * changes kept away from the live dictionary until then.
 */
package com.google.android.apps.inputmethod.libs.hmm;

import android.content.Context;

import com.google.android.apps.inputmethod.libs.hmm.AbstractHmmEngineFactory.MutableDictionaryType;
import com.google.android.apps.inputmethod.libs.hmm.MutableDictionaryAccessorInterface.Entry;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Edits a working copy of one of the factory's mutable dictionaries; {@link #persist} writes the
 * copy to the dictionary's file and has the engines take it.
 */
public class DictionaryAccessor {
  private final Context context;
  private final AbstractHmmEngineFactory factory;
  private final MutableDictionaryType type;
  private final String workingName;
  private MutableDictionaryAccessorInterface accessor;

  public DictionaryAccessor(Context context, AbstractHmmEngineFactory factory,
      MutableDictionaryType type) {
    this.context = context;
    this.factory = factory;
    this.type = type;
    // The working file sits next to the dictionary's file under the same name plus ".working".
    this.workingName = factory.getMutableDictionaryFileName(type) + ".working";
    // Until a working copy is started, reads and changes go to the dictionary itself.
    this.accessor = factory.createMutableDictionaryAccessor(type);
  }

  /** Starts an empty working copy. */
  public boolean newEmptyDictionary() {
    // Fails if the type has no file, or if an empty working dictionary cannot be enrolled.
    if (factory.getMutableDictionaryFileName(type) == null
        || !factory.getDataManager().enrollEmptyMutableDictionary(workingName, 0, 0)) {
      return false;
    }
    // From here on, every call reads and writes the working copy. The accessor id is chosen by the
    // type's ordinal.
    accessor = factory.createMutableDictionaryAccessor(
        factory.getMutableDictionaryAccessorIds()[type.ordinal()], workingName);
    return true;
  }

  /** Starts a working copy holding the dictionary's entries. */
  public boolean duplicateDictionary() {
    MutableDictionaryAccessorInterface dictionary = factory.createMutableDictionaryAccessor(type);
    // The entries are exported from the live dictionary first. If the export fails, nothing is
    // enrolled and the accessor is left unchanged.
    Entry[] entries = dictionary == null ? null : dictionary.exportAllEntries();
    if (entries == null || !newEmptyDictionary()) {
      return false;
    }
    // The copied entries go in one at a time through insertOrUpdate, each keeping its own count
    // and flags.
    insertNewEntries(entries);
    return true;
  }

  public Entry[] getAllEntries() {
    return accessor.exportAllEntries();
  }

  public int getDictionarySize() {
    // Exports every entry just to count them.
    return accessor.exportAllEntries().length;
  }

  public boolean insertOrUpdate(Entry entry) {
    return accessor.insertOrUpdate(entry.tokens, entry.languageIds, entry.value, entry.count,
        entry.isModified, entry.isNormalizedToken);
  }

  /** Sets a one-word entry. */
  public boolean insertOrUpdate(String word, int count, boolean isModified) {
    // Stores the word as one token with language id 0, uses the word itself as the value, and
    // marks the token as normalized.
    return accessor.insertOrUpdate(new String[] {word}, new int[] {0}, word, count, isModified,
        true);
  }

  public void insertNewEntries(Entry[] entries) {
    for (Entry entry : entries) {
      insertOrUpdate(entry);
    }
  }

  public boolean remove(Entry entry) {
    // Removes by the entry's value only; the tokens and counts are ignored.
    return accessor.remove(entry.value);
  }

  /** Keeps the {@code maxSize} most used entries. */
  public void compact(int maxSize) {
    Entry[] entries = accessor.exportAllEntries();
    if (entries.length > maxSize) {
      // Sorts by count, highest first. Arrays.sort is stable, so equal counts keep their export
      // order.
      Arrays.sort(entries, new Comparator<Entry>() {
        @Override
        public int compare(Entry a, Entry b) {
          return b.count - a.count;
        }
      });
      // Removes everything past maxSize. With maxSize 2 and counts 5, 9 and 1, only the entry with
      // count 1 is removed.
      for (int i = maxSize; i < entries.length; i++) {
        accessor.remove(entries[i].value);
      }
    }
  }

  /** Writes the working copy to the dictionary's file and re-enrolls the dictionary from it. */
  public boolean persist() {
    // Writes to the dictionary's own file in the app's files directory, not to the working file's
    // name.
    if (!accessor.persist(
        context.getFileStreamPath(factory.getMutableDictionaryFileName(type)).getPath())) {
      return false;
    }
    // The factory is notified only after a successful write.
    factory.notifyMutableDictionaryDataChanged(type);
    return true;
  }

  public void close() {
    accessor.close();
  }
}
