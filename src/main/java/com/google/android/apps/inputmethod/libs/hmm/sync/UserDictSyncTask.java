/*
 * Runs one sync on a background task. It works on a duplicate of the dictionary, uploads every
 * local entry the filter accepts, downloads the entries changed since the stored last-sync time,
 * inserts or updates them, persists the result and only then stores the new time. Any failure
 * yields false, and the dictionary is closed on every path.
 */
package com.google.android.apps.inputmethod.libs.hmm.sync;

import android.content.Context;

import com.google.android.apps.inputmethod.libs.framework.R;
import com.google.android.apps.inputmethod.libs.framework.dataservice.userdict.ISyncEngine;
import com.google.android.apps.inputmethod.libs.hmm.DictionaryAccessor;
import com.google.android.apps.inputmethod.libs.hmm.MutableDictionaryAccessorInterface.Entry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.DownloadResult;
import unnamed.ExperimentConfig;
import unnamed.SyncException;
import unnamed.SyncServerException;
import unnamed.SyncTask;
import unnamed.UserDictEntryProto;

/**
 * Uploads the user dictionary's entries the filter accepts to the sync server, then adds the
 * entries downloaded since the last sync to the user dictionary.
 */
public class UserDictSyncTask extends SyncTask {
  /** Selects the entries that are synced. */
  public interface UserDictEntryProtoFilter {
    boolean accept(UserDictEntryProto proto);
  }

  /**
   * Caps the number of entries asked for in the single download request.
   */
  private static final int MAX_DOWNLOAD_ENTRIES = 10000;

  private final Context context;
  private final ISyncEngine engine;
  private final String account;
  private final DictionaryAccessor dictionary;
  private final UserDictEntryProtoFilter filter;

  public UserDictSyncTask(Context context, ISyncEngine engine, String account,
      DictionaryAccessor dictionary, UserDictEntryProtoFilter filter) {
    this.context = context;
    this.engine = engine;
    this.account = account;
    this.dictionary = dictionary;
    this.filter = filter;
  }

  @Override
  protected Boolean doInBackground(Void... ignored) {
    ExperimentConfig preferences = ExperimentConfig.getInstance(context);
    try {
      // The sync needs the duplicate first; when duplicateDictionary fails the task returns false,
      // and the dictionary is still closed in finally.
      if (!dictionary.duplicateDictionary()) {
        return false;
      }
      List<UserDictEntryProto> local = new ArrayList<>();
      Map<String, Entry> entries = new HashMap<>();
      for (Entry entry : dictionary.getAllEntries()) {
        // Keyed by word text; when two local entries share a text, the later one wins.
        entries.put(entry.value, entry);
        UserDictEntryProto proto =
            new UserDictEntryProto(entry.tokens, entry.languageIds, entry.value, entry.count);
        if (filter.accept(proto)) {
          local.add(proto);
        }
      }
      // Upload runs before download; if it throws, the download never runs and the catch returns
      // false.
      engine.upload(account, local.toArray(new UserDictEntryProto[0]), 0, local.size());
      DownloadResult result = engine.download(account,
          preferences.getLong(R.string.pref_key_user_dict_last_sync, 0), MAX_DOWNLOAD_ENTRIES);
      for (UserDictEntryProto proto : result.entries) {
        // A word this device has keeps its tokens' languages, which the server doesn't keep.
        Entry entry = entries.get(proto.phrase);
        // When the device doesn't have the word, the downloaded entry's own values array is used
        // as the language ids.
        dictionary.insertOrUpdate(new Entry(proto.tokens,
            entry != null ? entry.languageIds : proto.values, proto.phrase, proto.count, true,
            false, 0));
      }
      // The last-sync time is stored only after persist succeeds, so a run that fails to persist
      // repeats the same download next time.
      if (!dictionary.persist()) {
        return false;
      }
      preferences.setLong(R.string.pref_key_user_dict_last_sync, result.timestamp);
      return true;
    } catch (SyncServerException | SyncException | IOException e) {
      return false;
    } finally {
      dictionary.close();
    }
  }
}
