// Stand-in for a Guava-like set helper the app's code was written against; own code, written from
// its callers.
package unnamed;

import java.util.HashSet;

/** Collection helpers. */
public final class CollectionFactory {
  private CollectionFactory() {}

  /** Returns a new empty, mutable set. */
  public static <E> HashSet<E> newSet() {
    return new HashSet<E>();
  }
}
