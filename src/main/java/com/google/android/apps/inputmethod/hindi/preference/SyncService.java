/*
 * Bound service that gives the system the binder of one SyncAdapter, which every instance of this
 * service shares.
 */
package com.google.android.apps.inputmethod.hindi.preference;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import unnamed.SyncAdapter;

/**
 * Hindi Version of SyncService.
 */
public class SyncService extends Service {
  private static SyncAdapter syncAdapter = null;

  @Override
  public void onCreate() {
    initSyncAdapter(getApplicationContext());
  }

  /**
   * Synchronized lazy creation keeps the static adapter to a single instance, and it is built from
   * the application context rather than from the service.
   */
  private static synchronized void initSyncAdapter(Context context) {
    if (syncAdapter == null) {
      syncAdapter = new SyncAdapter(context);
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return syncAdapter.getSyncAdapterBinder();
  }
}
