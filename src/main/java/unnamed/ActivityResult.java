/*
 * Holds the outcome of a sign-in step as two final values: the token when one was obtained, or the
 * intent to start to obtain it.
 */
package unnamed;

import android.content.Intent;

/** What a sign-in step gives: the account's token, or an activity to start to get it. */
public class ActivityResult {
  private final String authToken;
  private final Intent intent;

  public ActivityResult(String authToken, Intent intent) {
    this.authToken = authToken;
    this.intent = intent;
  }

  public String getAuthToken() {
    return authToken;
  }

  public Intent getIntent() {
    return intent;
  }
}
