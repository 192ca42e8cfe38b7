/*
 * Holds parsed soft keys keyed by key id, and, visible only in the package, soft key templates
 * keyed by template id.
 */
package com.google.android.apps.inputmethod.libs.framework.core.metadata;

import android.util.SparseArray;

/** The soft keys and soft key templates an XML resource defines, by id. */
public final class SoftKeysDef {
  public final SparseArray<SoftKeyDef> softKeys = new SparseArray<SoftKeyDef>();
  final SparseArray<SoftKeyDef.TemplateSoftKeyDefBuilder> templates =
      new SparseArray<SoftKeyDef.TemplateSoftKeyDefBuilder>();
}
