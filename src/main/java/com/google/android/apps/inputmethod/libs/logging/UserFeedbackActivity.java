/*
 * Opens a connection to Google Play services with the feedback API when the activity starts, sends
 * one feedback report once it connects, and then closes itself. The activity is its own connection
 * listener. onCreate registers it on the builder, and onStart and onStop connect and disconnect
 * the client along with the activity lifecycle. Either onConnected or onConnectionFailed ends the
 * activity with finish.
 */
package com.google.android.apps.inputmethod.libs.logging;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.feedback.FeedbackOptions;
import com.google.android.gms.feedback.LogOptions;
import com.google.android.gms.feedback.ThemeSettings;

import unnamed.ApiClient;
import unnamed.ApiClientBuilder;
import unnamed.BitmapUtils;
import unnamed.ConnectionCallbacks;
import unnamed.ConnectionFailedListener;
import unnamed.FeedbackApi;
import unnamed.Logger;

public class UserFeedbackActivity extends Activity implements ConnectionCallbacks, ConnectionFailedListener {
    private ApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApiClientBuilder builder = new ApiClientBuilder(this);
        ApiClientBuilder clientBuilder = builder.addApi(FeedbackApi.API);
        BitmapUtils.checkNotNull(this, "Listener must not be null");
        // Both listener lists are filled before build, so that the built client reports its
        // connection results to this activity.
        clientBuilder.connectionCallbacks.add(this);
        BitmapUtils.checkNotNull(this, "Listener must not be null");
        clientBuilder.connectionFailedListeners.add(this);
        this.client = builder.build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting only when the client is neither connected nor connecting keeps a restart from
        // starting a second connection attempt.
        if (this.client != null && !this.client.isConnected() && !this.client.isConnecting()) {
            this.client.connect();
        }
    }

    @Override
    protected void onStop() {
        // Releases the connection while the activity is stopped; onStart connects again if the
        // activity comes back.
        if (this.client != null && (this.client.isConnected() || this.client.isConnecting())) {
            this.client.disconnect();
        }
        super.onStop();
    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.error("Google Play Services API connection failed:%s", connectionResult);
        // Nothing can be sent without a connection, so the activity closes instead of staying
        // open.
        finish();
    }

    @Override
    public final void onConnected(Bundle connectionHint) {
        if (connectionHint == null) {
            connectionHint = new Bundle();
        }
        FeedbackOptions.Builder feedbackOptions = new FeedbackOptions.Builder();
        // The version of a fixed other package goes into the extras as version name and version
        // code joined by a space, so name 1.2 and code 34 give "1.2 34". If that package is not
        // found, an empty string is stored.
        PackageInfo packageInfo = BitmapUtils.getPackageInfo(getApplicationContext(), "com.google.android.googlequicksearchbox");
        String agsaVersion = packageInfo == null ? "" : (packageInfo.versionName + " " + packageInfo.versionCode).trim();
        connectionHint.putString("app-version-agsa", agsaVersion);
        if (connectionHint != null) {
            feedbackOptions.extras.putAll(connectionHint);
        }
        // Built from this app's own package name plus a fixed suffix, so the value differs for
        // each package that runs this code.
        feedbackOptions.email = String.valueOf(getPackageName()).concat(".USER_INITIATED_FEEDBACK_REPORT");
        // Starts from a fresh FeedbackOptions and passes in only the collected extras, the
        // package-derived string and the builder's file attachments. The screenshot, email,
        // product id, theme settings and log options are all set to null.
        FeedbackApi.sendFeedback(this.client, FeedbackOptions.clearLogOptions(FeedbackOptions.clearThemeSettings(FeedbackOptions.disableLogs(FeedbackOptions.setFileAttachments(FeedbackOptions.setDescription(FeedbackOptions.setExtraData(FeedbackOptions.clearProductId(FeedbackOptions.clearEmail(FeedbackOptions.attachScreenshot(new FeedbackOptions(),
                (Bitmap) null), (String) null), null), feedbackOptions.extras), feedbackOptions.email), feedbackOptions.fileAttachments), false), (ThemeSettings) null),
                (LogOptions) null));
        // Finishes right after handing off the report, without waiting for any result.
        finish();
    }

    @Override
    public final void onConnectionSuspended(int cause) {
        // Only logs the suspension; the activity stays open until another callback or onStop
        // arrives.
        Logger.error("Google Api Client connection suspended");
    }
}
