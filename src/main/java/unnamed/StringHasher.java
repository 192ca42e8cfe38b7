/*
 * Hashes keys with 64-bit FNV-1a so long keys map to short hex names.
 */
package unnamed;

/** Short, stable names for long keys, e.g. cache file names. */
public final class StringHasher {
  private StringHasher() {}

  /** Returns the 64-bit FNV-1a hash of {@code text}'s characters in hex. */
  public static String hash(String text) {
    long hash = 0xcbf29ce484222325L;
    for (int i = 0; i < text.length(); i++) {
      // Each UTF-16 char is mixed in whole rather than byte by byte, and the multiply wraps modulo
      // 2^64.
      hash = (hash ^ text.charAt(i)) * 0x100000001b3L;
    }
    // Printed as unsigned without leading zeros, so a name can be shorter than 16 digits.
    return Long.toHexString(hash);
  }
}
