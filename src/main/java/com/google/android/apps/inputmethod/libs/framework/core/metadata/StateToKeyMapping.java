package com.google.android.apps.inputmethod.libs.framework.core.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import unnamed.DebugFlags;
import unnamed.LongArrays;
import unnamed.StateMasks;

/**
 * A constant mapping from input view states to values.
 *
 * Each key in the mapping is a state mask - a bit combination of boolean
 * states.
 */
public class StateToKeyMapping implements Parcelable {
  public final long[] stateMasks;
  public final Object[] values;
  public final long combinedMask;

  /**
   * Retrieves a mapped value, based on the provided state. This searches a
   * least-specific-first list of state masks and returns the value of the last
   * state mask that matches the provided state.
   *
   * @param state the state in which to get the value
   * @return the mapped value
   */
  public Object getValue(long state) {
    // When the state shares no bit with any stored mask, no mask other than the zero mask at index
    // 0 can match, so the scan is skipped.
    if ((combinedMask & state) != 0L) {
      // Masks are ordered least specific first, so scanning from the end returns the most specific
      // mask fully contained in the state. For example, with masks {0, 0x1, 0x3} and state 0x7,
      // the mask 0x3 wins.
      for (int i = stateMasks.length - 1; i >= 0; i--) {
        long mask = stateMasks[i];
        if ((state & mask) == mask) {
          return values[i];
        }
      }
      return null;  // should not happen
    } else {
      // Index 0 holds the default mask 0 that every builder starts with, so its value is the
      // fallback.
      return values[0];
    }
  }

  /**
   * Returns the exact mapped value, based on the provided state mask.
   *
   * @param mask the state mask to get the value from
   * @return the mapped value
   */
  public Object getExactValue(long mask) {
    for (int i = 0, size = stateMasks.length; i < size; i++) {
      if (mask == stateMasks[i]) {
        return values[i];
      }
    }
    return null;
  }

  /**
   * A builder for a {@code StateToKeyMapping} instance.
   */
  public static final class Builder {
    private final ArrayFactory arrayFactory;
    private final List<Long> masks = new ArrayList<Long>();
    private final List<Object> values = new ArrayList<Object>();

    /**
     * Creates a builder that uses the provided array factory to construct
     * the values array of the resulting mapping.
     */
    Builder(ArrayFactory arrayFactory) {
      this.arrayFactory = arrayFactory;
      // Slot 0 is always the catch-all mask 0, which getValue falls back on; its value stays null
      // until someone puts a value for mask 0.
      masks.add(0L);
      values.add(null);
    }

    /**
     * Associates a mask with a value.
     *
     * @param mask the mask to add
     * @param value the value to associate with the mask
     * @return the {@code Builder} instance
     */
    public Builder put(long mask, Object value) {
      // When the mask is already present, only its value is replaced and its position in the order
      // is kept.
      int index = masks.indexOf(mask);
      if (index >= 0) {
        values.set(index, value);
      } else {
        if (DebugFlags.DEBUG) {
          // The search starts at 1 because the catch-all mask 0 at index 0 would contain every
          // mask. An earlier mask that is a superset of the new one would never be reached,
          // because the new one is later in the order and is checked first.
          index = indexOfMatch(mask, 1);
          if (index != -1) {
            throw new RuntimeException(
                "Found inaccessible state in key mapping: " +
                StateMasks.toDebugString(masks.get(index), null) + " shadowed by " +
                StateMasks.toDebugString(mask, null));
          }
        }
        masks.add(mask);
        values.add(value);
      }
      return this;
    }

    /**
     * Puts the specified value into the mapping under the specified key, then
     * removes all previous states that are hidden behind the key.
     *
     * @param mask the mask to add
     * @param value the value to associate with the mask
     * @return the {@code Builder} instance
     */
    public Builder putOverriding(long mask, Object value) {
      if (mask != 0L) {
        // The index is recomputed after each removal, because removal shifts the remaining
        // entries. Every earlier mask that is a superset of the new mask is dropped.
        for (int i; (i = indexOfMatch(mask, 0)) != -1; ) {
          masks.remove(i);
          values.remove(i);
        }
      } else {
        // Mask 0 is contained in every state, so it replaces the whole mapping, and the catch-all
        // ends up as the only entry.
        masks.clear();
        values.clear();
      }
      masks.add(mask);
      values.add(value);
      return this;
    }

    /**
     * Resets the values added to the builder.
     */
    public Builder reset() {
      masks.clear();
      values.clear();
      masks.add(0L);
      values.add(null);
      return this;
    }

    /**
     * Finds the index of the first added state that the provided state matches.
     * The comparision is made by applying the bitwise AND operation to each
     * mask of the builder and the provided state and checking if the result is
     * equal to the provided state.
     *
     * @param mask the mask to find a match for
     * @param start the index in the list of masks to start checking
     * @return the index of the (first) matching state, or -1 if there is no
     *     match
     */
    int indexOfMatch(long mask, int start) {
      for (int i = start, size = masks.size(); i < size; i++) {
        if ((masks.get(i) & mask) == mask) {
          return i;
        }
      }
      return -1;
    }

    /**
     * Creates and returns a {@code StateToKeyMapping} instance populated from
     * this builder.
     *
     * @return a {@code StateToKeyMapping} instance populated from this builder
     */
    StateToKeyMapping build() {
      final long[] masks = LongArrays.toArray(this.masks);
      final Object[] values = this.values.toArray(
          arrayFactory.create(this.values.size()));
      final long combinedMask = StateMasks.combine(masks);
      return new StateToKeyMapping(masks, values, combinedMask);
    }
  }

  /**
   * A simple factory interface that creates an array of the specified size.
   */
  public interface ArrayFactory {
    /**
     * Returns a new array of the specified size.
     *
     * @param size the size of the array to create
     * @return the new array
     */
    Object[] create(int size);
  }

  /** Creates a new StateToKeyMapping. */
  protected StateToKeyMapping(long[] stateMasks, Object[] values, long mask) {
    this.stateMasks = stateMasks;
    this.values = values;
    this.combinedMask = mask;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
  }
}
