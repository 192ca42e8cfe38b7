/*
 * Passes the states, values and mask to StateToKeyMapping and also keeps them in typed fields, so
 * key mappings read them without casts.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.StateToKeyMapping;

/**
 * What one key (or key group) of a key mapping shows in each keyboard state: a
 * {@link StateToKeyMapping} with typed values, under the field names the key mappings read.
 */
public final class MappingEntry<T> extends StateToKeyMapping {
  /** The states, least specific first (the same array as {@link #stateMasks}). */
  public final long[] states;
  /** The value of each state. */
  public final T[] values;
  /** The OR of all states. */
  public final long stateMask;

  public MappingEntry(long[] states, T[] values, long stateMask) {
    super(states, values, stateMask);
    this.states = states;
    this.values = values;
    this.stateMask = stateMask;
  }

  /** The value of the most specific state contained in {@code state}. */
  @SuppressWarnings("unchecked")
  @Override
  public T getValue(long state) {
    // Nothing checks this cast at run time; a value of the wrong type would fail only where the
    // caller uses it.
    return (T) super.getValue(state);
  }
}
