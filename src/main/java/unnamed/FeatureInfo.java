/*
 * Holds, for one feature that needs permissions, the message resource shown when they are denied,
 * the permissions needed and the listeners told of changes.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.FeaturePermissionsManager;

import java.util.ArrayList;
import java.util.List;

/** A feature that needs permissions: what to say when they are denied, and who is told. */
public final class FeatureInfo {
  public final int messageResId;
  public final String[] permissions;
  /**
   * Starts empty, and listeners are added straight to this mutable list.
   */
  public final List<FeaturePermissionsManager.OnFeatureChangedListener> listeners =
      new ArrayList<>();

  public FeatureInfo(int messageResId, String[] permissions) {
    this.messageResId = messageResId;
    this.permissions = permissions;
  }
}
