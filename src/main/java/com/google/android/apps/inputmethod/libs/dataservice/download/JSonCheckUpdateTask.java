/*
 * Update checker for one data package. It fetches a JSON array from the package's update URL,
 * picks the entry whose package_id matches, and compares its version with the version already
 * downloaded. doInBackground returns true only when the fetch and parse succeed and the remote
 * version is newer. Every completed fetch stores a DownloadablePackageUpdateInfo in result, which
 * getResultObject and getUpdateInfo both return. A package switched off by an experiment flag
 * returns false before any network call.
 */
package com.google.android.apps.inputmethod.libs.dataservice.download;

import android.text.TextUtils;

import com.google.android.apps.common.proguard.UsedByReflection;
import com.google.android.apps.inputmethod.libs.framework.core.IExperimentConfiguration;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AsyncUpdateTask;
import unnamed.BitmapUtils;
import unnamed.ExperimentConfigurations;
import unnamed.HttpFetcher;
import unnamed.Logger;
import unnamed.MetricsFactory;
import com.google.android.apps.inputmethod.libs.framework.R;

/**
 * JSonCheckUpdateTask downloads a JSON file containing package definitions from the package's
 * update url, finds the entry of the package and checks whether its version is newer (using
 * DataPackageVersion) than the downloaded version of the package.
 * 
 */
@UsedByReflection
public class JSonCheckUpdateTask extends AsyncUpdateTask {
  
  private IExperimentConfiguration experimentConfig;
  private IDownloadableDataManager downloadManager;
  private HttpFetcher httpFetcher;
  private ByteArrayOutputStream responseBuffer;

  private DownloadablePackageUpdateInfo result;
  
  /**
   * The public no-argument constructor, used for reflective creation, wires in the default
   * configuration, the shared download manager, a new HttpFetcher and a new buffer.
   */
  public JSonCheckUpdateTask() {
    this(ExperimentConfigurations.defaultConfiguration, BitmapUtils.getDownloadableDataManager(),
        new HttpFetcher(), new ByteArrayOutputStream());
  }

  private JSonCheckUpdateTask(IExperimentConfiguration configuration,
      IDownloadableDataManager downloadManager, HttpFetcher httpFetcher,
      ByteArrayOutputStream responseBuffer) {
    this.experimentConfig = configuration;
    this.downloadManager = downloadManager;
    this.httpFetcher = httpFetcher;
    this.responseBuffer = responseBuffer;
  }

  @Override
  protected Object getResultObject() {
    return result;
  }


  @Override
  protected DownloadablePackageUpdateInfo getUpdateInfo() {
    return result;
  }

  @Override
  protected Object doInBackground(Object[] params) {
    // Check experiment configuration.
    boolean isDisabledByExperiment = false;
    // Only two package id prefixes are gated by flags, and each counts as enabled when its flag is
    // absent. Other packages are never blocked here.
    if (packageDef.packageAppId.startsWith("gboard_conv2query_")) {
      isDisabledByExperiment = !experimentConfig.getBoolean(
          R.bool.conv2query_package_enabled, true /* defaultEnable */);
    } else if (packageDef.packageAppId.startsWith("emoji_search_")) {
      isDisabledByExperiment = !experimentConfig.getBoolean(
          R.bool.emoji_search_package_enabled, true /* defaultEnable */);
    }
    if (isDisabledByExperiment) {
      // This early exit leaves result untouched, so after an exit on the first run getUpdateInfo
      // returns null.
      return false;
    }

    // The update URL comes from the package's extra values, under the update url id.
    CharSequence srcUrl = packageDef.extraValues.getString(R.id.extra_value_update_url);
    // Clears bytes left in the reused buffer by an earlier run before fetching into it.
    responseBuffer.reset();
    boolean fetchUpdateResult = httpFetcher.fetch(srcUrl.toString(),
        responseBuffer, "GET");
    if (!fetchUpdateResult) {
      Logger.warn("JSonCheckUpdateTask", "fetchUpdateInfo() : Failed to download %s",
          new Object[] {srcUrl});
      // A failed download still stores a non-null result that reports no update, and it logs a
      // metric event for this package.
      result = new DownloadablePackageUpdateInfo(false /* updateAvailable */, null /* version */,
          null /* sources */);
      MetricsFactory.getMetrics().logMetrics(107, packageDef.packageAppId);
      fetchUpdateResult = false;
    } else {
      String jsonData = responseBuffer.toString();
      DataPackageVersion version = downloadManager.getDownloadedVersion(packageDef);
      // The remote entry is compared against the version that the download manager reports as
      // already downloaded.
      result = parseUpdateInfo(jsonData, packageDef.packageAppId, version);
      // A null parse result is replaced by the same no-update result and logged as a parse
      // failure.
      if (result == null) {
        Logger.warn("JSonCheckUpdateTask", "fetchUpdateInfo() : Failed to parse %s",
            new Object[] {srcUrl});
        result = new DownloadablePackageUpdateInfo(false /* updateAvailable */, null /* version */,
            null /* sources */);
        fetchUpdateResult = false;
        MetricsFactory.getMetrics().logMetrics(125, packageDef.packageAppId);
      } else {
        fetchUpdateResult = true;
      }
    }

    // True only when both fetch and parse succeeded and the remote version is newer.
    return fetchUpdateResult && result.updateAvailable;
  }

  private static DownloadablePackageUpdateInfo parseUpdateInfo(String jsonData,
      String packageAppId, DataPackageVersion version) {
    try {
      // The top level must be a JSON array of package objects.
      JSONArray packageArray = new JSONArray(jsonData);
      JSONObject currentAppInfo = null;
      // Stops at the first object whose package_id matches. Resetting currentAppInfo after each
      // miss leaves it null when no entry matches.
      for (int i = 0; i < packageArray.length(); i++) {
        currentAppInfo = packageArray.getJSONObject(i);
        if (packageAppId.equals(currentAppInfo.optString("package_id"))) {
          break;
        }
        currentAppInfo = null;
      }
      if (currentAppInfo == null) {
        Logger.warn("JSonCheckUpdateTask",
            "parse() : Wrong or missing package_id in:\n%s", new Object[] {jsonData});
        return null;
      }

      // version and url are required, and a missing or empty value makes the method return null.
      String updatedVersionName = currentAppInfo.optString("version");
      if (TextUtils.isEmpty(updatedVersionName)) {
        Logger.warn("JSonCheckUpdateTask", "parse() : Missing version in:\n%s",
            new Object[] {jsonData});
        return null;
      }

      String url = currentAppInfo.optString("url");
      if (TextUtils.isEmpty(url)) {
        Logger.warn("JSonCheckUpdateTask", "parse() : Missing url in:\n%s",
            new Object[] {jsonData});
        return null;
      }

      // Filesize and sha256hash are optional.
      long filesize = currentAppInfo.optLong("filesize");
      String sha256hash = currentAppInfo.optString("sha256hash");
      List<DownloadablePackageUpdateInfo.Source> sources =
          new ArrayList<DownloadablePackageUpdateInfo.Source>();
      // A missing filesize becomes 0 through optLong, and this one Source is the only entry in
      // sources.
      DownloadablePackageUpdateInfo.Source source = new DownloadablePackageUpdateInfo.Source(
          url, filesize, sha256hash);
      sources.add(source);

      // Always construct a non-null result object.
      DataPackageVersion updatedVersion = DataPackageVersion.parse(updatedVersionName);
      // An update is available only when the downloaded version sorts below the remote one. For
      // example, downloaded "1.2" against remote "1.10" compares 2 with 10 and reports an update,
      // while "1.0" against "1" compares equal and does not.
      boolean updateAvailable = version.compareVersion(updatedVersion) < 0;
      return new DownloadablePackageUpdateInfo(updateAvailable, updatedVersionName, sources);
    } catch (JSONException e) {
      Logger.warn("JSonCheckUpdateTask", e, "parse() : Parsing error in:\n%s",
          new Object[] {jsonData});
      return null;
    }
  }
}
