/*
 * Result of an update check: whether a newer version exists, its version string, and the sources
 * it can be fetched from. Each Source is a value object whose equals and hashCode cover url, file
 * size and SHA-256 hash, so equal sources count as one in hash-based collections.
 */
package com.google.android.apps.inputmethod.libs.dataservice.download;

import java.util.List;

/**
 * DownloadablePackageUpdateInfo holds normalized information for an update of a package.
 * 
 * Convenience class for one or more urls to update the package.
 * 
 */
public class DownloadablePackageUpdateInfo {

  /** Convenience class for a single url to update the package. */
  public static final class Source {
    public final String url;
    public final long fileSize;
    public final String sha256Hash;

    public Source(String url, long fileSize, String sha256Hash) {
      this.url = url;
      this.fileSize = fileSize;
      this.sha256Hash = sha256Hash;
    }

    @Override
    public final boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null || getClass() != obj.getClass()) {
        return false;
      }
      Source o = (Source) obj;
      // url is dereferenced directly, so both equals and hashCode need a non-null url. The hash
      // may be null on both sides and still match.
      if (fileSize == o.fileSize && url.equals(o.url)
          && ((sha256Hash == null && o.sha256Hash == null)
              || (sha256Hash != null && sha256Hash.equals(o.sha256Hash)))) {
        return true;
      }
      return false;
    }

    @Override
    public final int hashCode() {
      int result = url.hashCode();
      // Folds the long into an int by XORing its high and low halves; e.g. fileSize 2^32 + 5 gives
      // (2^32 + 5) ^ 1, whose low 32 bits are 4.
      result = 31 * result + (int) (fileSize ^ (fileSize >>> 32));
      result = 31 * result + (sha256Hash != null ? sha256Hash.hashCode() : 0);
      return result;
    }

    @Override
    public final String toString() {
      return "'" + url + "' : " + fileSize + " : '" + sha256Hash + "'";
    }
  }

  public final boolean updateAvailable;
  public final List<Source> sources;
  public final String version;

  /**
   * The list is stored as given. JSonCheckUpdateTask builds failure results with false and with
   * null version and sources.
   */
  public DownloadablePackageUpdateInfo(boolean updateAvailable, String version,
      List<Source> sources) {
    this.updateAvailable = updateAvailable;
    this.version = version;
    this.sources = sources;
  }
}
