/*
 * Tracks one keyboard view's current state bits and pushes the matching soft key definitions onto
 * it. Two mappings can apply: the view definition's own and an optional top keyMapping. The update
 * methods walk the base mapping first, skipping ids the top one maps, then the top one, resolving
 * each entry with getValue(currentState). applyKeyDefs pushes the keys queued in keyDefOverrides,
 * and boundKeyViews remembers what each key view shows so unchanged keys are not set again.
 * Nothing is touched while view is null.
 */
package unnamed;

import android.util.SparseArray;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyMappingDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardViewDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.SoftKeyDef;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyboardView;
import com.google.android.apps.inputmethod.libs.framework.keyboard.widget.SoftKeyListHolder;

/**
 * Puts the soft key definitions of a keyboard view's key mappings on its key views and key holders
 * for the current keyboard state. A key mapping set on top of the view definition's own (e.g. of
 * another language) wins for the keys it maps.
 */
public final class KeyboardViewState {
  public final KeyboardViewDef viewDef;
  public SoftKeyboardView view;
  /**
   * The state bits each mapping entry is resolved against; set it before calling the update
   * methods.
   */
  public long currentState;
  /** The mapping set on top of the view definition's, or null. */
  public KeyMappingDef keyMapping;
  /** Keys to set again at the next {@link #applyKeyDefs}, e.g. when a mapping is dropped. */
  public final SparseArray<SoftKeyDef> keyDefOverrides = new SparseArray<SoftKeyDef>();
  /** The definition last put on each key view of {@link #view}, by key id. */
  public SparseArray<SoftKeyDef> boundKeyViews;

  public KeyboardViewState(KeyboardViewDef viewDef) {
    this.viewDef = viewDef;
  }

  /** Sets the keys whose mapping depends on the changed state bits; all keys for 0. */
  public void updateKeyStates(long changedBits) {
    if (view != null) {
      // Passing the top mapping as over keeps the base from setting keys the top one will set, so
      // each key gets one call per pass.
      setKeys(viewDef.keyMapping, changedBits, keyMapping);
      setKeys(keyMapping, changedBits, null);
    }
  }

  /** Sets the key holders whose key lists depend on the changed state bits; all for 0. */
  public void updateViewStates(long changedBits) {
    if (view != null) {
      setHolders(viewDef.keyMapping, changedBits, keyMapping);
      setHolders(keyMapping, changedBits, null);
    }
  }

  /** Queues the keys of the top mapping for the current state. */
  public void rebuildKeyDefs() {
    if (keyMapping != null) {
      for (int i = 0; i < keyMapping.keyDefs.size(); i++) {
        // The keys are queued rather than set, so no view is needed now; applyKeyDefs sets them
        // once a view is attached.
        keyDefOverrides.put(keyMapping.keyDefs.keyAt(i),
            keyMapping.keyDefs.valueAt(i).getValue(currentState));
      }
    }
  }

  /** Sets the queued keys on the view, and the key holders of the mappings. */
  public void applyKeyDefs() {
    if (view != null) {
      for (int i = 0; i < keyDefOverrides.size(); i++) {
        setKey(keyDefOverrides.keyAt(i), keyDefOverrides.valueAt(i));
      }
      // Clearing after the pass means each queued key is set only once; the holders are then
      // refreshed for every state bit.
      keyDefOverrides.clear();
      updateViewStates(0L);
    }
  }

  private void setKeys(KeyMappingDef mapping, long changedBits, KeyMappingDef over) {
    if (mapping == null) {
      return;
    }
    for (int i = 0; i < mapping.keyDefs.size(); i++) {
      int keyId = mapping.keyDefs.keyAt(i);
      MappingEntry<SoftKeyDef> entry = mapping.keyDefs.valueAt(i);
      // Example: an entry whose stateMask is 0b10 is set again when changedBits is 0b110 but not
      // when it is 0b001.
      if ((over == null || over.keyDefs.indexOfKey(keyId) < 0)
          && (changedBits == 0L || (entry.stateMask & changedBits) != 0L)) {
        setKey(keyId, entry.getValue(currentState));
      }
    }
  }

  private void setKey(int keyId, SoftKeyDef softKeyDef) {
    if (boundKeyViews == null) {
      boundKeyViews = new SparseArray<SoftKeyDef>();
    }
    // A key already showing the definition keeps it, unless a full pass has to mark it as set.
    if (boundKeyViews.indexOfKey(keyId) < 0 || boundKeyViews.get(keyId) != softKeyDef
        || view.keyDefApplied != null) {
      boundKeyViews.put(keyId, softKeyDef);
      view.setSoftKeyDef(keyId, softKeyDef);
    }
  }

  private void setHolders(KeyMappingDef mapping, long changedBits, KeyMappingDef over) {
    if (mapping == null) {
      return;
    }
    for (int i = 0; i < mapping.keyDefArrays.size(); i++) {
      int holderId = mapping.keyDefArrays.keyAt(i);
      MappingEntry<SoftKeyDef[]> entry = mapping.keyDefArrays.valueAt(i);
      // Holders are found in the view by id; a mapping entry whose holder the view lacks is
      // skipped.
      int index = view.softKeyViewsHolders.indexOfKey(holderId);
      if (index >= 0 && (over == null || over.keyDefArrays.indexOfKey(holderId) < 0)
          && (changedBits == 0L || (entry.stateMask & changedBits) != 0L)) {
        SoftKeyListHolder holder = view.getSoftKeyListHolder(index);
        if (holder != null) {
          holder.setSoftKeyDefs(entry.getValue(currentState));
          if (view.holderDefApplied != null) {
            // When the view keeps holderDefApplied, it records by holder index which holders a
            // pass has filled.
            view.holderDefApplied[index] = true;
          }
        }
      }
    }
  }
}
