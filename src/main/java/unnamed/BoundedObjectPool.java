/*
 * Makes a pool's acquire and release mutually exclusive by synchronizing both overrides on the
 * pool instance.
 */
package unnamed;

/** An {@link ObjectPool} that several threads may acquire from and release to at once. */
public class BoundedObjectPool<T> extends ObjectPool<T> {
  public BoundedObjectPool(int capacity) {
    super(capacity);
  }

  @Override
  public synchronized T acquire() {
    // Both methods lock the same monitor, so an acquire never interleaves with a release.
    return super.acquire();
  }

  @Override
  public synchronized void release(T item) {
    super.release(item);
  }
}
