/*
 * Sets configuration_available in phenotype_prefs when the update broadcast arrives.
 * ExperimentIntentService clears that flag after it fetches, persists and commits a snapshot.
 */
package com.google.android.apps.inputmethod.libs.experiments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import unnamed.DebugLog;

/**
 * Marks that a new experiment configuration is available.
 */
public class PhenotypeExperimentUpdateAvailableBroadcastReceiver extends BroadcastReceiver  {
  @Override
  public void onReceive(Context context, Intent intent) {
    DebugLog.log("PhenotypeUpdate", "onReceive()", new Object[0]);
    SharedPreferences sp =
        context.getSharedPreferences("phenotype_prefs",
            Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    editor.putBoolean("configuration_available",
        true);
    // apply writes asynchronously, so onReceive returns without waiting for the disk write.
    editor.apply();
  }
}
