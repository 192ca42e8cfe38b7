/*
 * Builds the outer array only; every slot starts null until a soft key array is stored in it, e.g.
 * size 3 gives three null rows.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.SoftKeyDef;

/** Value arrays of the entries that map a key group view to a list of soft keys. */
public final class SoftKeyArrayFactory implements ValueFactory<SoftKeyDef[]> {
  @Override
  public SoftKeyDef[][] create(int size) {
    return new SoftKeyDef[size][];
  }
}
