/*
 * The two public final fields are set only by the constructor, and the entries array is kept as
 * given rather than copied.
 */
package unnamed;

/** The entries a download brought and the server's time of it, to download from next time. */
public class DownloadResult {
  public final UserDictEntryProto[] entries;
  public final long timestamp;

  public DownloadResult(UserDictEntryProto[] entries, long timestamp) {
    this.entries = entries;
    this.timestamp = timestamp;
  }
}
