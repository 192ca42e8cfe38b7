package com.google.android.apps.inputmethod.libs.framework.core;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Backs up the app's default preferences and tells the live listeners (the running keyboard
 * service) once restored preferences are in place.
 */
public class BackupAgent extends BackupAgentHelper {

  /** Told after the backed-up preferences were restored. */
  public interface Listener {
    void onBackupDataRestored();
  }

  /** The listeners, as keys; guarded by itself. */
  public static final Map<Listener, Object> listeners = new WeakHashMap<>();

  @Override
  public void onCreate() {
    addHelper("preferences",
        new SharedPreferencesBackupHelper(this, getPackageName() + "_preferences"));
  }

  @Override
  public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState)
      throws IOException {
    super.onRestore(data, appVersionCode, newState);
    ArrayList<Listener> restored;
    synchronized (listeners) {
      restored = new ArrayList<>(listeners.keySet());
    }
    for (Listener listener : restored) {
      listener.onBackupDataRestored();
    }
  }
}
