/*
 * Checked exception carrying only a message, for syncs that cannot proceed.
 */
package unnamed;

/** A sync that could not be done: no sign-in token, or an answer that can't be read. */
public class SyncException extends Exception {
  public SyncException(String message) {
    super(message);
  }
}
