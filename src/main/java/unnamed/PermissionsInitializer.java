/*
 * Once per process, registers the contacts dictionary preference with the feature permissions
 * manager as needing READ_CONTACTS, together with a string resource for the request.
 */
package unnamed;

import android.Manifest;
import android.content.Context;

import com.google.android.apps.inputmethod.libs.framework.core.FeaturePermissionsManager;

/**
 * Registers the app's features that need a runtime permission, so that turning one on asks for
 * it: the contacts dictionary (suggesting the names of the user's contacts) needs the contacts.
 */
public final class PermissionsInitializer {
  private static boolean installed;

  private PermissionsInitializer() {}

  public static synchronized void install(Context context) {
    // The synchronized method and the static flag make repeated calls, from any thread, register
    // the feature only once.
    if (!installed) {
      installed = true;
      FeaturePermissionsManager.getInstance(context).registerFeature(
          R.string.pref_key_enable_contacts_dictionary, R.string.contacts_dictionary_permission,
          Manifest.permission.READ_CONTACTS);
    }
  }
}
