/*
 * A full-screen WebView is the activity's only content, loaded from the launching intent's data
 * string; each creation, including after a configuration change, builds a fresh WebView and loads
 * the page again.
 */
package com.google.android.apps.inputmethod.libs.tv;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** Shows the web page whose address is the intent's data, e.g. the terms of service on a TV. */
public class MiniBrowserActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WebView webView = new WebView(this);
    setContentView(webView);
    webView.loadUrl(getIntent().getDataString());
  }
}
