/*
 * putValue and setValue grow two parallel lists that build turns into a MappingEntry, with the
 * factory supplying the typed array for the values.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the states and values of a {@link MappingEntry}, least specific state first. It starts
 * with the catch-all state 0 mapped to null.
 */
public final class MappingEntryBuilder<T> {
  public final List<Long> states = new ArrayList<Long>();
  public final List<T> values = new ArrayList<T>();
  private final ValueFactory<T> factory;

  public MappingEntryBuilder(ValueFactory<T> factory) {
    this.factory = factory;
    // State 0 is contained in every state; its null value stands for no value until putValue(0,
    // ...) or setValue(0, ...) replaces it.
    states.add(0L);
    values.add(null);
  }

  /** Maps the state to the value: in place if the state is there, else as the most specific. */
  public MappingEntryBuilder<T> putValue(long state, T value) {
    // indexOf boxes the long, and Long.equals compares values, so an existing state is found.
    int index = states.indexOf(state);
    if (index >= 0) {
      values.set(index, value);
    } else {
      states.add(state);
      values.add(value);
    }
    return this;
  }

  /**
   * Maps the state to the value as the most specific state, first dropping every state that
   * contains it, since the new one would hide them; state 0 replaces everything.
   */
  public MappingEntryBuilder<T> setValue(long state, T value) {
    // Walking backwards keeps unvisited indexes in place as entries go. Example: with [0, shift,
    // shift+lang_hi], setValue(shift, v) drops both shift entries and keeps 0, giving [0, shift].
    for (int i = states.size() - 1; i >= 0; i--) {
      if ((states.get(i) & state) == state) {
        states.remove(i);
        values.remove(i);
      }
    }
    states.add(state);
    values.add(value);
    return this;
  }

  public MappingEntry<T> build() {
    long[] stateArray = LongArrays.toArray(states);
    return new MappingEntry<T>(stateArray, values.toArray(factory.create(values.size())),
        StateMasks.combine(stateArray));
  }
}
