/*
 * Null-tolerant equality for subtypes: two nulls are equal, null and non-null never are, otherwise
 * InputMethodSubtype.equals decides.
 */
package unnamed;

import android.view.inputmethod.InputMethodSubtype;

/** Compares input-method subtypes, either of which may be null. */
public final class SubtypeComparator {
  private SubtypeComparator() {}

  public static boolean equal(InputMethodSubtype a, InputMethodSubtype b) {
    return a == null ? b == null : a.equals(b);
  }
}
