/*
 * Talks to one sync server URL, for the user-dictionary component only. download, upload and clear
 * each build a method request stamped with the protocol version, the account's sign-in token and
 * the Android client, then hand it to call. call wraps the request with the CSRPC method name,
 * posts it, parses the answer and checks the CSRPC error code and then the method's own error
 * field, so each public method sees only a successful response. A word travels as a key of
 * space-joined tokens plus the phrase, with its usage count as the value.
 */
package com.google.android.apps.inputmethod.libs.hmm.sync;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.apps.inputmethod.libs.framework.dataservice.userdict.ISyncEngine;
import com.google.android.apps.inputmethod.libs.hmm.sync.MessageTypes.IAUTH;
import com.google.android.apps.inputmethod.libs.hmm.sync.MessageTypes.IComponent;
import com.google.android.apps.inputmethod.libs.hmm.sync.MessageTypes.ISyncError;
import com.google.android.apps.inputmethod.libs.hmm.sync.MessageTypes.ISyncItem;
import com.google.android.apps.inputmethod.libs.hmm.sync.MessageTypes.IUserDictionaryKey;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import unnamed.AuthTokenFetcher;
import unnamed.DownloadResult;
import unnamed.HmmEngineFactoryProvider;
import unnamed.MessageType;
import unnamed.ProtoMerger;
import unnamed.ProtoMessage;
import unnamed.SyncException;
import unnamed.SyncServerException;
import unnamed.UserDictEntryProto;

/**
 * Syncs the user dictionary with the sync server by the CSRPC protocol of {@link MessageTypes}:
 * each call is an HTTP POST of an envelope holding the CSRPC request (1) and the method's
 * request (2); the answer holds the CSRPC response (1) and the method's response (2).
 */
public class UserDictSyncEngine implements ISyncEngine {
  /**
   * Sent as the version field of every download, upload and clear request.
   */
  private static final int VERSION = 1;
  /**
   * Thirty seconds, used for both the connect and the read timeout of each call.
   */
  private static final int TIMEOUT_MILLIS = 30000;

  private final Context context;
  /**
   * The URL that every CSRPC call is posted to.
   */
  private final String server;

  public UserDictSyncEngine(Context context, String server) {
    this.context = context;
    this.server = server;
  }

  @Override
  public DownloadResult download(String account, long lastRequestTime, int numberWanted)
      throws SyncServerException, SyncException, IOException {
    // FIRST_REQUEST is true only when lastRequestTime is 0, as for an account that never synced;
    // LIMIT_COUNT caps how many items come back.
    ProtoMessage request = new ProtoMessage(MessageTypes.TYPE_DOWNLOAD_REQUEST)
        .add(MessageTypes.IDownloadRequest.VERSION, VERSION)
        .add(MessageTypes.IDownloadRequest.AUTH, auth(account))
        .add(MessageTypes.IDownloadRequest.LAST_DOWNLOAD_TIMESTAMP, lastRequestTime)
        .add(MessageTypes.IDownloadRequest.FIRST_REQUEST, lastRequestTime == 0)
        .add(MessageTypes.IDownloadRequest.COMPONENTS, IComponent.USER_DICTIONARY)
        .add(MessageTypes.IDownloadRequest.LIMIT_COUNT, numberWanted)
        .add(MessageTypes.IDownloadRequest.CLIENT, MessageTypes.IClient.ANDROID);
    // The error field is passed so that call can check the download response's own error after the
    // CSRPC check passes.
    ProtoMessage response = call(MessageTypes.ICSRPCName.DOWNLOAD, request,
        MessageTypes.IDownloadResponse.ERROR);
    int count = response.getCount(MessageTypes.IDownloadResponse.ITEMS);
    UserDictEntryProto[] entries = new UserDictEntryProto[count];
    for (int i = 0; i < count; i++) {
      ProtoMessage item = response.getMessage(MessageTypes.IDownloadResponse.ITEMS, i);
      // Each item nests its key and value one level deep, and the first occurrence (index 0) of
      // each level is read.
      ProtoMessage key = item.getMessage(ISyncItem.KEY, 0)
          .getMessage(MessageTypes.ISyncKey.UserDictionaryKey, 0);
      ProtoMessage value = item.getMessage(ISyncItem.VALUE, 0)
          .getMessage(MessageTypes.ISyncValue.UserDictionaryValue, 0);
      // Undoes upload's TextUtils.join: a key of "a b" gives the tokens ["a", "b"], and an empty
      // key gives one empty token.
      String[] tokens = key.getString(IUserDictionaryKey.PINYIN).split(" ");
      // The protocol carries no language ids: the words are the Hinglish engine's user words.
      int[] languages = new int[tokens.length];
      Arrays.fill(languages, HmmEngineFactoryProvider.HINGLISH_LANGUAGE);
      entries[i] = new UserDictEntryProto(tokens, languages,
          key.getString(IUserDictionaryKey.PHRASE),
          (int) value.getLong(MessageTypes.IUserDictionaryValue.COUNT, 0));
    }
    // When the response carries no timestamp, the old lastRequestTime is returned, so the next
    // download starts from the same point.
    return new DownloadResult(entries,
        response.getLong(MessageTypes.IDownloadResponse.DOWNLOAD_TIMESTAMP, lastRequestTime));
  }

  @Override
  public void upload(String account, UserDictEntryProto[] entries, int start, int count)
      throws SyncServerException, SyncException, IOException {
    ProtoMessage request = new ProtoMessage(MessageTypes.TYPE_UPLOAD_REQUEST)
        .add(MessageTypes.IUploadRequest.VERSION, VERSION)
        .add(MessageTypes.IUploadRequest.AUTH, auth(account));
    // Sends entries[start] up to entries[start + count - 1]; for example, start 2 and count 3 send
    // indices 2, 3 and 4, and a count of 0 sends a request with no items.
    for (int i = start; i < start + count; i++) {
      UserDictEntryProto entry = entries[i];
      ProtoMessage key = new ProtoMessage(MessageTypes.TYPE_SYNC_KEY).add(
          MessageTypes.ISyncKey.UserDictionaryKey,
          new ProtoMessage(MessageTypes.TYPE_USER_DICTIONARY_KEY)
              .add(IUserDictionaryKey.PINYIN, TextUtils.join(" ", entry.tokens))
              .add(IUserDictionaryKey.PHRASE, entry.phrase));
      ProtoMessage value = new ProtoMessage(MessageTypes.TYPE_SYNC_VALUE).add(
          MessageTypes.ISyncValue.UserDictionaryValue,
          new ProtoMessage(MessageTypes.TYPE_USER_DICTIONARY_VALUE)
              .add(MessageTypes.IUserDictionaryValue.COUNT, entry.count));
      request.add(MessageTypes.IUploadRequest.ITEMS, new ProtoMessage(MessageTypes.TYPE_SYNC_ITEM)
          .add(ISyncItem.COMPONENT, IComponent.USER_DICTIONARY)
          .add(ISyncItem.KEY, key)
          .add(ISyncItem.VALUE, value)
          .add(ISyncItem.MODIFIED_TIMESTAMP, System.currentTimeMillis()));
    }
    request.add(MessageTypes.IUploadRequest.CLIENT, MessageTypes.IClient.ANDROID);
    // Only the error fields of the upload response are checked; the rest of it is dropped.
    call(MessageTypes.ICSRPCName.UPLOAD, request,
        MessageTypes.IUploadResponse.ERROR);
  }

  @Override
  public void clear(String account) throws SyncServerException, SyncException, IOException {
    ProtoMessage request = new ProtoMessage(MessageTypes.TYPE_CLEAR_REQUEST)
        .add(MessageTypes.IClearRequest.VERSION, VERSION)
        .add(MessageTypes.IClearRequest.AUTH, auth(account))
        .add(MessageTypes.IClearRequest.COMPONENTS, IComponent.USER_DICTIONARY)
        .add(MessageTypes.IClearRequest.CLIENT, MessageTypes.IClient.ANDROID);
    // Asks the server to clear the user-dictionary component only.
    call(MessageTypes.ICSRPCName.CLEAR, request,
        MessageTypes.IClearResponse.ERROR);
  }

  /** The account's sign-in token, as the AUTH message. */
  private ProtoMessage auth(String account) throws SyncException {
    // The token is fetched anew for each request; a null token ends the call with SyncException
    // before any network access.
    String token = AuthTokenFetcher.fetchAuthToken(context, account);
    if (token == null) {
      throw new SyncException("no sign-in token for the account");
    }
    return new ProtoMessage(MessageTypes.TYPE_AUTH).add(IAUTH.GAIA,
        new ProtoMessage(MessageTypes.TYPE_GAIA).add(MessageTypes.IGAIA.AUTH_TOKEN, token));
  }

  /** Posts the CSRPC call {@code method}; returns its response unless either reports an error. */
  private ProtoMessage call(String method, ProtoMessage request, int errorField)
      throws SyncServerException, SyncException, IOException {
    // Field 1 of the envelope names the CSRPC method and field 2 carries the method's request; the
    // reply is read back by the same field numbers.
    ProtoMessage envelope = new ProtoMessage(new MessageType())
        .add(1, new ProtoMessage(MessageTypes.TYPE_CSRPC_REQUEST)
            .add(MessageTypes.ICSRPCRequest.NAME, method))
        .add(2, request);
    HttpURLConnection connection = (HttpURLConnection) new URL(server).openConnection();
    ByteArrayOutputStream answer = new ByteArrayOutputStream();
    try {
      connection.setConnectTimeout(TIMEOUT_MILLIS);
      connection.setReadTimeout(TIMEOUT_MILLIS);
      // Enabling output makes HttpURLConnection send the request as a POST.
      connection.setDoOutput(true);
      // The output stream is closed before the input is read, which completes the request body.
      try (OutputStream out = connection.getOutputStream()) {
        out.write(ProtoMerger.toByteArray(envelope));
      }
      // HttpURLConnection throws an IOException here for HTTP error statuses, so these reach the
      // caller as IOException rather than as SyncException.
      try (InputStream in = connection.getInputStream()) {
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
          answer.write(buffer, 0, n);
        }
      }
    } finally {
      // Disconnects in finally, so the connection is released even when writing or reading throws.
      connection.disconnect();
    }
    ProtoMessage reply = new ProtoMessage(new MessageType());
    reply.parseFrom(answer.toByteArray());
    // A reply missing either part fails here, and a missing CSRPC error code reads as 0 before it
    // is compared with CSRPC_OK.
    if (reply.getCount(1) == 0 || reply.getCount(2) == 0 || reply.getMessage(1, 0).getLong(
        MessageTypes.ICSRPCResponse.ERROR_CODE, 0) != MessageTypes.ICSRPCErrorCode.CSRPC_OK) {
      throw new SyncException("CSRPC call " + method + " failed");
    }
    ProtoMessage response = reply.getMessage(2, 0);
    // A missing error field reads as SYNC_OK, and SYNC_OK_MORE_DATA is accepted too, so a response
    // that holds only part of the data still returns normally.
    int error = (int) response.getLong(errorField, ISyncError.SYNC_OK);
    if (error != ISyncError.SYNC_OK && error != ISyncError.SYNC_OK_MORE_DATA) {
      throw new SyncServerException(error);
    }
    return response;
  }
}
