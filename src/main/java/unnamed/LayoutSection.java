/*
 * emptyArray gives all callers the same zero-length array, since an array with no elements has
 * nothing a caller could change.
 */
package unnamed;

/**
 * A section of a keyboard layout message. Nothing in the app reads its fields, so it keeps all of them as unknown
 * fields and writes them back unchanged.
 */
public final class LayoutSection extends ProtoMessage<LayoutSection> {
  private static final LayoutSection[] EMPTY = new LayoutSection[0];

  public static LayoutSection[] emptyArray() {
    return EMPTY;
  }
}
