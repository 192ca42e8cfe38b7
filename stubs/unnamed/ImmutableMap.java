// Stand-in for a Guava-like immutable map the app's code was written against; own code, written
// from its callers.
package unnamed;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** A map that cannot change, keeping its entries in the order they were put into the builder. */
public final class ImmutableMap<K, V> extends AbstractMap<K, V> {
  private final Map<K, V> entries;

  private ImmutableMap(Map<K, V> entries) {
    this.entries = Collections.unmodifiableMap(entries);
  }

  @Override
  public Set<Map.Entry<K, V>> entrySet() {
    return entries.entrySet();
  }

  @Override
  public V get(Object key) {
    return entries.get(key);
  }

  /** Collects the entries of an {@link ImmutableMap}; each key may be put only once. */
  public static final class Builder<K, V> {
    private final Map<K, V> entries = new LinkedHashMap<K, V>();
    private int puts;

    /**
     * Null keys and values are stored, unlike Guava, whose builder throws NullPointerException for
     * either.
     */
    public Builder<K, V> put(K key, V value) {
      entries.put(key, value);
      puts++;
      return this;
    }

    /** Returns the map; throws IllegalArgumentException if a key was put twice. */
    public ImmutableMap<K, V> build() {
      if (puts != entries.size()) {
        throw new IllegalArgumentException("Multiple entries with the same key");
      }
      return new ImmutableMap<K, V>(new LinkedHashMap<K, V>(entries));
    }
  }
}
