// Stand-in for the protobuf-nano runtime's message base class (MessageNano) the app's generated
// messages were written against; own code, written from its callers. Protobuf wire format.
package unnamed;

/** A message that reads itself from and writes itself to the protobuf wire format. */
public abstract class ProtoMerger {
  /** The serialized size computed last, or -1. */
  protected volatile int cachedSize = -1;

  /** Reads fields from {@code input} until its end (tag 0), merging them into this message. */
  public abstract ProtoMerger mergeFrom(ProtoInputReader input);

  public void writeTo(ProtoOutputWriter output) throws ProtoParseException {}

  protected int computeSerializedSize() {
    return 0;
  }

  public int getSerializedSize() {
    cachedSize = computeSerializedSize();
    return cachedSize;
  }

  public int getCachedSize() {
    return cachedSize < 0 ? getSerializedSize() : cachedSize;
  }

  public static byte[] toByteArray(ProtoMerger message) {
    byte[] bytes = new byte[message.getSerializedSize()];
    try {
      message.writeTo(new ProtoOutputWriter(bytes));
    } catch (ProtoParseException e) {
      throw new IllegalStateException(e);
    }
    return bytes;
  }

  /** Merges the serialized {@code data} into {@code message} and returns it. */
  public static <T extends ProtoMerger> T mergeFrom(T message, byte[] data)
      throws ProtoParseException {
    try {
      // The nano runtime then checks that reading stopped at the input's end, not at an end-group
      // tag; this stub does not check.
      message.mergeFrom(new ProtoInputReader(data));
    } catch (RuntimeException e) {
      throw new ProtoParseException("Invalid message: " + e.getMessage());
    }
    return message;
  }
}
