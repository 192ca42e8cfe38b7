// Stand-in for the protobuf-nano runtime's output writer (CodedOutputByteBufferNano) the app's
// generated messages were written against; own code, written from its callers. Protobuf wire
// format.
package unnamed;

import java.nio.charset.StandardCharsets;

/** Writes protobuf wire-format values into a byte array sized by the message. */
public final class ProtoOutputWriter {
  private final byte[] buffer;
  private int position;

  public ProtoOutputWriter(byte[] buffer) {
    this.buffer = buffer;
  }

  public void writeInt32(int field, int value) throws ProtoParseException {
    writeTag(field, 0);
    writeRawVarint64(value);
  }

  public void writeInt64(int field, long value) throws ProtoParseException {
    writeTag(field, 0);
    writeRawVarint64(value);
  }

  public void writeUInt64(int field, long value) throws ProtoParseException {
    writeInt64(field, value);
  }

  public void writeUInt32(int field, int value) throws ProtoParseException {
    writeTag(field, 0);
    writeRawVarint64(value & 0xffffffffL);
  }

  public void writeEnum(int field, int value) throws ProtoParseException {
    writeInt32(field, value);
  }

  public void writeDouble(int field, double value) throws ProtoParseException {
    writeTag(field, 1);
    long bits = Double.doubleToLongBits(value);
    for (int i = 0; i < 8; i++) {
      writeRawByte((int) (bits >> (8 * i)));
    }
  }

  public void writeBool(int field, boolean value) throws ProtoParseException {
    writeTag(field, 0);
    writeRawVarint64(value ? 1 : 0);
  }

  public void writeFloat(int field, float value) throws ProtoParseException {
    writeTag(field, 5);
    int bits = Float.floatToIntBits(value);
    for (int i = 0; i < 4; i++) {
      writeRawByte(bits >> (8 * i));
    }
  }

  public void writeString(int field, String value) throws ProtoParseException {
    writeTag(field, 2);
    byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
    writeRawVarint64(bytes.length);
    writeRawBytes(bytes);
  }

  public void writeMessage(int field, ProtoMerger message) throws ProtoParseException {
    writeTag(field, 2);
    writeRawVarint64(message.getCachedSize());
    message.writeTo(this);
  }

  public void writeRawBytes(byte[] bytes) throws ProtoParseException {
    for (byte b : bytes) {
      writeRawByte(b);
    }
  }

  private void writeTag(int field, int wireType) throws ProtoParseException {
    writeRawVarint64((field << 3) | wireType);
  }

  private void writeRawVarint64(long value) throws ProtoParseException {
    while ((value & ~0x7fL) != 0) {
      writeRawByte((int) (value & 0x7f) | 0x80);
      value >>>= 7;
    }
    writeRawByte((int) value);
  }

  private void writeRawByte(int value) throws ProtoParseException {
    if (position == buffer.length) {
      // A full buffer throws the unchecked ProtoParseException, where the nano runtime throws its
      // OutOfSpaceException, an IOException.
      throw new ProtoParseException("Out of space");
    }
    buffer[position++] = (byte) value;
  }

  public static int computeTagSize(int field) {
    return computeRawVarint32Size(field << 3);
  }

  public static int computeRawVarint32Size(int value) {
    return computeRawVarint64Size(value & 0xffffffffL);
  }

  private static int computeRawVarint64Size(long value) {
    int size = 1;
    while ((value & ~0x7fL) != 0) {
      value >>>= 7;
      size++;
    }
    return size;
  }

  public static int computeInt32SizeNoTag(int value) {
    return computeRawVarint64Size(value);
  }

  public static int computeInt32Size(int field, int value) {
    return computeTagSize(field) + computeInt32SizeNoTag(value);
  }

  public static int computeInt64Size(int field, long value) {
    return computeTagSize(field) + computeRawVarint64Size(value);
  }

  public static int computeUInt64Size(int field, long value) {
    return computeInt64Size(field, value);
  }

  public static int computeUInt32Size(int field, int value) {
    return computeTagSize(field) + computeRawVarint32Size(value);
  }

  public static int computeEnumSize(int field, int value) {
    return computeInt32Size(field, value);
  }

  /** The size of a bool field's tag; its callers add the value's one byte. */
  public static int computeBoolSize(int field) {
    // The nano runtime's computeBoolSize also takes the value and counts its byte.
    return computeTagSize(field);
  }

  public static int computeStringSizeNoTag(String value) {
    int length = value.getBytes(StandardCharsets.UTF_8).length;
    return computeRawVarint32Size(length) + length;
  }

  public static int computeStringSize(int field, String value) {
    return computeTagSize(field) + computeStringSizeNoTag(value);
  }

  public static int computeMessageSize(int field, ProtoMerger message) {
    int size = message.getSerializedSize();
    return computeTagSize(field) + computeRawVarint32Size(size) + size;
  }
}
