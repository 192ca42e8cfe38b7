// Stand-in for the protobuf-nano runtime's lazy-initialization lock the app's generated messages
// were written against; own code, written from its callers.
package unnamed;

/** The lock generated messages take while they build their shared empty arrays. */
public final class ProtoLocks {
  public static final Object LAZY_INIT_LOCK = new Object();

  private ProtoLocks() {}
}
