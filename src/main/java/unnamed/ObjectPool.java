/*
 * A fixed-capacity stack of reusable objects: release pushes onto the array until it is full, and
 * acquire pops the most recently released object.
 */
package unnamed;

/**
 * Keeps up to a fixed number of released objects for reuse. {@link #acquire} returns null when
 * the pool is empty, and the caller then makes a new object. Not thread-safe; see
 * {@link BoundedObjectPool} for a pool shared by threads.
 */
public class ObjectPool<T> {
  private final Object[] items;
  private int size;

  public ObjectPool(int capacity) {
    items = new Object[capacity];
  }

  /** Takes an object out of the pool, or returns null if the pool is empty. */
  @SuppressWarnings("unchecked")
  public T acquire() {
    if (size == 0) {
      return null;
    }
    // Pops from the top, so the last object released comes back first; for example, releasing a
    // and then b makes acquire return b.
    T item = (T) items[--size];
    // Clears the slot so the pool keeps no reference to an object it has handed out.
    items[size] = null;
    return item;
  }

  /** Same as {@link #acquire}. */
  public T poll() {
    return acquire();
  }

  /** Puts an object back for reuse; it is dropped when the pool is full. */
  public void release(T item) {
    // With capacity 0, every release is dropped and acquire always returns null.
    if (size < items.length) {
      items[size++] = item;
    }
  }
}
