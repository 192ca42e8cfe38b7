/*
 * Gives read-only lookups over a sparse array of extra values keyed by resource id, which an
 * ExtraValuesBuilder fills. DEFAULT holds no values. create and newBuilder each return a fresh
 * builder.
 */
package unnamed;

import android.util.SparseArray;

/**
 * Extra values of an IME, module or data package definition: values keyed by resource id, read
 * back as strings or booleans. Made by an {@link ExtraValuesBuilder} from an {@code <extra_values>}
 * node.
 */
public final class ExtraValuesFactory {

  /** No values: every lookup gives its default. */
  public static final ExtraValuesFactory DEFAULT = new ExtraValuesFactory(new SparseArray<CharSequence>());

  private final SparseArray<CharSequence> values;

  /**
   * The array is stored as given; the builder passes in a copy.
   */
  ExtraValuesFactory(SparseArray<CharSequence> values) {
    this.values = values;
  }

  public static ExtraValuesBuilder create() {
    return new ExtraValuesBuilder();
  }

  public static ExtraValuesBuilder newBuilder() {
    return new ExtraValuesBuilder();
  }

  /** Returns the value under the key, or {@code null} if there is none. */
  public CharSequence getString(int key) {
    return values.get(key);
  }

  public boolean getBoolean(int key, boolean defaultValue) {
    CharSequence value = values.get(key);
    // Text other than "true" in any letter case, e.g. "yes" or "1", gives false. Only an absent
    // key gives defaultValue.
    return value == null ? defaultValue : Boolean.parseBoolean(value.toString());
  }
}
