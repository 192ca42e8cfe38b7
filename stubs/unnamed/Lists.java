// Stand-in for Guava-like list helpers the app's code was written against; own code, written from
// its callers.
package unnamed;

import java.util.ArrayList;

/** List helpers. */
public final class Lists {
  private Lists() {}

  /** Returns a new empty, mutable list. */
  public static <E> ArrayList<E> newArrayList() {
    return new ArrayList<E>();
  }
}
