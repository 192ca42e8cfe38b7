package com.google.android.apps.inputmethod.libs.hmm;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.apps.inputmethod.libs.framework.core.AbstractContentDataManager;

import java.util.ArrayList;
import java.util.List;

import unnamed.DebugFlags;
import unnamed.ContactsRow;
import unnamed.Logger;

/**
 * Imports contact names and adds them into the contacts dictionary
 * to be inferred.
 */
public class BasicUserContactsDictionaryImporter implements AbstractContentDataManager.ContentDataHandler {

  /**
   * Added on top of the base frequency for starred contacts.
   */
  public static final int STARRED_CONTACT_BOOST_COUNT = 10;
  public final Context mContext;
  public final AbstractHmmEngineFactory mEngineFactory;
  public DictionaryAccessor mDictionayAccessor;
  public List<String> mValidWordList;

  /**
   * Construct the contact dictionary importer as the provided data handler.
   */
  public BasicUserContactsDictionaryImporter(final Context context,
      AbstractHmmEngineFactory engineFactory) {
    mContext = context;
    mEngineFactory = engineFactory;
  }

  /**
   * Initializes all the required resources; the accessor is dropped on failure.
   */
  @Override
  public void beginProcess() {
    mDictionayAccessor = new DictionaryAccessor(
        mContext, mEngineFactory, AbstractHmmEngineFactory.MutableDictionaryType.CONTACTS_DICTIONARY);

    // Always clear all the old entries.
    if (!mDictionayAccessor.newEmptyDictionary()) {
      mDictionayAccessor = null;
      return;
    }

    mValidWordList = new ArrayList<String>();
  }

  /**
   * Handles single record of the data, by splitting the contact name into
   * words, and adding them to the dictionary.
   */
  @Override
  public final void handleOneRecord(Object[] row) {
    handleOneRecord(ContactsRow.getName(row), ContactsRow.isStarred(row),
        ContactsRow.getFrequency(row));
  }

  private void handleOneRecord(String contact, boolean isStarred, int frequency) {
    if (mDictionayAccessor == null) {
      return;
    }

    if (TextUtils.isEmpty(contact)) {
      return;
    }

    // Adding one keeps every inserted word above zero; a starred contact with frequency 4 is
    // inserted with 15.
    frequency++;
    if (isStarred) {
      frequency += STARRED_CONTACT_BOOST_COUNT;
    }

    splitName(contact, mValidWordList);
    for (String validWord : mValidWordList) {
      if (!mDictionayAccessor.insertOrUpdate(validWord, frequency, false)) {
        if (DebugFlags.debugLogging) {
          Logger.error("ERROR: import contact for: %s", new Object[] { validWord });
        }
      }
    }

    // The list is reused for every record, so it must be emptied before the next name is split.
    mValidWordList.clear();
  }

  /**
   * Flushes the dictionary to the disk.
   */
  @Override
  public void endProcess() {
    if (mDictionayAccessor != null) {
      // Persist runs before close; the dictionary-changed notice is sent only if persisting
      // succeeded.
      boolean isSuccess = mDictionayAccessor.persist();
      mDictionayAccessor.close();
      mDictionayAccessor = null;
      mValidWordList = null;

      if (isSuccess) {
        mEngineFactory.notifyMutableDictionaryDataChanged(
            AbstractHmmEngineFactory.MutableDictionaryType.CONTACTS_DICTIONARY);
      }
    }
  }

  /**
   * Adds the whole name as one word; subclasses can split it differently.
   */
  protected void splitName(String name, List<String> nameParts) {
    nameParts.add(name);
  }

  /**
   * Cancels the process by closing the dictionary.
   */
  @Override
  public void cancelProcess() {
    if (mDictionayAccessor != null) {
      mDictionayAccessor.close();
      mDictionayAccessor = null;
      mValidWordList = null;
    }
  }
}
