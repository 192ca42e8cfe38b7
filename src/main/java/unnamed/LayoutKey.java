/*
 * emptyArray hands every caller the same zero-length array, which has no elements to change,
 * instead of allocating a new one.
 */
package unnamed;

/**
 * A key of a keyboard layout message. Nothing in the app reads its fields, so it keeps all of them as unknown
 * fields and writes them back unchanged.
 */
public final class LayoutKey extends ProtoMessage<LayoutKey> {
  private static final LayoutKey[] EMPTY = new LayoutKey[0];

  public static LayoutKey[] emptyArray() {
    return EMPTY;
  }
}
