/*
 * One layout, DEFAULT, whose four rows hold 10, 9, 7 and 5 keys.
 */
package unnamed;

/** The keyboard a theme preview draws: keys per row. */
public enum PreviewKeyboard {
  DEFAULT(10, 9, 7, 5);

  public final int[] keysPerRow;

  PreviewKeyboard(int... keysPerRow) {
    this.keysPerRow = keysPerRow;
  }
}
