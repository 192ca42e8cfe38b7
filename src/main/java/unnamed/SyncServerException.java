/*
 * Checked exception whose message and public error field both hold the server's numeric error
 * code.
 */
package unnamed;

/** The sync server's refusal, with its error code (MessageTypes.ISyncError). */
public class SyncServerException extends Exception {
  public final int error;

  public SyncServerException(int error) {
    super("sync server error " + error);
    this.error = error;
  }
}
