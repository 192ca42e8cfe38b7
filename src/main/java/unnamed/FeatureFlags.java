/*
 * A single shared instance gates the user-data features on whether the user is unlocked.
 */
package unnamed;

import android.content.Context;

/**
 * Whether the features that work on the user's data (suggestions that learn, dictionaries,
 * settings) are available: not while the user's storage is still locked after a reboot.
 */
public final class FeatureFlags {
  public static final FeatureFlags instance = new FeatureFlags();

  private FeatureFlags() {}

  /** Runs the service's start-up that depends on the features, once they are initialized. */
  public void initialize(Context context, Runnable callback) {
    // The callback runs at once on the calling thread, before initialize returns.
    callback.run();
  }

  public boolean isEnabled(Context context) {
    // Gives false while the user's storage is locked.
    return ClassLoaderUtils.isUserUnlocked(context);
  }
}
