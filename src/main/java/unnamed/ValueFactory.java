/*
 * Narrows ArrayFactory.create to return T[], so callers get typed arrays without casting.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.StateToKeyMapping;

/** Makes the typed value arrays of the entries of a key mapping. */
public interface ValueFactory<T> extends StateToKeyMapping.ArrayFactory {
  @Override
  T[] create(int size);
}
