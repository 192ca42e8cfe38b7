/*
 * Immutable record of one access point, copied field by field from an AccessPointBuilder at
 * construction; the builder's iconId becomes iconResId, and nothing here changes afterwards.
 */
package unnamed;

/**
 * An access point: a feature shortcut on the access points bar or panel, with its icon and label.
 * A selectable one becomes the current access point while its feature is open; one with a key
 * code sends that key when launched.
 */
public final class AccessPointInfo {
  /**
   * The key under which the registry stores this access point, and the value its key sends when
   * pressed.
   */
  public final String id;
  public final int iconResId;
  public final String label;
  public final String contentDescription;
  /** Whether the keyboard stays shown while the feature is open. */
  public final boolean keyboardVisibility;
  public final boolean selectable;
  /** Whether its key shows as activated while the feature is open. */
  public final boolean activatable;
  /** Non-zero for a feature that counts as shown though it is not selectable. */
  public final int mode;
  /**
   * Zero means no key is sent; the key-code handler then declines to launch it.
   */
  public final int keyCode;
  public final Object data;

  public AccessPointInfo(AccessPointBuilder builder) {
    id = builder.id;
    iconResId = builder.iconId;
    label = builder.label;
    contentDescription = builder.contentDescription;
    keyboardVisibility = builder.keyboardVisibility;
    selectable = builder.selectable;
    activatable = builder.activatable;
    mode = builder.mode;
    keyCode = builder.keyCode;
    data = builder.data;
  }
}
