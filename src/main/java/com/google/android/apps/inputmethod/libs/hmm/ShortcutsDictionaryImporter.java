package com.google.android.apps.inputmethod.libs.hmm;

import android.content.Context;

import com.google.android.apps.inputmethod.libs.framework.core.AbstractContentDataManager;
import com.google.android.apps.inputmethod.libs.hmm.AbstractHmmEngineFactory.MutableDictionaryType;
import com.google.android.apps.inputmethod.libs.hmm.MutableDictionaryAccessorInterface.Entry;

import unnamed.DictionaryRecord;

/**
 * A data handler to process shortcuts dictionary data
 */
public class ShortcutsDictionaryImporter implements AbstractContentDataManager.ContentDataHandler {

  public final Context mContext;
  public final AbstractHmmEngineFactory mEngineFactory;
  public final EntryGenerator mEntryGenerator;

  /**
   * Null when no import is in progress or the empty dictionary could not be created.
   */
  public DictionaryAccessor mDictionayAccessor;

  /**
   * Interface of the module to process word/pronunciation/property and return an entry to
   * insert into the mutable shortcuts dictionary.
   */
  public interface EntryGenerator {

    /**
     * Gets the entry to insert into the mutable shortcuts dictionary.
     *
     * @param language Language of the record
     * @param word Word of the record
     * @param pron Pronunciation of the record
     * @param freq Frequency of the record
     * @return Entry to insert into the mutable shortcuts dictionary
     */
    Entry getMutableDictionaryEntry(String language, String word, String pron, int freq);
  }

  public ShortcutsDictionaryImporter(
      Context context, AbstractHmmEngineFactory engineFactory, EntryGenerator entryGenerator) {
    mContext = context;
    mEngineFactory = engineFactory;
    mEntryGenerator = entryGenerator;
  }

  @Override
  public void beginProcess() {
    mDictionayAccessor = new DictionaryAccessor(mContext, mEngineFactory,
        MutableDictionaryType.SHORTCUTS_DICTIONARY);

    // Import starts from an empty dictionary, so existing shortcuts are replaced rather than
    // merged.
    if (!mDictionayAccessor.newEmptyDictionary()) {
      mDictionayAccessor = null;
    }
  }

  @Override
  public final void handleOneRecord(Object[] record) {
    // Records arriving without a ready dictionary are dropped.
    if (mDictionayAccessor == null) {
      // Not ready, ignore the record
    } else {
      String word = DictionaryRecord.getWord(record);
      String pron = DictionaryRecord.getPronunciation(record);
      int freq = DictionaryRecord.getFrequency(record);

      // Insert into the mutable shortcuts dictionary
      boolean insertSuccess = true;
      Entry entry = mEntryGenerator.getMutableDictionaryEntry(
          DictionaryRecord.getLanguage(record), word, pron, freq);
      // A null entry from the generator counts as a failed insert.
      if (entry == null) {
        insertSuccess = false;
      } else if (entry.tokens != null) {
        insertSuccess = mDictionayAccessor.insertOrUpdate(entry);
      } else {
        insertSuccess = mDictionayAccessor.insertOrUpdate(
            entry.value, entry.count, false);
      }
    }
  }

  @Override
  public void endProcess() {
    if (mDictionayAccessor != null) {
      // The accessor is closed and cleared whether or not persisting succeeds.
      boolean persistSuccess = mDictionayAccessor.persist();
      mDictionayAccessor.close();
      mDictionayAccessor = null;
      // Listeners are notified only when the new data was persisted.
      if (persistSuccess) {
        mEngineFactory.notifyMutableDictionaryDataChanged(
            MutableDictionaryType.SHORTCUTS_DICTIONARY);
      }
    }
  }

  @Override
  public void cancelProcess() {
    // Cancelling closes without persisting, so the imported records are discarded.
    if (mDictionayAccessor != null) {
      mDictionayAccessor.close();
      mDictionayAccessor = null;
    }
  }
}
