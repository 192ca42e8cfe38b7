package com.google.android.apps.inputmethod.libs.framework.core;

import java.util.WeakHashMap;

/**
 * Container class that holds instances of whatever kind (K, V) based on a key.
 */
public final class KeyBasedInstanceContainer<K, V> {
  /**
   * Creator that creates an instance.
   */
  public interface Creator<K, V> {
    /**
     * @param key key that will be used to create a new instance.
     * @return a new instance of V, or {@code null}.
     */
    V newInstance(K key);
  }

  private Creator<K, V> creator;
  /**
   * Keys are held weakly, so an entry is dropped once its key is no longer reachable elsewhere.
   * The values must not strongly refer back to their keys, or the entry is never freed.
   */
  private WeakHashMap<K, V> instances = new WeakHashMap<>();

  /**
   * Creates a container that uses the given creator.
   *
   * @param creator used to create a new instance if none exists.
   */
  public KeyBasedInstanceContainer(Creator<K, V> creator) {
    this.creator = creator;
  }

  /**
   * Returns the instance corresponding to the given key.
   *
   * <p>If no instance corresponding to the given key is found, creates a new instance and returns
   * it.
   *
   * @param key key that maps to an instance.
   * @return an instance.
   */
  public final V getInstance(K key) {
    // Null keys are rejected up front, so they are never passed to the creator.
    if (key == null) {
      throw new NullPointerException();
    }
    // Locking on the map makes lookup and creation atomic, so each key gets at most one live
    // instance even when several threads call this.
    synchronized (instances) {
      V value = instances.get(key);
      if (value == null) {
        value = creator.newInstance(key);
        // A null result is not cached, so the creator runs again on the next call for that key.
        if (value != null) {
          instances.put(key, value);
        }
      }
      return value;
    }
  }
}
