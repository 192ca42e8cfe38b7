/*
 * Interning map per class: of gives the one pool for a class, and intern returns the first stored
 * instance equal to a value. Values therefore need consistent equals and hashCode.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one shared instance of each distinct value of a class, so that equal definitions built
 * again and again share one object.
 */
public final class InternPool<T> {
  private static final Map<Class<?>, InternPool<?>> POOLS = new HashMap<Class<?>, InternPool<?>>();

  /**
   * Keys map to themselves, and entries are never removed, so every pooled value stays reachable.
   */
  private final Map<T, T> instances = new HashMap<T, T>();

  /** Returns the pool of {@code type}'s values. */
  @SuppressWarnings("unchecked")
  public static synchronized <T> InternPool<T> of(Class<T> type) {
    InternPool<T> pool = (InternPool<T>) POOLS.get(type);
    if (pool == null) {
      pool = new InternPool<T>();
      POOLS.put(type, pool);
    }
    return pool;
  }

  /** Returns the pooled instance equal to {@code value}, pooling {@code value} if there is none. */
  public synchronized T intern(T value) {
    // Example: intern(a) then intern(b) with b.equals(a) returns a both times.
    T pooled = instances.get(value);
    if (pooled == null) {
      instances.put(value, value);
      pooled = value;
    }
    return pooled;
  }
}
