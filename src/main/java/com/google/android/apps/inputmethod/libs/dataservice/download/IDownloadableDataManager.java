/*
 * Declares the data manager's query for a package's installed version and the consumer callbacks
 * it drives. Those callbacks report a download's success or failure and give a warning before a
 * package's files are removed.
 */
package com.google.android.apps.inputmethod.libs.dataservice.download;

/** Keeps the downloadable data packages and tells their consumers what happens to them. */
public interface IDownloadableDataManager {

  /** Uses the data of the packages that name it among their consumers. */
  interface DownloadableDataConsumer {
    /**
     * The id a package must list for this consumer to be told of it.
     */
    String getConsumerId();

    void onDownloadSuccess(DataPackageDef def, DownloadablePackageUpdateInfo info);

    void onDownloadFailed(DataPackageDef def, DownloadablePackageUpdateInfo info);

    /** The package's files are about to be removed. */
    void onDownloadableDataToBeRemoved(DataPackageDef def);
  }

  /** The version of the package on the device; one with no components, older than any, if none. */
  DataPackageVersion getDownloadedVersion(DataPackageDef def);
}
