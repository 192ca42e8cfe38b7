/*
 * Holds int constants for the motion-event handlers, grouped in nested classes that can't be
 * instantiated.
 */
package unnamed;

/** Modes of the motion-event handlers. */
public final class Modes {
  private Modes() {}

  /** What a scrub over a key does: delete text, or move the cursor. */
  public static final class ScrubMode {
    public static final int DELETE = 0;
    public static final int MOVE = 1;

    private ScrubMode() {}
  }
}
