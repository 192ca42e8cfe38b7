/*
 * Mutable carrier of a keyboard type and a flag, recycled through a shared bounded pool, so a
 * reused instance keeps earlier values until they are set.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardGroupDef;

/** A keyboard activation passed on to an async IME's background thread. */
public final class KeyboardActivation {
  public static final ObjectPool<KeyboardActivation> POOL =
      new BoundedObjectPool<KeyboardActivation>(4);
  public KeyboardGroupDef.KeyboardType keyboardType;
  public boolean hasDistractor;
}
