/*
 * Tests flows that run across the app. Turning on a feature that needs a runtime permission starts
 * PermissionsActivity, and its answer reaches FeaturePermissionsManager's listeners and the stored
 * setting. A boot broadcast sets the launcher icon's enabled state. Service creation deletes the
 * transient files TransientFileCleaner tracks and records metrics. Static singletons keep state
 * between tests in one run, so they are cleared by reflection before each test. Main-looper idling
 * runs the work the code posts.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.android.apps.inputmethod.hindi.HindiInputMethodService;
import com.google.android.apps.inputmethod.hindi.R;
import com.google.android.apps.inputmethod.hindi.SettingsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import unnamed.ExperimentConfig;
import unnamed.ExperimentConfigurations;
import unnamed.MetricsFactory;
import unnamed.MetricsRecorder;
import unnamed.PermissionsInitializer;

/**
 * Runtime permissions for a feature, the launcher icon after boot, transient files and metrics at
 * the service's start.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionsAndBackgroundJobsTest {
  private final Context context = RuntimeEnvironment.getApplication();

  /** The app-wide singletons start again with this test's application. */
  @Before
  public void resetSingletons() throws Exception {
    // Clearing the instance makes getInstance build a fresh manager on this test's application,
    // without the listeners or features left by an earlier test.
    setStatic(FeaturePermissionsManager.class, "sInstance", null);
    // Resetting the flag lets PermissionsInitializer.install do its setup again in this test.
    setStatic(PermissionsInitializer.class, "installed", false);
    ExperimentConfigurations.defaultConfiguration = null;
  }

  private static void setStatic(Class<?> type, String name, Object value) throws Exception {
    // A renamed or removed field throws NoSuchFieldException here, so setup fails instead of
    // leaving stale state.
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    // The receiver is null because the fields are static.
    field.set(null, value);
  }

  @Test
  public void missingPermissionOpensPermissionsActivityAndTheGrantReachesTheFeature() {
    // The keyboard service registers its features as it starts.
    Robolectric.buildService(HindiInputMethodService.class).create();
    // Service creation has registered the features, so the manager now knows the contacts
    // dictionary feature.
    FeaturePermissionsManager manager = FeaturePermissionsManager.getInstance(context);
    List<Boolean> changes = new ArrayList<>();
    manager.addFeatureListener(R.string.pref_key_enable_contacts_dictionary,
        (feature, enabled) -> changes.add(enabled));
    // Drops the activities started while the service was being created, so the next started
    // activity is the permission request.
    shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

    ExperimentConfig.getInstance(context).setBoolean(
        context.getString(R.string.pref_key_enable_contacts_dictionary), true);
    // Runs the reaction the setting change posts to the main looper, which starts the permission
    // activity.
    shadowOf(Looper.getMainLooper()).idle();
    Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(PermissionsActivity.class.getName(), request.getComponent().getClassName());
    // Until the permission is answered, no listener is told and the feature stays off.
    assertTrue(changes.isEmpty());
    assertFalse(manager.isFeatureEnabled(R.string.pref_key_enable_contacts_dictionary));

    ActivityController<PermissionsActivity> controller =
        Robolectric.buildActivity(PermissionsActivity.class, request).setup();
    ShadowActivity.PermissionsRequest asked =
        shadowOf(controller.get()).getLastRequestedPermission();
    assertArrayEquals(new String[] {Manifest.permission.READ_CONTACTS},
        asked.requestedPermissions);
    // The grant is applied before the result is delivered, so a permission check made while
    // handling the result sees it granted.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
        new int[] {PackageManager.PERMISSION_GRANTED});

    // Exactly one change, to enabled.
    assertEquals(List.of(true), changes);
    assertTrue(manager.isFeatureEnabled(R.string.pref_key_enable_contacts_dictionary));
    assertTrue(controller.get().isFinishing());
  }

  @Test
  public void deniedPermissionTurnsTheFeatureOff() {
    PermissionsInitializer.install(context);
    String key = context.getString(R.string.pref_key_enable_contacts_dictionary);
    ExperimentConfig.getInstance(context).setBoolean(key, true);
    shadowOf(Looper.getMainLooper()).idle();
    Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    ActivityController<PermissionsActivity> controller =
        Robolectric.buildActivity(PermissionsActivity.class, request).setup();
    ShadowActivity.PermissionsRequest asked =
        shadowOf(controller.get()).getLastRequestedPermission();
    controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
        new int[] {PackageManager.PERMISSION_DENIED});
    // The default of true means false can only come from a stored value, written when the
    // permission was denied.
    assertFalse(ExperimentConfig.getInstance(context).getBoolean(key, true));
  }

  @Test
  public void bootSetsTheLauncherIconState() {
    ComponentName icon = new ComponentName(context, SettingsActivity.class);
    PackageManager packageManager = context.getPackageManager();
    // The icon starts disabled so that enabling it by the boot receiver is observable.
    packageManager.setComponentEnabledSetting(icon,
        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    // Lets the broadcast's receiver run on the main looper.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
        packageManager.getComponentEnabledSetting(icon));
  }

  @Test
  public void serviceStartDeletesTrackedTransientFiles() throws Exception {
    TransientFileCleaner cleaner = new TransientFileCleaner(context);
    File file = cleaner.getFile("old_model.bin");
    new FileOutputStream(file).close();
    // Metadata marks the file as tracked; untracked.bin gets none, and the assertions show it is
    // left alone.
    cleaner.setMetaData("old_model.bin", TransientFileCleaner.MetaData.create(context));
    File kept = cleaner.getFile("untracked.bin");
    new FileOutputStream(kept).close();

    Robolectric.buildService(HindiInputMethodService.class).create();

    assertFalse(file.exists());
    assertTrue(kept.exists());
    // The file's metadata entry is removed along with the file.
    assertEquals(null, cleaner.getMetaData("old_model.bin"));
  }

  @Test
  public void versionStrategyDeletesOnlyFilesOfAnotherVersion() throws Exception {
    TransientFileCleaner cleaner = new TransientFileCleaner(context);
    cleaner.setMetaData("current.bin", TransientFileCleaner.MetaData.create(context));
    // Gives this file a package version other than the one create(context) records, so only it
    // matches the version strategy.
    cleaner.setMetaData("older.bin", TransientFileCleaner.MetaData.create(context)
        .put("metadata.package_version", "0.0_0"));
    new FileOutputStream(cleaner.getFile("current.bin")).close();
    new FileOutputStream(cleaner.getFile("older.bin")).close();
    // Returns the number of files deleted: 1, because only older.bin carries another version and
    // current.bin survives both strategies.
    assertEquals(1, cleaner.deleteFiles(TransientFileCleaner.VERSION_DELETE,
        TransientFileCleaner.UNUSED_DELETE));
    assertTrue(cleaner.getFile("current.bin").exists());
    assertFalse(cleaner.getFile("older.bin").exists());
  }

  @Test
  public void serviceEventsAndTimersReachTheMetrics() {
    MetricsRecorder metrics = (MetricsRecorder) MetricsFactory.getMetrics();
    // The metrics recorder is shared across tests, so counts are read before the start and
    // compared as deltas.
    int starts = metrics.getCount(1);
    int flagLoads = metrics.getTimings(96).size();
    Robolectric.buildService(HindiInputMethodService.class).create();
    assertEquals(starts + 1, metrics.getCount(1));
    // The experiment flags are read from this device under a timer.
    assertEquals(flagLoads + 1, metrics.getTimings(96).size());
  }
}
