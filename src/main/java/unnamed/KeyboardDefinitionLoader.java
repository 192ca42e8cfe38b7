/*
 * Owns one Definition whose SparseArray maps key ids to soft key definitions; getDefinition always
 * returns that same instance, so callers share every later addition.
 */
package unnamed;

import android.util.SparseArray;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.SoftKeyDef;

/** Collects the soft key definitions a {@link SoftKeyXmlHandler} reads, by key id. */
public final class KeyboardDefinitionLoader {

  /** What was read. */
  public static final class Definition {
    public final SparseArray<SoftKeyDef> softKeyDefs = new SparseArray<>();
  }

  private final Definition definition = new Definition();

  public Definition getDefinition() {
    return definition;
  }
}
