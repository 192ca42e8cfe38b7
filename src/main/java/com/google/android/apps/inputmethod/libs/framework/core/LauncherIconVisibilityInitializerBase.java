package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import unnamed.ComponentUtils;
import unnamed.DebugLog;

/**
 * Responds to broadcastable events for refreshing the visibility of the launcher icon. The logic
 * for whether or not the launcher icon should be shown must be implemented in a sub-class.
 */
public abstract class LauncherIconVisibilityInitializerBase extends BroadcastReceiver {
  // List of intent actions that trigger the component visibility
  // computation
  private static List triggerActions = Arrays.asList(new String[]{
      "android.intent.action.BOOT_COMPLETED",
      // Sent when this package is replaced.
      "android.intent.action.MY_PACKAGE_REPLACED"
  });

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    DebugLog.log(action);

    // Other actions delivered to this receiver are logged and then ignored.
    if (triggerActions.contains(action)) {
      refreshVisibility(context);
    }
  }

  protected final void refreshVisibility(Context context) {
    boolean showIcon = shouldShowIcon(context);
    // The icon is shown by enabling or disabling the component, so the subclass's answer is
    // applied on every trigger, including after boot.
    ComponentUtils.setComponentEnabled(context, getComponentClass(), showIcon);
  }

  /** Returns the component whose enabled state is refreshed. */
  protected abstract Class getComponentClass();

  /**
   * Evaluates whether or not to show the launcher icon.
   */
  protected abstract boolean shouldShowIcon(Context context);
}
