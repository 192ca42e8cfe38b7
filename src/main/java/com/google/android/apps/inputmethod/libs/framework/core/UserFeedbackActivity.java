/*
 * Sends a user-initiated feedback report through a Google Play services client, then finishes. The
 * client is built in onCreate, connected in onStart and disconnected in onStop, and the activity
 * itself receives the connection callbacks. On connection it sends a report tagged with the
 * package's feedback tag. If the connection fails, it starts the standalone feedback flow on its
 * own window with screenshots off.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.google.userfeedback.android.api.UserFeedback;
import com.google.userfeedback.android.api.UserFeedbackSpec;

import unnamed.ApiClient;
import unnamed.ApiClientBuilder;
import unnamed.ConnectionCallbacks;
import unnamed.ConnectionFailedListener;
import unnamed.ConnectionResult;
import unnamed.Logger;
import unnamed.UserFeedbackApi;
import unnamed.UserFeedbackRequest;
import unnamed.UserFeedbackRequestBuilder;

/**
 * Activity that sends a user feedback report.
 */
public class UserFeedbackActivity extends Activity implements
    ConnectionCallbacks, ConnectionFailedListener {

  private ApiClient apiClient;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ApiClientBuilder builder = new ApiClientBuilder(this);
    builder
        .addApi(UserFeedbackApi.API)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this);
    apiClient = builder.build();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Connect the client.
    if (apiClient != null && !apiClient.isConnected() && !apiClient.isConnecting()) {
      apiClient.connect();
    }
  }

  @Override
  protected void onStop() {
    // Disconnect.
    if (apiClient != null && (apiClient.isConnected() || apiClient.isConnecting())) {
      apiClient.disconnect();
    }
    super.onStop();
  }

  @Override
  public void onConnectionFailed(ConnectionResult result) {
    Logger.logError("Google Play Services api connection failed:%s", result);
    // Google play services is not working, start feedback app directly.
    View decorView = getWindow().getDecorView();
    // The logcat filter "AndroidIME:V *:S" keeps verbose output for the AndroidIME tag and
    // silences every other tag; the report tag matches the one onConnected sets.
    UserFeedbackSpec feedbackSpec = new UserFeedbackSpec(this,
        decorView,
        "AndroidIME:V *:S",
        getPackageName() + ".USER_INITIATED_FEEDBACK_REPORT");
    feedbackSpec.setScreenshotEnabled(false);
    new UserFeedback().startFeedback(feedbackSpec);
    finish();
  }

  @Override
  public void onConnected(Bundle connectionHint) {
    Logger.logDebug();
    // Send the feedback request.
    UserFeedbackRequest request = new UserFeedbackRequestBuilder()
        .fromBundle(connectionHint)
        .setTag(getPackageName() + ".USER_INITIATED_FEEDBACK_REPORT")
        .build();
    UserFeedbackApi.sendReport(apiClient, request);
    // Finishing right after sending leads to onStop, which disconnects the client.
    finish();
  }

  @Override
  public void onConnectionSuspended(int cause) {
    // A suspended connection only logs a warning; it neither sends a report nor finishes the
    // activity.
    Logger.logWarning("Google Api Client connection suspended");
  }
}
