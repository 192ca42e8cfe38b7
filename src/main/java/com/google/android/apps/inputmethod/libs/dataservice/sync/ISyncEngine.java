/*
 * Declares the operations a user-dictionary sync backend must provide: download and upload for a
 * single key or a batch keyed by string, and clearing one language. Each method can fail with I/O,
 * sync or auth exceptions, which callers must handle.
 */
package com.google.android.apps.inputmethod.libs.dataservice.sync;

import com.google.i18n.input.server.proto.nano.User$UserDictEntryProto;

import java.io.IOException;
import java.util.Map;

import unnamed.AuthException;
import unnamed.SyncException;

public interface ISyncEngine {
    // A structure to pack together the dictionary data.
    class DownloadResult {
        /**
         * The downloaded entries, together with the timestamp and version values returned
         * alongside them.
         */
        public User$UserDictEntryProto[] entries;
        public long timestamp;
        public long version;
    }

    Map<String, DownloadResult> batchDownload(Map<String, Long> requestMap, int maxEntries)
            throws IOException, SyncException, AuthException;

    void batchUpload(Map<String, User$UserDictEntryProto[]> dictMap)
            throws IOException, SyncException, AuthException;

    void clear(String language)
            throws IOException, SyncException, AuthException;

    DownloadResult download(String language, long clientTimestamp, int maxEntries)
            throws IOException, SyncException, AuthException;

    void upload(
            String language,
            User$UserDictEntryProto[] entries,
            int uploadItems,
            int preferredEntries)
                    throws IOException, SyncException, AuthException;
}
