// Stand-in for the protobuf-nano runtime's wire-format helpers (WireFormatNano) the app's
// generated messages were written against; own code, written from its callers.
package unnamed;

/** Wire-format helpers of generated messages. */
public final class ProtoUtil {
  public static final int[] EMPTY_INT_ARRAY = new int[0];
  public static final String[] EMPTY_STRING_ARRAY = new String[0];

  private ProtoUtil() {}

  /**
   * Counts the fields with {@code tag} that follow one another, the one whose tag was just read
   * included, and leaves the input where it was.
   */
  public static int getRepeatedFieldArrayLength(ProtoInputReader input, int tag) {
    int start = input.getPosition();
    int count = 1;
    input.skipField(tag);
    while (input.readTag() == tag) {
      input.skipField(tag);
      count++;
    }
    input.rewindToPosition(start);
    return count;
  }

  /** {@link #getRepeatedFieldArrayLength} under the name other messages call it by. */
  public static int readRepeatedFieldCount(ProtoInputReader input, int tag) {
    return getRepeatedFieldArrayLength(input, tag);
  }
}
