/*
 * Runnable that calls clearHint on the access points helper and keeps no state of its own, so one
 * instance can be posted and removed again.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.AccessPointsViewHelper;

/** Takes the access points hint away. */
public final class DismissRunnable implements Runnable {
  private final AccessPointsViewHelper helper;

  public DismissRunnable(AccessPointsViewHelper helper) {
    this.helper = helper;
  }

  @Override
  public void run() {
    helper.clearHint();
  }
}
