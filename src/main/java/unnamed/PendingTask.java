/*
 * A no-argument callback whose run does the deferred work.
 */
package unnamed;

/** Work on the access points views that waits for the input view to be replaced. */
public interface PendingTask {
  void run();
}
