/*
 * Declares the wire schemas for the sync and dictionary-update messages as shared static
 * MessageType instances, plus nested interfaces holding their field numbers and enumerated values.
 * The instances are created empty by the field initializers, and the static block then registers
 * each field with a type code, a field number taken from the matching interface, and a default
 * value or nested MessageType. All of this runs during class initialization, so every schema is
 * complete before any other code can reach these constants. Code that reads or writes messages,
 * such as NewWordsUpdateTask parsing delta packages, must use the same interface constants.
 */
package com.google.android.apps.inputmethod.libs.hmm.sync;

import unnamed.MessageType;
import unnamed.ProtoMessage;

public class MessageTypes {
  /**
   * Request and response wrappers for the CSRPC layer; the method names to call are the strings in
   * ICSRPCName.
   */
  public static final MessageType TYPE_CSRPC_REQUEST = new MessageType();
  public static final MessageType TYPE_CSRPC_RESPONSE = new MessageType();

  /**
   * Credential types; TYPE_AUTH nests the other three, one per IAUTH field.
   */
  public static final MessageType TYPE_GAIA = new MessageType();
  public static final MessageType TYPE_GUID = new MessageType();
  public static final MessageType TYPE_OAuth2 = new MessageType();
  public static final MessageType TYPE_AUTH = new MessageType();

  /**
   * TYPE_SYNC_KEY and TYPE_SYNC_VALUE each wrap the user dictionary key or value type under the
   * matching ISyncKey or ISyncValue field number.
   */
  public static final MessageType TYPE_USER_DICTIONARY_KEY = new MessageType();
  public static final MessageType TYPE_USER_DICTIONARY_VALUE = new MessageType();
  public static final MessageType TYPE_SYNC_KEY = new MessageType();
  public static final MessageType TYPE_SYNC_VALUE = new MessageType();
  public static final MessageType TYPE_SYNC_ITEM = new MessageType();

  public static final MessageType TYPE_CLEAR_REQUEST = new MessageType();
  public static final MessageType TYPE_CLEAR_RESPONSE = new MessageType();

  public static final MessageType TYPE_UPLOAD_REQUEST = new MessageType();
  public static final MessageType TYPE_UPLOAD_RESPONSE = new MessageType();

  public static final MessageType TYPE_DOWNLOAD_REQUEST = new MessageType();
  public static final MessageType TYPE_DOWNLOAD_RESPONSE = new MessageType();

  public static final MessageType TYPE_PHRASE = new MessageType();
  public static final MessageType TYPE_DICTIONARY = new MessageType();
  public static final MessageType TYPE_PHRASE_ITEM = new MessageType();

  /**
   * Schema that NewWordsUpdateTask parses each downloaded zip entry into; its repeated phrase
   * items use TYPE_PHRASE_ITEM.
   */
  public static final MessageType TYPE_SYSDICT_DELTA_PACKAGE = new MessageType();

  // addField arguments: field type code, field number, default value or nested message type.
  static {
    // Field initializers run in textual order before this block, so every instance passed as a
    // nested type below already exists when its parent's fields are added.
    TYPE_CSRPC_REQUEST.addField(292, ICSRPCRequest.NAME, null);

    // ERROR_CODE defaults to 0, which equals ICSRPCErrorCode.CSRPC_OK.
    TYPE_CSRPC_RESPONSE.addField(286, ICSRPCResponse.ERROR_CODE, 0)
        .addField(548, ICSRPCResponse.ERROR_TEXT, null);

    TYPE_GAIA.addField(292, IGAIA.AUTH_TOKEN, null)
        .addField(292, IGAIA.MID, null);

    TYPE_GUID.addField(292, IGUID.GUID, null);

    TYPE_OAuth2.addField(292, IOAuth2.ACCESS_TOKEN, null)
        .addField(292, IOAuth2.MID, null);

    // Each auth field takes a nested MessageType as its third argument rather than a default
    // value.
    TYPE_AUTH.addField(539, IAUTH.GAIA, TYPE_GAIA)
        .addField(539, IAUTH.GUID, TYPE_GUID)
        .addField(539, IAUTH.OAuth2, TYPE_OAuth2);

    TYPE_USER_DICTIONARY_KEY.addField(292, IUserDictionaryKey.PINYIN, null)
        .addField(292, IUserDictionaryKey.PHRASE, null);

    TYPE_USER_DICTIONARY_VALUE.addField(277, IUserDictionaryValue.COUNT, null);

    TYPE_SYNC_KEY.addField(539, ISyncKey.UserDictionaryKey,
        TYPE_USER_DICTIONARY_KEY);

    TYPE_SYNC_VALUE.addField(539, ISyncValue.UserDictionaryValue,
        TYPE_USER_DICTIONARY_VALUE);

    // DELETED defaults to ProtoMessage.DEFAULT, the same default used for FIRST_REQUEST in the
    // download request.
    TYPE_SYNC_ITEM.addField(285, ISyncItem.COMPONENT, null)
        .addField(283, ISyncItem.KEY, null)
        .addField(283, ISyncItem.VALUE, null)
        .addField(536, ISyncItem.DELETED, ProtoMessage.DEFAULT)
        .addField(532, ISyncItem.MODIFIED_TIMESTAMP, null)
        .addField(548, ISyncItem.MID, null);

    // Clear, upload and download requests all default CLIENT to IClient.ANDROID, which is 1.
    TYPE_CLEAR_REQUEST.addField(277, IClearRequest.VERSION, null)
        .addField(283, IClearRequest.AUTH, TYPE_AUTH)
        .addField(1053, IClearRequest.COMPONENTS, null)
        .addField(541, IClearRequest.CLIENT, IClient.ANDROID);

    TYPE_CLEAR_RESPONSE.addField(286, IClearResponse.ERROR, null);

    TYPE_UPLOAD_REQUEST.addField(277, IUploadRequest.VERSION, null)
        .addField(283, IUploadRequest.AUTH, TYPE_AUTH)
        .addField(1049, IUploadRequest.ITEMS, TYPE_SYNC_ITEM)
        .addField(532, IUploadRequest.LAST_DOWNLOAD_TIMESTAMP, null)
        .addField(541, IUploadRequest.CLIENT, IClient.ANDROID);

    TYPE_UPLOAD_RESPONSE.addField(286, IUploadResponse.ERROR, null);

    TYPE_DOWNLOAD_REQUEST.addField(277, IDownloadRequest.VERSION, null)
        .addField(283, IDownloadRequest.AUTH, TYPE_AUTH)
        .addField(276, IDownloadRequest.LAST_DOWNLOAD_TIMESTAMP, null)
        .addField(536, IDownloadRequest.FIRST_REQUEST, ProtoMessage.DEFAULT)
        .addField(1053, IDownloadRequest.COMPONENTS, null)
        .addField(541, IDownloadRequest.LIMIT_COUNT, null)
        .addField(541, IDownloadRequest.CAPACITY, null)
        .addField(541, IDownloadRequest.CLIENT, IClient.ANDROID);

    // Unlike the CSRPC error code, ERROR here defaults to ISyncError.SYNC_OK, which is 1 rather
    // than 0.
    TYPE_DOWNLOAD_RESPONSE.addField(286,
        IDownloadResponse.ERROR, ISyncError.SYNC_OK)
        .addField(532, IDownloadResponse.DOWNLOAD_TIMESTAMP, null)
        .addField(1051, IDownloadResponse.ITEMS, TYPE_SYNC_ITEM);

    TYPE_PHRASE.addField(292, IPhrase.PINYIN, null)
        .addField(292, IPhrase.PHRASE, null)
        .addField(276, IPhrase.TIMESTAMP, null)
        .addField(276, IPhrase.FREQUENCY, null);

    TYPE_DICTIONARY.addField(1051, IDictionary.PHRASES, TYPE_PHRASE);

    // TYPE_PHRASE_ITEM is passed as the nested type here, and its own fields are registered
    // further down in this same block, still within class initialization.
    TYPE_SYSDICT_DELTA_PACKAGE.addField(285, SysdictDeltaPackage.MAJOR_VERSION,
        null)
        .addField(285, SysdictDeltaPackage.MINOR_VERSION, null)
        .addField(1051, SysdictDeltaPackage.PHRASE_ITEM,
        TYPE_PHRASE_ITEM)
        .addField(536, SysdictDeltaPackage.SHOW_NOTIFICATION, null)
        .addField(1060, SysdictDeltaPackage.HOT_WORD, null);

    TYPE_PHRASE_ITEM.addField(292, PhraseItem.PHRASE, null)
        .addField(292, PhraseItem.PINYIN, null)
        .addField(285, PhraseItem.UNIGRAM_INDEX, null)
        .addField(285, PhraseItem.COUNT, null)
        .addField(280, PhraseItem.IS_GBK, null);
  }

  public static interface ICSRPCName {
    String DOWNLOAD = "Download";
    String UPLOAD = "Upload";
    String CLEAR = "Clear";
  }

  public static interface ICSRPCRequest {
    int NAME = 1;
  }

  /**
   * CSRPC_OK is 0, matching the ERROR_CODE default in TYPE_CSRPC_RESPONSE.
   */
  public static interface ICSRPCErrorCode {
    int CSRPC_OK = 0;
    int CSRPC_ERROR_PARSE = 1;
    int CSRPC_ERROR_METHOD_NOT_FOUND = 2;
    int CSRPC_ERROR_TIMEOUT = 3;
  }

  public static interface ICSRPCResponse {
    int ERROR_CODE = 1;
    int ERROR_TEXT = 2;
  }

  public static interface IGAIA {
    int AUTH_TOKEN = 1;
    int MID = 2;
  }

  public static interface IGUID {
    int GUID = 1;
  }

  public static interface IOAuth2 {
    int ACCESS_TOKEN = 1;
    int MID = 2;
  }

  public static interface IAUTH {
    int GAIA = 1;
    int GUID = 2;
    int OAuth2 = 3;
  }

  /**
   * Constants are declared out of numeric order; only the values matter: DELETED is 4,
   * MODIFIED_TIMESTAMP 5 and MID 6.
   */
  public static interface ISyncItem {
    int COMPONENT = 1;
    int KEY = 2;
    int VALUE = 3;
    int MID = 6;
    int MODIFIED_TIMESTAMP = 5;
    int DELETED = 4;
  }

  /**
   * Success codes are SYNC_OK (1) and SYNC_OK_MORE_DATA (5), so a value of 0 is not a success code
   * in this set.
   */
  public static interface ISyncError {
    int SYNC_OK = 1;
    int SYNC_VERSION_TOO_OLD = 2;
    int SYNC_INVALID_AUTH = 3;
    int SYNC_SERVER_ERROR = 4;
    int SYNC_OK_MORE_DATA = 5;
    int SYNC_ATTACK = 6;
  }

  public static interface IUserDictionaryKey {
    int PINYIN = 1;
    int PHRASE = 2;
  }

  public static interface IUserDictionaryValue {
    int COUNT = 1;
  }

  /**
   * Key and value numbers pair by kind, for example UserDictionaryKey 1 with UserDictionaryValue
   * 1; only the user dictionary pair is registered in the schemas above.
   */
  public static interface ISyncKey {
    int UserDictionaryKey = 1;
    int CustomPhraseKey = 2;
    int SettingKey = 3;
    int LanguageModelKey = 4;
  }

  public static interface ISyncValue {
    int UserDictionaryValue = 1;
    int CustomPhraseValue = 2;
    int SettingValue = 3;
    int LanguageModelValue = 4;
  }

  /**
   * Component numbers start at 0, while the matching ISyncKey and ISyncValue numbers start at 1,
   * so USER_DICTIONARY is 0 but UserDictionaryKey is 1.
   */
  public static interface IComponent {
    int USER_DICTIONARY = 0;
    int CUSTOM_PHRASE = 1;
    int SETTING = 2;
    int LANGUAGE_MODEL = 3;
  }

  public static interface IClient {
    int DESKTOP = 0;
    int ANDROID = 1;
  }

  public static interface IClearRequest {
    int VERSION = 1;
    int AUTH = 2;
    int COMPONENTS = 3;
    int CLIENT = 4;
  }

  public static interface IClearResponse {
    int ERROR = 1;
  }

  public static interface IUploadRequest {
    int VERSION = 1;
    int AUTH = 2;
    int ITEMS = 3;
    int LAST_DOWNLOAD_TIMESTAMP = 4;
    int CLIENT = 5;
  }

  public static interface IUploadResponse {
    int ERROR = 1;
  }

  /**
   * Numbers 4 and 6 are not used by any field of the download request.
   */
  public static interface IDownloadRequest {
    int VERSION = 1;
    int AUTH = 2;
    int LAST_DOWNLOAD_TIMESTAMP = 3;
    int FIRST_REQUEST = 5;
    int COMPONENTS = 7;
    int LIMIT_COUNT = 8;
    int CAPACITY = 9;
    int CLIENT = 10;
  }

  public static interface IDownloadResponse {
    int ERROR = 1;
    int DOWNLOAD_TIMESTAMP = 2;
    int ITEMS = 3;
  }

  public static interface IPhrase {
    int PINYIN = 1;
    int PHRASE = 2;
    int TIMESTAMP = 3;
    int FREQUENCY = 4;
  }

  public static interface IDictionary {
    int PHRASES = 1;
  }

  /**
   * PHRASE_ITEM is read by count and index, so one package carries many phrase items.
   */
  public static interface SysdictDeltaPackage {
    int MAJOR_VERSION = 1;
    int MINOR_VERSION = 2;
    int PHRASE_ITEM = 3;
    int SHOW_NOTIFICATION = 4;
    int HOT_WORD = 5;
  }

  /**
   * PHRASE is 1 and PINYIN 2 here, the reverse of IPhrase and IUserDictionaryKey, where PINYIN is
   * 1.
   */
  public static interface PhraseItem {
    int PHRASE = 1;
    int PINYIN = 2;
    int UNIGRAM_INDEX = 3;
    int COUNT = 4;
    int IS_GBK = 5;
  }
}
