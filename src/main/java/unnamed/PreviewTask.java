/*
 * Lets code that draws a preview ask whether it should stop.
 */
package unnamed;

/** A preview being drawn. */
public interface PreviewTask {
  boolean isCancelled();
}
