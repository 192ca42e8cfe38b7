/*
 * Holds the popup placements as int constants 1 to 4, in a nested class that can't be
 * instantiated.
 */
package unnamed;

/** Constants of the key popups. */
public final class PopupConstants {
  private PopupConstants() {}

  /** Which side of its key a popup opens on. */
  public static final class Placement {
    public static final int UP = 1;
    public static final int DOWN = 2;
    public static final int LEFT = 3;
    public static final int RIGHT = 4;

    private Placement() {}
  }
}
