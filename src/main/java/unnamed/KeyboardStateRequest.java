/*
 * Mutable old and new key-state pair taken from a shared bounded pool, so a reused instance keeps
 * earlier values until they are set.
 */
package unnamed;

/** A keyboard state change passed on to an async IME's background thread. */
public final class KeyboardStateRequest {
  public static final ObjectPool<KeyboardStateRequest> POOL =
      new BoundedObjectPool<KeyboardStateRequest>(4);
  public long oldKeyState;
  public long newKeyState;
}
