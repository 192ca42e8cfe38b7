package com.google.android.apps.inputmethod.libs.delight4;

/**
 * Interface for logging statistics on the downloadable resources.
 */
public interface IDownloadMetrics {

  /**
   * Dumps out all the download metrics.
   * @return a string that dumps out the download metrics.
   */
  String dumpDownloadMetrics();

  /**
   * Called when a resource fails to download.
   */
  void incrementDownloadFailure(String fileName, String tag);

  /**
   * Called when a resource is downloaded successfully.
   */
  void incrementDownloadSuccess(String fileName);
}
