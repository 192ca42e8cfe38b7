package com.google.android.apps.inputmethod.libs.dataservice.auth;

import android.content.Intent;

/**
 * Interface for retrieving the authentication token of a Google account.
 */
public interface AuthHandler {

  /**
   * Authentication Credentials
   *
   */
  public final static class Credentials {
    /**
     * Exactly one of token and intent is set by each constructor; the other stays null.
     */
    public String token = null;
    public Intent intent = null;

    public Credentials(String token) {
      this.token = token;
    }

    /**
     * Holds an intent the caller has to start before a token can be returned.
     */
    public Credentials(Intent intent) {
      this.intent = intent;
    }
  }

  /**
   * Initializes the handler when consumer needs it.
   */
  void initialize();

  /**
   * Destroys the handler when consumer doesn't need it any more.
   */
  void destroy();

  /**
   * Starts an activity to get the Google account and its auth token.
   */
  Credentials authenticate();

  /**
   * Refreshes the auth token.
   * 
   * @return Null if there is a failure to fetch a new token.
   */
  String refreshAuthToken();

  /**
   * Handles the activity result of the above {@code #authenticate} method.
   * 
   * @param requestCode The request code send to the activity.
   * @param result The result from the activity.
   * @return The credentials.
   */
  Credentials handleActivityResult(int requestCode, Intent result);
}
