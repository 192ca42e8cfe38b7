/*
 * Mutable fields filled before making a hover target: the key view is assigned directly, and x and
 * y are boxed so null marks an unset coordinate, distinct from zero.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyView;

/** Collects a {@link HoverTarget}; the caller checks every field is set. */
public final class AccessPointViewBuilder {
  public SoftKeyView accessPointView;
  public Integer x;
  public Integer y;

  /** The byte only tells this constructor apart; it carries nothing. */
  public AccessPointViewBuilder(byte unused) {}

  public AccessPointViewBuilder setX(int x) {
    this.x = x;
    return this;
  }

  public AccessPointViewBuilder setY(int y) {
    this.y = y;
    return this;
  }
}
