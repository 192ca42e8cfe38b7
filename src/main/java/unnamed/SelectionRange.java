/*
 * Two final ints with no check, read as positions or as offsets depending on the call.
 */
package unnamed;

/** Two positions or offsets of an async IME's setComposingRegion or offsetSelection. */
public final class SelectionRange {
  public final int start;
  public final int end;

  public SelectionRange(int start, int end) {
    this.start = start;
    this.end = end;
  }
}
