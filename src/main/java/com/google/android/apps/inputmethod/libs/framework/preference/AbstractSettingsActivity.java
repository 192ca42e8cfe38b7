/*
 * Base preference activity for the keyboard settings screens. It builds the options menu, which
 * has shortcuts to two activities that subclasses supply and to an about page. It ties the feature
 * permissions manager to the activity while it is resumed, and it listens for preference changes
 * between onStart and onStop. onCreate reads the entry point from the "entry" extra, and onResume
 * and onPause both use it, so onCreate must run first. onRestart and onStart together clear the
 * restart flags. Pressing back sets a flag that onPause reads and resets when it decides whether
 * to show the input method picker.
 */
package com.google.android.apps.inputmethod.libs.framework.preference;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.android.apps.inputmethod.libs.framework.core.FeaturePermissionsManager;
import com.google.android.apps.inputmethod.libs.framework.core.IMetrics;

import unnamed.BitmapUtils;
import unnamed.DeviceUtils;
import unnamed.ExperimentConfig;
import unnamed.AccessibilityHelper;
import unnamed.InputMethodHelper;
import unnamed.MetricsFactory;
import unnamed.SettingsCallbacks;

/**
 * Base settings activity which handles the common menu items, header clicks
 * and feature permission callbacks.
 */
public abstract class AbstractSettingsActivity extends PreferenceActivity
    implements SharedPreferences.OnSharedPreferenceChangeListener, IPreferenceHandler, SettingsCallbacks {
  
  /**
   * Position of the last clicked header that shows a fragment or has no intent. It starts at 0, so
   * the first row is checked on the first resume.
   */
  private int headerPosition;
  private IMetrics metrics = MetricsFactory.getMetrics();
  
  private ExperimentConfig settingsRegistry;
  private String entryPoint;
  /**
   * Cleared by onStart whenever the activity is coming back through onRestart.
   */
  public boolean restartRequested;
  /**
   * Cleared by onStart only when restartRequested is still true after that first check.
   */
  public boolean pendingRestart;
  
  private AccessibilityHelper messageDisplay;
  /**
   * Set by onRestart, then read and reset by the onStart that follows it.
   */
  private boolean restarting;
  /**
   * Set by onBackPressed, which the home item also calls, and consumed and reset in onPause.
   */
  private boolean backPressed;
  /** Set by a subclass once it has built its headers, and once it has started its first run. */
  protected boolean headersBuilt;
  protected boolean firstRunShown;

  public interface IPreferenceRefreshController {
    
    void init(PreferenceScreen rootPreferenceScreen, int xmlResId, int parentPreferenceResId);

    void show();

    void hide();
  }

  /**
   * Returns the activity opened by the full settings menu item.
   */
  public abstract Class<? extends Activity> getMainActivityClass();

  /**
   * Returns the activity opened by the language settings menu item.
   */
  public abstract Class<? extends Activity> getSecondaryActivityClass();

  /**
   * Returns whether the app icon is enabled.
   */
  public abstract boolean isAppIconEnabled();

  /**
   * Starts the first run if the app's setup needs it, on each resume; returns whether the first
   * run is complete.
   */
  protected boolean checkFirstRun() {
    // The default has no first run and reports it as complete; onResume ignores the result either
    // way.
    return true;
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    // Do nothing here.
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Must be created here, because onStart registers this activity as a listener on it.
    settingsRegistry = ExperimentConfig.getInstance(this);
    new InputMethodHelper(this);

    super.onCreate(savedInstanceState);

    final ActionBar actionBar = getActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
    }

    final Intent intent = getIntent();
    // With no "entry" extra, the entry point defaults to "system_settings", and later equality
    // checks compare against that value.
    entryPoint = intent.hasExtra("entry") ? intent.getStringExtra("entry") : "system_settings";
    
    metrics.logMetrics(34, entryPoint);

    messageDisplay = AccessibilityHelper.getInstance(this);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.settings, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    boolean activityStarted = false;
    if (id == android.R.id.home) {
      // Home behaves like back, so it also sets backPressed, and the picker logic in onPause
      // applies.
      onBackPressed();
      activityStarted = true;
    } else if (id == R.id.menu_full_settings
        || id == R.id.menu_language_settings) {
      Class<? extends Activity> cls = (id == R.id.menu_full_settings)
          ? getMainActivityClass() : getSecondaryActivityClass();
      Intent intent = new Intent();
      // The target is addressed by its canonical class name, which the subclass-supplied class
      // determines.
      intent.setClassName(this, cls.getCanonicalName());
      startActivity(intent);
      activityStarted = true;
    } else if (id == R.id.menu_learn_more) {
      // Reopens this same activity class showing only CommonPreferenceFragment, with the about
      // title, no header list and "setting_about" as the fragment to show.
      final Intent intent = new Intent(this, getClass());
      intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, CommonPreferenceFragment.class.getName());
      intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_TITLE, R.string.about_title);
      intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
      intent.putExtra("PREFERENCE_FRAGMENT", "setting_about");
      startActivity(intent);
      activityStarted = true;
    } else {
      // Any other item falls through to the superclass, and its result is returned unchanged.
      activityStarted = super.onOptionsItemSelected(item);
    }

    return activityStarted;
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Paired with removeListener in onStop, so preference changes reach this activity only while
    // it is started.
    settingsRegistry.addListener((SharedPreferences.OnSharedPreferenceChangeListener) this);

    // The restarting check must come before the restartRequested check. A restart therefore clears
    // restartRequested, and pendingRestart then stays as it was.
    if (restarting) {
      restartRequested = false;
    }
    
    if (restartRequested) {
      pendingRestart = false;
    }

    restarting = false;
  }

  @Override
  protected void onResume() {
    super.onResume();
    FeaturePermissionsManager permissionsManager = FeaturePermissionsManager.getInstance(this);
    permissionsManager.setActivity(this);
    // Syncing is skipped only when the screen was opened from the app icon and the app icon is
    // enabled.
    if (!entryPoint.equals("app_icon") || !isAppIconEnabled()) {
      permissionsManager.syncFeaturePreferences();
    }

    checkFirstRun();
    // Selects the last clicked header item.
    getListView().setItemChecked(headerPosition, true);
    messageDisplay.announce(
        getString(R.string.a11y_activity_created, getString(R.string.settings_screen_name)), 1, 0);
  }

  @Override
  protected void onPause() {
    super.onPause();

    // Undoes the setActivity call made in onResume, so the manager stops referring to a paused
    // activity.
    FeaturePermissionsManager.getInstance(this).clearActivity(this);

    // Only entry points from the keyboard, "long_press_comma" and "access_point", lead to the
    // picker.
    boolean showInputMethodPicker = (entryPoint.equals("long_press_comma")
        || entryPoint.equals("access_point"));
    if (backPressed && showInputMethodPicker) {
      // Settings opened from the keyboard show the input method picker when left with back.
      new InputMethodHelper(this).showInputMethodPicker();
    }
    // Reset on every pause, so a later pause that was not caused by back does not show the picker.
    backPressed = false;
    messageDisplay.announce(
        getString(R.string.a11y_activity_closed, getString(R.string.settings_screen_name)), 1, 0);
  }

  @Override
  protected void onStop() {
    metrics.logMetrics(35);
    settingsRegistry.removeListener(this);
    super.onStop();
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // Tells the following onStart that this start is a restart rather than a first start.
    restarting = true;
  }

  @Override
  public void initializePreferenceItems(PreferenceScreen screen) {
    // Every removal targets the keyboard category. Vibration settings go when the device has no
    // vibrator, the key preview setting goes when previews are unsupported, and the orientation
    // and one-handed settings go on tablets.
    if (!DeviceUtils.hasVibrator(this)) {
      BitmapUtils.removePreference(this, screen, R.string.setting_keyboard_category_key, R.string.pref_key_vibrate_on_keypress);
      BitmapUtils.removePreference(this, screen, R.string.setting_keyboard_category_key, R.string.pref_key_vibration_duration);
    }
    if (!DeviceUtils.supportsKeyPreview(this)) {
      BitmapUtils.removePreference(this, screen, R.string.setting_keyboard_category_key, R.string.pref_key_show_popup_on_keypress_default);
    }
    if (DeviceUtils.isTablet(this)) {
      BitmapUtils.removePreference(this, screen, R.string.setting_keyboard_category_key,
          R.string.settings_key_is_orientation_aware_enabled);
      BitmapUtils.removePreference(this, screen, R.string.setting_keyboard_category_key,
          R.string.settings_key_one_handed_mode_pref_enum_value);
    }
  }

  @Override
  public void onHeaderClick(Header header, int position) {
    // Fragment arguments may map to an override intent, which replaces the header's intent before
    // the superclass handles the click.
    if (header.fragmentArguments != null) {
      Intent overrideIntent = BitmapUtils.getOverrideIntent(this, header.fragmentArguments);
      if (overrideIntent != null) {
        header.intent = overrideIntent;
      }
    }

    super.onHeaderClick(header, position);

    // Headers that only launch an intent are not remembered, so the checked row stays on the last
    // header shown in this activity.
    if ((header.fragment != null) || (header.intent == null)) {
      headerPosition = position;
    }
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    FeaturePermissionsManager permissionsManager = FeaturePermissionsManager.getInstance(this);
    permissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public void onBackPressed() {
    // The flag is set before super, because super may finish the activity and trigger onPause,
    // which reads it.
    backPressed = true;
    super.onBackPressed();
  }
}
