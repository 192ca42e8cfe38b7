// Stand-in for the protobuf-nano runtime's parse/serialization exception the app's generated
// messages were written against; own code, written from its callers.
package unnamed;

import java.io.IOException;

/** Thrown when bytes are not a valid message, or a message does not fit its output buffer. */
public class ProtoParseException extends IOException {
  public ProtoParseException(String message) {
    super(message);
  }
}
