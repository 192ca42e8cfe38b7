package com.google.android.apps.inputmethod.libs.framework.auth;

import android.content.Intent;

import unnamed.ActivityResult;

/**
 * Handle authentication and cancellation for the Activation process.
 */

public interface AuthHandler {
  /**
   * Prepare for authentication.
   */
  public void initialize();

  /**
   * Cleanup authentication.
   */
  public void destroy();

  /**
   * Triggers authentication of a service.
   */
  public ActivityResult authenticate();

  /**
   * Processes the result from authenticating the service.
   */
  public ActivityResult handleActivityResult(int requestCode, Intent data);

  /**
   * Refreshes an authentication token.
   */
  public String refreshAuthToken();
}
