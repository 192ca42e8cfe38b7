/*
 * emptyArray returns one shared zero-length array; having no elements, it can serve every caller
 * without a new allocation.
 */
package unnamed;

/**
 * A row of a keyboard layout message. Nothing in the app reads its fields, so it keeps all of them as unknown
 * fields and writes them back unchanged.
 */
public final class LayoutRow extends ProtoMessage<LayoutRow> {
  private static final LayoutRow[] EMPTY = new LayoutRow[0];

  public static LayoutRow[] emptyArray() {
    return EMPTY;
  }
}
