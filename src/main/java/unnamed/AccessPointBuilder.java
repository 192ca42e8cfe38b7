/*
 * Mutable holder for an access point's fields, filled directly by a parser and turned into an
 * immutable AccessPointInfo; reset() brings every field back to its zero, false or null default so
 * one builder serves many nodes.
 */
package unnamed;

/** Collects the fields of an {@link AccessPointInfo}; reset() makes it ready for the next. */
public final class AccessPointBuilder {
  public String id;
  public int iconId;
  public String label;
  public String contentDescription;
  public boolean keyboardVisibility;
  public boolean selectable;
  public boolean activatable;
  public int mode;
  public int keyCode;
  public Object data;

  public AccessPointBuilder reset() {
    id = null;
    iconId = 0;
    label = null;
    contentDescription = null;
    keyboardVisibility = false;
    selectable = false;
    activatable = false;
    mode = 0;
    keyCode = 0;
    data = null;
    return this;
  }

  /**
   * AccessPointInfo copies each field here, so resetting or refilling the builder afterwards
   * leaves built infos unchanged.
   */
  public AccessPointInfo build() {
    return new AccessPointInfo(this);
  }
}
