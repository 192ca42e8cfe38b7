/*
 * Creates the value array for entries that hold a single soft key; every slot starts null.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.SoftKeyDef;

/** Value arrays of the entries that map a key to one soft key. */
public final class SoftKeyFactory implements ValueFactory<SoftKeyDef> {
  @Override
  public SoftKeyDef[] create(int size) {
    return new SoftKeyDef[size];
  }
}
