/*
 * Updates the system dictionary with delta packages fetched from a server. A version query reports
 * the newest dictionary version and a base URL, and one download URL is built for each version
 * above the one stored in preferences. Each URL is a zip whose first entry is parsed as a delta
 * package; its phrase items become dictionary entries that are removed when their count is 0 and
 * inserted otherwise. The stored version under PREF_EXT_DICT_VERSION is read when building the
 * query and the URLs, and is advanced after every package applied, so a later run resumes after
 * the last success. The dictionary accessor is duplicated before any package is applied, then
 * persisted and closed once at the end.
 */
package com.google.android.apps.inputmethod.libs.hmm.sync;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.apps.inputmethod.libs.experiments.UrgentSignalsProcessor;
import com.google.android.apps.inputmethod.libs.framework.core.Task;
import com.google.android.apps.inputmethod.libs.hmm.DictionaryAccessor;
import com.google.android.apps.inputmethod.libs.hmm.MutableDictionaryAccessorInterface.Entry;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.ZipInputStream;

import unnamed.BitmapUtils;
import unnamed.DebugFlags;
import unnamed.ExperimentConfig;
import unnamed.Logger;
import unnamed.ParamJoiner;
import unnamed.ProtoMessage;
import unnamed.QueryUrl;

public class NewWordsUpdateTask extends Task<Void> {
  /**
   * Package file names are the base URL plus DICT_PREFIX, the server app version, a dot, the
   * dictionary version and DICT_SUFFIX.
   */
  public static final String DICT_PREFIX = "DeltaSysdict.";
  public static final String DICT_SUFFIX = ".zip";
  public static final int FAILED_UPDATE_NEW_WORDS = -1;
  public static final String PREF_EXT_DICT_VERSION = "ext_dict_version";
  /**
   * Used when no version is stored, so the first run asks for versions 126 and above.
   */
  public static final int DEFAULT_EXT_DICT_VERSION = 125;
  /**
   * Response lines are matched with contains on these keys and then split on a single space.
   */
  public static final String SERVER_VERSION_KEY = "version:";
  public static final String SERVER_URL_KEY = "url:";
  /**
   * In milliseconds; applied to both the connect and read timeouts of every connection.
   */
  public static final int TIMEOUT = 30000;
  public static final String UPDATE_VERSION = "pv=2.";
  public static final String USER_GUID = "userid=";
  public static final String UPDATE_CLIENT = "client=android";
  public static final String IME_VERSION = "imever=";
  public static final String ANDROID_VERSION = "androidver=";

  public static final String MANUFACTURER = "manufacturer=";
  public static final String DEVICE_MODEL = "devicemodel=";

  public final ExperimentConfig mPreferences;
  public final String mServerAddress;
  public final Context mContext;
  public final DictionaryAccessor mDictionaryAccessor;

  /**
   * With the stored version removed, the next update starts from DEFAULT_EXT_DICT_VERSION and
   * downloads every package after 125 again.
   */
  public static void forceUpdate(Context context) {
    ExperimentConfig pref = ExperimentConfig.getInstance(context);
    pref.remove(PREF_EXT_DICT_VERSION);
  }

  /**
   * Fields stay 0 and baseUrl stays null for any line the server omits or formats differently.
   */
  static class ServerVersion {
    public int appVersion = 0;
    public int dictVersion = 0;
    public String baseUrl;

    private ServerVersion() {}
  }

  public NewWordsUpdateTask(Context context, String serverAddress, DictionaryAccessor dictAccess) {
    mPreferences = ExperimentConfig.getInstance(context);
    mContext = context;
    mServerAddress = serverAddress;
    mDictionaryAccessor = dictAccess;
  }

  /**
   * Success means update did not return FAILED_UPDATE_NEW_WORDS and did not throw; a run with
   * nothing new to apply still counts as success.
   */
  @Override
  protected Boolean doInBackground(Void... params) {
    boolean ret = false;
    try {
      ret = (update() != FAILED_UPDATE_NEW_WORDS);
    } catch (Exception e) {
      Logger.log("Failed to update new dictionary:", e);
    }
    return ret;
  }

  /**
   * Returns -1 when the version check fails or gives no base URL, 0 when no newer version exists,
   * and otherwise the sum of item counts from applied packages.
   */
  private int update() {
    int totalInserted = 0;
    ServerVersion serverVersion = checkServerVersion();
    if (serverVersion == null || TextUtils.isEmpty(serverVersion.baseUrl)) {
      totalInserted = FAILED_UPDATE_NEW_WORDS;
    } else {
      ArrayList<String> urls = new ArrayList<String>();
      int currVersion = mPreferences.getInt(PREF_EXT_DICT_VERSION, DEFAULT_EXT_DICT_VERSION);
      // Example: stored version 125, server dictVersion 127 and appVersion 3 give base +
      // "DeltaSysdict.3.126.zip" and base + "DeltaSysdict.3.127.zip"; if dictVersion is not above
      // the stored version the list stays empty.
      for (int i = currVersion + 1; i <= serverVersion.dictVersion; i++) {
        String url = serverVersion.baseUrl + DICT_PREFIX + serverVersion.appVersion + "." + i +
            DICT_SUFFIX;
        urls.add(url);
      }
      if (urls.size() == 0) {
        totalInserted = 0;
      } else {
        totalInserted = updateAllVersions(urls);
        // A separate counter preference, keyed by resource id, accumulates the number of items
        // processed across runs.
        if (totalInserted > 0) {
          int pref = mPreferences.getInt(R.string.pref_key_ext_dict_app_version);
          pref += totalInserted;
          mPreferences.putInt(R.string.pref_key_ext_dict_app_version, pref, false);
        }
      }
    }
    return totalInserted;
  }

  /**
   * Returns null on any exception; otherwise returns a result that may still lack a base URL,
   * which update treats as failure.
   */
  private ServerVersion checkServerVersion() {
    ServerVersion result = new ServerVersion();

    HttpURLConnection urlConnection = null;
    try {
      int version = mPreferences.getInt(PREF_EXT_DICT_VERSION, DEFAULT_EXT_DICT_VERSION);
      String query = UPDATE_VERSION + version + ".0.0";

      ParamJoiner joiner =
          ParamJoiner.on("&").build();
      // Manufacturer and model are URI-encoded because device strings can hold spaces or other
      // characters not allowed in a query.
      Object[] params = new Object[] {
          UPDATE_CLIENT,
          ANDROID_VERSION + Build.VERSION.SDK_INT,
          IME_VERSION + getIMEVersion(),
          USER_GUID + BitmapUtils.getUserId(mContext),
          MANUFACTURER +  Uri.encode(Build.MANUFACTURER),
          DEVICE_MODEL + Uri.encode(Build.MODEL)
          };
      UrgentSignalsProcessor.process(params);
      String url = joiner.join(new QueryUrl(params, mServerAddress, query)).toString();
      URL sysdictversionurl = new URL(url);
      urlConnection = (HttpURLConnection) sysdictversionurl.openConnection();
      urlConnection.setConnectTimeout(TIMEOUT);
      urlConnection.setReadTimeout(TIMEOUT);

      InputStream in = new BufferedInputStream(urlConnection.getInputStream());
      BufferedReader r = new BufferedReader(new InputStreamReader(in));
      String line;
      while ((line = r.readLine()) != null) {
        String[] strings;
        if (line.contains(SERVER_VERSION_KEY)) {
          strings = line.split(" ");
          if (strings.length == 2) {
            String[] versions = strings[1].split("\\.");
            if (versions.length == 4) {
              result.appVersion = Integer.parseInt(versions[0]);
              result.dictVersion = Integer.parseInt(versions[1]);
              continue;
            }
          }
        } else if (line.contains(SERVER_URL_KEY)) {
          strings = line.split(" ");
          if (strings.length == 2) {
            result.baseUrl = strings[1].trim();
          }
        } else {
          continue;
        }
        break;
      }
      r.close();
      in.close();
    } catch (Exception e) {
      String msg = e.getMessage();
      Logger.log("Error in network " + msg);
      result = null;
    } finally {
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
    }

    return result;
  }

  /**
   * Packages are applied in list order and the loop stops at the first one that yields 0 or fewer
   * items, so later versions wait for a later run.
   */
  private int updateAllVersions(ArrayList<String> urls) {
    int inserted = 0;
    if (!mDictionaryAccessor.duplicateDictionary()) {
      mDictionaryAccessor.close();
      return inserted;
    }
    // Starts at stored version + 1, matching the first URL that update built, so each success
    // records exactly the version just applied: with 125 stored, a successful first package stores
    // 126.
    int appVersion = mPreferences.getInt(PREF_EXT_DICT_VERSION, DEFAULT_EXT_DICT_VERSION);
    appVersion++;
    for (String url : urls) {
      int result = updateOneVersion(url);
      if (result <= 0) {
        break;
      }
      mPreferences.putInt(PREF_EXT_DICT_VERSION, appVersion);
      inserted += result;
      appVersion++;
    }
    mDictionaryAccessor.persist();
    mDictionaryAccessor.close();
    return inserted;
  }

  /**
   * Reads only the first zip entry, byte by byte, into memory and parses it as a delta package.
   * Returns the number of phrase items in the package, including ones that were removed or
   * skipped, or 0 on any exception or an empty package.
   */
  private int updateOneVersion(String sysdictPackageUrl) {
    int nbinserted = 0;
    String url = sysdictPackageUrl;
    HttpURLConnection urlConnection = null;

    try {
      URL sysdictversionurl = new URL(url);
      urlConnection = (HttpURLConnection) sysdictversionurl.openConnection();
      urlConnection.setConnectTimeout(TIMEOUT);
      urlConnection.setReadTimeout(TIMEOUT);
      InputStream deltasysdict = new BufferedInputStream(urlConnection.getInputStream());
      ZipInputStream zipinputstream = new ZipInputStream(deltasysdict);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();

      if (zipinputstream.getNextEntry() != null) {
        int curbyte;
        while ((curbyte = zipinputstream.read()) != -1) {
          baos.write(curbyte);
        }
        zipinputstream.closeEntry();
      }
      zipinputstream.close();

      ProtoMessage message = new ProtoMessage(MessageTypes.TYPE_SYSDICT_DELTA_PACKAGE);
      message.parseFrom(baos.toByteArray());

      int numberOfEntries = message.getCount(MessageTypes.SysdictDeltaPackage.PHRASE_ITEM);

      if (numberOfEntries <= 0) {
        return nbinserted;
      }
      Entry[] entries = new Entry[numberOfEntries];
      int validEntryNumber = 0;
      for (int i = 0; i < numberOfEntries; i++) {
        ProtoMessage sysdictDeltaPackage =
            message.getMessage(MessageTypes.SysdictDeltaPackage.PHRASE_ITEM, i);
        Entry entry = getEntry(sysdictDeltaPackage);
        if (entry != null) {
          // Items with count 0 are removed at once; other valid entries are packed at the front of
          // the array in package order.
          if (entry.count == 0) {
            mDictionaryAccessor.remove(entry);
          } else {
            entries[validEntryNumber] = entry;
            validEntryNumber++;
          }
        }
      }
      if (DebugFlags.DEBUG_FLAG) {
        dumpEntries(entries);
      }
      if (entries.length > 0) {
        mDictionaryAccessor.insertNewEntries(entries);
      }

      nbinserted = numberOfEntries;
    } catch (Exception e) {
      if (DebugFlags.DEBUG_FLAG) {
        Logger.log("Error in update one dictionary: " + e.getMessage());
      }

      // Returning 0 makes updateAllVersions stop without recording this version.
      return 0;
    } finally {
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
    }

    return nbinserted;
  }

  /**
   * Returns null when pinyin or phrase is empty after trimming. Pinyin is split on single spaces,
   * each syllable getting a length value of 16, so "ni hao" gives tokens ["ni", "hao"] and lengths
   * [16, 16].
   */
  private Entry getEntry(ProtoMessage message) {
    Entry entry = null;

    String pinyin = message.getString(MessageTypes.PhraseItem.PINYIN).trim();
    String phrase = message.getString(MessageTypes.PhraseItem.PHRASE).trim();
    int count = (int) ((Long) message.getLong(
        MessageTypes.PhraseItem.COUNT, 21)).longValue();

    if (pinyin.length() != 0 && phrase.length() != 0) {
      String[] pinyins = pinyin.split(" ");
      int[] lengthInfo = new int[pinyins.length];
      for (int i = 0; i < lengthInfo.length; i++) {
        lengthInfo[i] = 16;
      }
      entry = new Entry(pinyins, lengthInfo, phrase, count, false, true, 0);
    }

    return entry;
  }

  private void dumpEntries(Entry[] entries) {
    if (entries == null || entries.length == 0) {
      return;
    }

    for (int i = 0; i < entries.length; i++) {
      StringBuilder builder = new StringBuilder();
      for (String token : entries[i].tokens) {
        builder.append(token).append(" ");
      }
    }
  }

  /**
   * Returns the installed package's versionCode, or 0 if the lookup throws, so the query is still
   * sent with imever=0.
   */
  private int getIMEVersion() {
    int version = 0;
    try {
      String packageName = mContext.getPackageName();
      PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(packageName, 0);

      version = packageInfo.versionCode;
    } catch (Exception e) {}
    return version;
  }
}
