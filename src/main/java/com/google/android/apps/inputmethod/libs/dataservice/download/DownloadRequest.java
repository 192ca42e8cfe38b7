/*
 * Plain holder for one download: the source URIs with a download id and completion flag for each,
 * display text, the package being fetched with its update info, listeners, and the conditions
 * under which the download may start.
 */
package com.google.android.apps.inputmethod.libs.dataservice.download;

import android.net.Uri;

public class DownloadRequest {
  public Uri[] uris;
  public long[] downloadIds;
  public boolean[] completionFlags;
  public String title;
  public String description;
  public DataPackageDef packageDef;
  public DownloadablePackageUpdateInfo updateInfo;

  public DownloadListener[] listeners;

  // Conditions to start download.
  public boolean allowDownloadWithBattery = true;
  public boolean allowMeteredNetwork = true;
  public int notificationVisibility = 0;

  /**
   * Allocates downloadIds and completionFlags with one slot per URI, so index i of each array
   * belongs to uris[i]. Calling it again discards the earlier ids and flags.
   */
  public final DownloadRequest setUris(Uri... uris) {
    this.uris = uris;
    this.downloadIds = new long[uris.length];
    this.completionFlags = new boolean[uris.length];
    return this;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("uris=(");
    // Each URI is followed by a comma, so two URIs print as uris=(a,b,).
    for (Uri uri : uris) {
      sb.append(uri).append(",");
    }
    sb.append(") title=").append(title)
      .append(" description=").append(description)
      .append(" notificationVisibility=").append(notificationVisibility)
      .append(" allowMeteredNetwork=").append(allowMeteredNetwork)
      .append(" allowDownloadWithBattery=").append(allowDownloadWithBattery);
    return sb.toString();
  }
}
