/*
 * Activity that shows the bundled licenses HTML asset in a WebView, with the action bar's home
 * button closing the screen.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.google.android.apps.inputmethod.libs.framework.R;

/**
 * Activity class to show licenses.
 */
public class LicenseActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.license_activity);

    ActionBar actionBar = getActionBar();
    // getActionBar returns null when the theme has no action bar, so the up affordance is only
    // enabled when it exists.
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
    }

    WebView webView = (WebView) findViewById(R.id.license_web_view);
    webView.loadUrl("file:///android_asset/licenses.html");
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    // Home finishes this activity instead of opening a parent. Other items go to the default
    // handling, and its result is returned.
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
      default:
        handled = super.onOptionsItemSelected(item);
        break;
    }
    return handled;
  }
}
