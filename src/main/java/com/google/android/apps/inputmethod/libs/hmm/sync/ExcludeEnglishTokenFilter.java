package com.google.android.apps.inputmethod.libs.hmm.sync;

import unnamed.UserDictEntryProto;

/**
 * A filter which selects synchronize-able entries.
 * A null entry, or an entry having any value of 0, won't be selected.
 */
public class ExcludeEnglishTokenFilter implements UserDictSyncTask.UserDictEntryProtoFilter {

  /** A singleton instance. */
  public static final ExcludeEnglishTokenFilter INSTANCE
      = new ExcludeEnglishTokenFilter();

  private ExcludeEnglishTokenFilter() {}

  @Override
  public boolean accept(UserDictEntryProto proto) {
    // Null is rejected but an entry with no values is accepted; a single zero value rejects the
    // whole entry.
    if (proto == null) {
      return false;
    }
    if (proto.values == null || proto.values.length == 0) {
      return true;
    }
    for (int value : proto.values) {
      if (value == 0) {
        return false;
      }
    }
    return true;
  }
}
