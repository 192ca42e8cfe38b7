/*
 * Callback with one method, given the request code, permissions and grant results of one
 * permission request.
 */
package unnamed;

/**
 * Receives the result of a permission request that
 * {@code FeaturePermissionsManager.addRequestCallback} registered it for.
 */
public interface SettingsCallbacks {

  void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
