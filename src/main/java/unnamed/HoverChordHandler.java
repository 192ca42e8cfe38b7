/*
 * One call, reset, by which a chord's gesture is ended.
 */
package unnamed;

/** The handler a {@link ChordTracker} ends the gesture of once a chord fired. */
public interface HoverChordHandler {
  void reset();
}
