package com.google.android.apps.inputmethod.libs.framework.dataservice.userdict;

import java.io.IOException;

import unnamed.DownloadResult;
import unnamed.SyncException;
import unnamed.SyncServerException;
import unnamed.UserDictEntryProto;

/**
 * An interface to the sync engine that can communicate with the server to
 * fetch, send, and clear the {@link UserDictEntryProto}s stored there.
 */
public interface ISyncEngine {
  /**
   * Contacts the server and downloads the user dictionary entries.
   *
   * @param account The account with which to authenticate.
   * @param lastRequestTime The time at which the most recent request for data was made.
   * @param numberWanted The number of dictionary entries that are being requested.
   * @return a {@link DownloadResult} of a user dictionary.
   */
  DownloadResult download(String account, long lastRequestTime, int numberWanted)
      throws SyncServerException, SyncException, IOException;


  /**
   * Sends a batch of the given user dictionary entries to the server.
   *
   * @param account The account with which to authenticate.
   * @param entries The array of dictionary entries to send to the server.
   */
  void upload(String account, UserDictEntryProto[] entries, int start, int count)
      throws SyncServerException, SyncException, IOException;

  /**
   * Instructs the server to delete all stored entries for the given {@code account}.
   *
   * @param account The account to use for authentication.
   */
  void clear(String account) throws SyncServerException, SyncException, IOException;
}
