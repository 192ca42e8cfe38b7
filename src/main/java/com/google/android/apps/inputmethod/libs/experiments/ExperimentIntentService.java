/*
 * An IntentService that talks to Phenotype through a Google API client, connected in onCreate and
 * disconnected in onDestroy. A "register" intent registers the package with its version, log
 * sources and properties. A "fetch" intent, built by createFetchIntent, pulls a configuration
 * snapshot, persists it through the experiment configuration and then commits it on the server,
 * retrying up to three times. The outcome is written to phenotype_prefs, the same file where the
 * update broadcast receiver sets configuration_available.
 */
package com.google.android.apps.inputmethod.libs.experiments;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.apps.inputmethod.libs.framework.core.IExperimentConfiguration;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.phenotype.Configurations;

import java.util.concurrent.TimeUnit;

import unnamed.ApiClient;
import unnamed.ApiClientBuilder;
import unnamed.ConfigurationCommitter;
import unnamed.ConfigurationSnapshot;
import unnamed.DebugLog;
import unnamed.ExperimentConfigurations;
import unnamed.PhenotypeApi;
import unnamed.PhenotypeApiConstants;

/**
 * Registers experiments with and fetches configurations from the Phenotype server.
 */
public class ExperimentIntentService extends IntentService {
  private PhenotypeApi phenotypeApi;
  private ApiClient apiClient;

  /**
   * Persisting works only when this object is a ConfigurationCommitter. Otherwise every fetch
   * attempt logs an error, counts as not persisted and moves on to the next try.
   */
  private IExperimentConfiguration experimentConfiguration =
      ExperimentConfigurations.defaultConfiguration;

  public ExperimentIntentService() {
    super("ExperimentIntentService");
  }

  public static Intent createFetchIntent(Context context, String phenotypePackageName) {
    Intent service = new Intent(context, ExperimentIntentService.class);
    service.setAction("fetch");
    service.putExtra("mendel_package_name", phenotypePackageName);
    return service;
  }

  /**
   * Wraps the given intent into a PendingIntent for this service.
   */
  public static PendingIntent createPendingIntent(Context context, Intent intent) {
    final int requestCode = 0;
    // All of these pending intents share request code 0, so FLAG_CANCEL_CURRENT cancels a matching
    // existing one before the new one is created. FLAG_IMMUTABLE stops the sender from filling in
    // the wrapped intent.
    final int flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;

    return PendingIntent.getService(context, requestCode, intent, flags);
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // Initialize Google API.
    apiClient = new ApiClientBuilder(this)
        .addApi(PhenotypeApiConstants.DEFAULT_SCOPE)
        .build();
    apiClient.connect();

    phenotypeApi = new PhenotypeApi();
  }

  @Override
  public void onDestroy() {
    apiClient.disconnect();
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    String action = intent.getAction();
    String mendelPackageName = intent.getStringExtra("mendel_package_name");

    if ("register".equals(action)) {
      int mendelPackageVersion = intent.getIntExtra("application_version", 0);
      String[] experimentGroupsFile = intent.getStringArrayExtra("log_sources");
      byte[] applicationPropertiesData = intent.getByteArrayExtra("application_properties");
      final Status status = phenotypeApi.register(
          apiClient, mendelPackageName, mendelPackageVersion, experimentGroupsFile,
          applicationPropertiesData).await(10, TimeUnit.SECONDS);
    } else if ("fetch".equals(action)) {
      boolean success = false;

      // Try at most 3 times to fetch new configuration from the Phenotype server.
      for (int tryCount = 0; tryCount < 3 && !success; tryCount++) {
        ConfigurationSnapshot.Result result = phenotypeApi.fetchSnapshot(
            apiClient, mendelPackageName, "").await(10, TimeUnit.SECONDS);
        if (!result.getStatus().isSuccess()) {
          DebugLog.logWarning("PhenotypeIme",
              "Retrieving snapshot for %s failed, retrying", mendelPackageName);
          continue;
        }
        final Configurations configuration = result.getConfigurations();
        boolean persisted = false;
        if (experimentConfiguration instanceof ConfigurationCommitter) {
          // Persist the configuration snapshot.
          persisted = ((ConfigurationCommitter) experimentConfiguration).persist(configuration);
        } else {
          DebugLog.logError("PhenotypeIme", "Mismatched setup within exp framework.");
        }
        if (!persisted) {
          DebugLog.logWarning("PhenotypeIme", "Persisting configuration failed, retrying");
          continue;
        }

        // Tell the Phenotype server to commit the snapshot.
        final Status status = phenotypeApi.commitSnapshot(
            apiClient, result.getConfigurations().snapshotToken).await(10, TimeUnit.SECONDS);
        if (status.isSuccess()) {
          success = true;
        } else {
          DebugLog.logWarning("PhenotypeIme", "Commit snapshot for %s failed", mendelPackageName);
        }
      }

      SharedPreferences sp =
          getSharedPreferences("phenotype_prefs", MODE_PRIVATE);
      SharedPreferences.Editor editor = sp.edit();
      // The flag is written as the inverse of success. After a committed snapshot it is cleared;
      // after three failed attempts it stays true, so a later fetch can try again. The timestamp
      // advances only on success.
      editor.putBoolean("configuration_available",
          !success);
      if (success) {
        editor.putLong("phenotype_last_update_timestamp",
            System.currentTimeMillis());
      }
      editor.apply();
    }
  }
}
