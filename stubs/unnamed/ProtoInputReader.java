// Stand-in for the protobuf-nano runtime's input reader (CodedInputByteBufferNano) the app's
// generated messages were written against; own code, written from its callers. Protobuf wire
// format: a malformed input throws IllegalStateException, which ProtoMerger.mergeFrom reports.
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Reads protobuf wire-format values from a byte array. */
public final class ProtoInputReader {
  private final byte[] buffer;
  private int position;
  /** End of the readable bytes: the buffer's end or the end of the message being read. */
  private int limit;

  public ProtoInputReader(byte[] buffer) {
    this.buffer = buffer;
    this.limit = buffer.length;
  }

  /** The next field's tag, or 0 at the end of the input. */
  public int readTag() {
    if (position == limit) {
      return 0;
    }
    int tag = readRawVarint32();
    if (tag == 0) {
      throw new IllegalStateException("Invalid tag 0");
    }
    return tag;
  }

  /** Skips the value of a field with {@code tag}; false if the tag ends a group. */
  public boolean skipField(int tag) {
    switch (tag & 7) {
      case 0:
        readRawVarint64();
        return true;
      case 1:
        skip(8);
        return true;
      case 2:
        skip(readRawVarint32());
        return true;
      case 3:
        int inner;
        do {
          // Any end-group tag or the end of input ends the group here; the nano runtime also
          // checks that the end-group tag matches this field's number, and throws if it does not.
          inner = readTag();
        } while (inner != 0 && skipField(inner));
        return true;
      case 4:
        return false;
      case 5:
        skip(4);
        return true;
      default:
        throw new IllegalStateException("Invalid wire type " + (tag & 7));
    }
  }

  public boolean readBool() {
    return readRawVarint64() != 0;
  }

  public int readInt32() {
    return readRawVarint32();
  }

  public long readInt64() {
    return readRawVarint64();
  }

  public float readFloat() {
    return Float.intBitsToFloat(readRawLittleEndian32());
  }

  public String readString() {
    int size = readRawVarint32();
    skip(size);
    return new String(buffer, position - size, size, StandardCharsets.UTF_8);
  }

  /** Reads a length-delimited message into {@code message}. */
  public void readMessage(ProtoMerger message) {
    // No nesting depth is counted here, whereas the nano runtime throws once nested messages go
    // past its recursion limit.
    int oldLimit = pushLimit(readRawVarint32());
    message.mergeFrom(this);
    popLimit(oldLimit);
  }

  public int readRawVarint32() {
    return (int) readRawVarint64();
  }

  public long readRawVarint64() {
    long result = 0;
    for (int shift = 0; shift < 64; shift += 7) {
      byte b = readRawByte();
      result |= (long) (b & 0x7f) << shift;
      if ((b & 0x80) == 0) {
        return result;
      }
    }
    throw new IllegalStateException("Malformed varint");
  }

  public int readRawLittleEndian32() {
    return (readRawByte() & 0xff) | (readRawByte() & 0xff) << 8
        | (readRawByte() & 0xff) << 16 | (readRawByte() & 0xff) << 24;
  }

  public long readRawLittleEndian64() {
    return (readRawLittleEndian32() & 0xffffffffL) | (long) readRawLittleEndian32() << 32;
  }

  private byte readRawByte() {
    if (position == limit) {
      throw new IllegalStateException("Truncated message");
    }
    return buffer[position++];
  }

  private void skip(int size) {
    if (size < 0 || size > limit - position) {
      throw new IllegalStateException("Truncated message");
    }
    position += size;
  }

  /** Ends the readable bytes {@code length} bytes from here; returns the limit to restore. */
  public int pushLimit(int length) {
    if (length < 0 || length > limit - position) {
      throw new IllegalStateException("Truncated message");
    }
    int oldLimit = limit;
    limit = position + length;
    return oldLimit;
  }

  public void popLimit(int oldLimit) {
    limit = oldLimit;
  }

  public int getBytesUntilLimit() {
    return limit - position;
  }

  public int getPosition() {
    return position;
  }

  public void rewindToPosition(int position) {
    this.position = position;
  }

  /** Copies the bytes from {@code start} to the current position. */
  void copyTo(int start, ByteArrayOutputStream out) {
    out.write(buffer, start, position - start);
  }
}
