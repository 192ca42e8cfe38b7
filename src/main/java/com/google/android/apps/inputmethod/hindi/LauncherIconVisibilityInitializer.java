/*
 * Tells the framework's launcher-icon initializer which component's icon it governs, the settings
 * activity, and answers that the icon is shown in every context.
 */
package com.google.android.apps.inputmethod.hindi;

import android.content.Context;

import com.google.android.apps.inputmethod.libs.framework.core.LauncherIconVisibilityInitializerBase;

/**
 * The manifest's receiver for boot and package updates: shows the settings' launcher icon, as
 * {@link SettingsActivity#isAppIconEnabled()} says this app has one.
 */
public final class LauncherIconVisibilityInitializer extends LauncherIconVisibilityInitializerBase {
  @Override
  protected Class getComponentClass() {
    return SettingsActivity.class;
  }

  @Override
  protected boolean shouldShowIcon(Context context) {
    return true;
  }
}
