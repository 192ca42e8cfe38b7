/*
 * Touch point message type. emptyArray hands out one shared zero-length array, which no caller can
 * alter because it has no elements.
 */
package unnamed;

/**
 * A point of a touch sequence message. Nothing in the app reads its fields, so it keeps all of them as unknown
 * fields and writes them back unchanged.
 */
public final class TouchPoint extends ProtoMessage<TouchPoint> {
  private static final TouchPoint[] EMPTY = new TouchPoint[0];

  public static TouchPoint[] emptyArray() {
    return EMPTY;
  }
}
