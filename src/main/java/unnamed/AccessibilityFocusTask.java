/*
 * Runnable holding a helper and a view; when run it requests accessibility focus on the view, but
 * only if the helper's accessibility state is enabled at that moment.
 */
package unnamed;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

/** Moves the accessibility focus to a popup item once it is laid out. */
public final class AccessibilityFocusTask implements Runnable {
  private final PopupAccessibilityHelper helper;
  private final View view;

  public AccessibilityFocusTask(PopupAccessibilityHelper helper, View view) {
    this.helper = helper;
    this.view = view;
  }

  @Override
  public void run() {
    if (helper.accessibilityState.enabled) {
      view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
    }
  }
}
