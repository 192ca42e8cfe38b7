/*
 * Robolectric tests for experiment flags, from registration through fetch and commit to reading
 * the flags back. Creating the input method service builds
 * ExperimentConfigurations.defaultConfiguration and starts a register intent. The tests handle
 * that intent, and the scheduled fetch intent, by calling ExperimentIntentService.onHandleIntent
 * directly. They serve flags through PhenotypeApi and read phenotype_prefs to see whether a
 * configuration is marked available and when the last update was stored. defaultConfiguration is
 * static shared state, so it is cleared before each test and again before the reread.
 */
package com.google.android.apps.inputmethod.libs.experiments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.apps.inputmethod.hindi.HindiInputMethodService;
import com.google.android.apps.inputmethod.libs.framework.core.IExperimentConfiguration;
import com.google.android.gms.phenotype.Flag;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ExperimentConfigurations;
import unnamed.PhenotypeApi;

/** Experiment flags: registered, fetched and committed through the Phenotype stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ExperimentsTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Before
  public void newConfiguration() {
    // Clears the static configuration so each test builds its own rather than reusing one from an
    // earlier test.
    ExperimentConfigurations.defaultConfiguration = null;
  }

  /** Runs a service intent the way the system would hand it to the IntentService. */
  private static void handle(Intent intent) {
    // create() runs onCreate, then onHandleIntent is called directly, so the intent is processed
    // synchronously on the test thread.
    ExperimentIntentService service =
        Robolectric.buildService(ExperimentIntentService.class, intent).create().get();
    service.onHandleIntent(intent);
  }

  private SharedPreferences phenotypePrefs() {
    // Mode 0 is Context.MODE_PRIVATE.
    return context.getSharedPreferences("phenotype_prefs", 0);
  }

  @Test
  public void flagsRegisteredFetchedAndCommittedReachTheConfiguration() {
    // Creating the service sets defaultConfiguration and starts the register intent read below.
    Robolectric.buildService(HindiInputMethodService.class).create();
    IExperimentConfiguration configuration = ExperimentConfigurations.defaultConfiguration;
    List<Integer> changed = new ArrayList<>();
    // The observer collects the resource id of each flag whose value changes, so it shows exactly
    // which flags a commit altered.
    configuration.addObserver(R.bool.emoji_search_package_enabled, changed::add);
    Intent register = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    assertEquals("register", register.getAction());
    handle(register);
    String packageName = context.getPackageName();
    assertArrayEquals(new String[] {packageName}, PhenotypeApi.getRegistration(packageName));

    // Serving one flag marks a configuration as available once the main looper runs the posted
    // work.
    PhenotypeApi.serve(context, packageName, new Flag("emoji_search_package_enabled", false));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(phenotypePrefs().getBoolean("configuration_available", false));
    // The fetch the service start scheduled runs.
    AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    // The fetch scheduled at service start is an alarm; its PendingIntent's saved intent is
    // handled here like any other service intent.
    handle(shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent());

    assertFalse(configuration.getBoolean(R.bool.emoji_search_package_enabled, true));
    // This flag was not served, so it reads true.
    assertTrue(configuration.getBoolean(R.bool.conv2query_package_enabled, false));
    // Only the served flag changed, and the observer fired for it once.
    assertEquals(List.of(R.bool.emoji_search_package_enabled), changed);
    assertNotNull(PhenotypeApi.getCommittedSnapshot(packageName));
    // A committed fetch clears the available mark set when the flag was served.
    assertFalse(phenotypePrefs().getBoolean("configuration_available", true));
    // A later start reads the committed flags back from this device.
    ExperimentConfigurations.defaultConfiguration = null;
    assertFalse(ExperimentConfigurations.initialize(context)
        .getBoolean(R.bool.emoji_search_package_enabled, true));
  }

  @Test
  public void failedFetchKeepsFlagsAndLeavesTheConfigurationDue() {
    // The package was never registered, so the fetch below has nothing to commit.
    IExperimentConfiguration configuration =
        new PhenotypeExperimentConfiguration(context, "unregistered.package", "log");
    // The override stands in for flags already held locally and must survive the failed fetch.
    configuration.setBooleanOverride(R.bool.emoji_search_package_enabled, false);
    handle(ExperimentIntentService.createFetchIntent(context, "unregistered.package"));
    assertFalse(configuration.getBoolean(R.bool.emoji_search_package_enabled, true));
    assertTrue(phenotypePrefs().getBoolean("configuration_available", false));
    // A zero timestamp means no successful update was recorded.
    assertEquals(0, phenotypePrefs().getLong("phenotype_last_update_timestamp", 0));
    assertNull(PhenotypeApi.getCommittedSnapshot("unregistered.package"));
  }
}
